/*
 * Shows team members as row_team_members rows, each with the member's name and photo, loaded from
 * USER_IMAGE_URL plus profile_image with ic_user as the placeholder.
 */
package com.taltadex.eyenakClient.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.models.User
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.FileUtils

/**
 * arrUser is read at each bind, so edits to it need a notify call on this adapter.
 */
class UserAdapters(
    private val currActivity: Activity, private val arrUser: ArrayList<User>
) : RecyclerView.Adapter<UserAdapters.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val rowItem = LayoutInflater.from(parent.context).inflate(R.layout.row_team_members, parent, false)
        return MyViewHolder(rowItem)
    }

    override fun getItemCount(): Int {
        return arrUser.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = arrUser[position]
        FileUtils.setPicassoImage(Constants.USER_IMAGE_URL + data.profile_image, holder.itemView.findViewById(R.id.ivMemberImage), R.drawable.ic_user)
        holder.itemView.findViewById<TextView>(R.id.tvMemberName).text = data.name
    }

    /**
     * The holder sets no listeners, so rows only display data.
     */
    inner class MyViewHolder constructor(v: View) : RecyclerView.ViewHolder(v)
}
