/*
 * Shows a list of Subscribers as row_team_members rows, each with a circular member image and the
 * subscriber's name. The image URL is USER_IMAGE_URL followed directly by profile_image, and it
 * goes to FileUtils.setPicassoImage with ic_user. Rows have no click handling.
 */
package com.taltadex.eyenakClient.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.github.siyamed.shapeimageview.CircularImageView
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.models.Subscribers
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.FileUtils

import kotlinx.android.synthetic.main.row_team_members.view.*

import java.util.ArrayList

class GuestAdapters(private val currActivity: Activity, private val arrTeam: ArrayList<Subscribers>) : RecyclerView.Adapter<GuestAdapters.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val holder = LayoutInflater.from(parent.context).inflate(R.layout.row_team_members, parent, false)
        return MyViewHolder(holder)
    }

    /**
     * The row count is the size of arrTeam, which onBindViewHolder indexes directly.
     */
    override fun getItemCount(): Int = arrTeam.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val objGuestInfo = arrTeam[position]

        // profile_image is appended with no separator, so a slash has to come from the constant or
        // from the stored value.
        val userimage = Constants.USER_IMAGE_URL + objGuestInfo.profile_image
        val iv: CircularImageView = holder.itemView.ivMemberImage

        FileUtils.setPicassoImage(userimage, iv, R.drawable.ic_user)

        holder.itemView.tvMemberName.text = objGuestInfo.name
    }

}
