/*
 * Shows each project's name as a tab row and marks the selected one with the viewTabs indicator.
 * Selection lives in each ProjectDetail's isSelected flag inside the shared list. A tap rewrites
 * those flags, tells a ProjectDetailActivity host through onTabClick, then redraws every row from
 * the new flags.
 */
package com.taltadex.eyenakClient.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.activity.ProjectDetailActivity
import com.taltadex.eyenakClient.models.ProjectDetail

import kotlinx.android.synthetic.main.row_project_tabs.view.*

class ProjectTabAdapter(
    private val currActivity: Activity,
    private val arrProjects: ArrayList<ProjectDetail>
) : RecyclerView.Adapter<ProjectTabAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_project_tabs, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return arrProjects.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val project = arrProjects[position]
        holder.itemView.tvProjectName.text = project.name
        // Both branches set the same text colour, so only the indicator's visibility marks the
        // selected tab; each branch sets it so that a recycled row never keeps the last project's
        // state.
        if (project.isSelected) {
            holder.itemView.tvProjectName.setTextColor(
                currActivity.resources.getColor(R.color.colorWhite)
            )
            holder.itemView.viewTabs.visibility = View.VISIBLE
        } else {
            holder.itemView.tvProjectName.setTextColor(
                currActivity.resources.getColor(R.color.colorWhite)
            )
            holder.itemView.viewTabs.visibility = View.GONE
        }
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // A second tap before the redrawn list is laid out has no position.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val project = arrProjects[adapterPosition]
                // map is used only for its side effect and its result is dropped; clearing every
                // flag first leaves exactly the tapped project selected.
                arrProjects.map {
                    it.isSelected = false
                }
                project.isSelected = true
                if (currActivity is ProjectDetailActivity) {
                    currActivity.onTabClick(project)

                }
                // Every row is rebound because the previously selected row must lose its indicator
                // too.
                notifyDataSetChanged()
            }
        }
    }
}
