/*
 * Lists a project's team members as avatar-and-name rows followed by one extra "more" row. The
 * item count is the user count plus one, and the position equal to arruser.size is the button.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all test that same index to tell the
 * two row kinds apart.
 */
package com.taltadex.eyenakClient.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.models.TeamMembers
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.FileUtils

import kotlinx.android.synthetic.main.btn_more.view.*
import kotlinx.android.synthetic.main.row_project_user.view.*

class ProjectUserAdapter(
    private val currActivity: Activity,
    private val arruser: ArrayList<TeamMembers>,
    var perPage: Int, var total: Int

) : RecyclerView.Adapter<ProjectUserAdapter.MyViewHolder>() {

    // The extra position after the last user holds the "more" button (type 0)
    override fun getItemViewType(position: Int): Int {
        return if (position == arruser.size)
            0
        else
            1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = when (viewType) {
            0 -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.btn_more, parent, false)
            }

            1 -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_project_user, parent, false)
            }

            else -> null
        }
        // getItemViewType returns only 0 or 1, so the null branch is never reached and this
        // assertion does not throw.
        return MyViewHolder(view!!)
    }

    override fun getItemCount(): Int {
        return arruser.size + 1
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (position != arruser.size) {
            val user = arruser[position]
            val updateImgPath: String = Constants.USER_IMAGE_URL + user.profile_image

            FileUtils.setPicassoImage(updateImgPath, holder.itemView.ivUser, R.drawable.ic_user)
            holder.itemView.tvUserName.text = user.name
        } else {
            // The button shows whenever the page size does not exceed the total: perPage 10 with
            // total 4 hides it, while perPage 10 with total 10 or 25 shows it.
            if (perPage > total)
                holder.itemView.rlMore.visibility = View.GONE
            else
                holder.itemView.rlMore.visibility = View.VISIBLE
        }


    }

    // Holds no view references; bind code reaches the row's views through itemView on each bind.
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    }


}
