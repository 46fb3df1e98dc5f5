/*
 * Lists team members as rows of row_team_members, each showing the member's name and an avatar
 * loaded from USER_IMAGE_URL followed by profile_image, with ic_user as the fallback drawable. The
 * holder keeps no view references, so onBindViewHolder looks each view up by id on every bind.
 */
package com.taltadex.eyenakClient.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.siyamed.shapeimageview.CircularImageView
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.models.TeamMembers
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.FileUtils

/**
 * arrTeam is read at bind time, so adding to it or removing from it must be followed by a notify
 * call for the rows to match.
 */
class TeamAdapters(private val currActivity: Activity, private val arrTeam: ArrayList<TeamMembers>) :
    RecyclerView.Adapter<TeamAdapters.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_team_members, parent, false))
    }

    override fun getItemCount(): Int {
        return arrTeam.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val members = arrTeam[position]

        FileUtils.setPicassoImage(Constants.USER_IMAGE_URL+ members.profile_image,
            holder.itemView.findViewById<CircularImageView>(R.id.ivMemberImage), R.drawable.ic_user)

        holder.itemView.findViewById<TextView>(R.id.tvMemberName).setText(members.name)

    }
}
