/*
 * Feeds a RecyclerView with rows inflated from row_team_members, the same layout the guest list
 * uses, one row per subscriber in arrGuest. The adapter holds an activity, a User list and a
 * Subscribers list, and its holder keeps no view references of its own.
 */
package com.taltadex.eyenakClient.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.models.Subscribers
import com.taltadex.eyenakClient.models.User

import java.util.ArrayList

class LikeListAdapter(private val currActivity: Activity, private val arrUser: ArrayList<User>, private val arrGuest: ArrayList<Subscribers>) : RecyclerView.Adapter<LikeListAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val holder = LayoutInflater.from(parent.context).inflate(R.layout.row_team_members, parent, false)
        return MyViewHolder(holder)
    }

    /**
     * Only arrGuest decides the count; the size of arrUser has no effect.
     */
    override fun getItemCount(): Int = arrGuest.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

    }

}
