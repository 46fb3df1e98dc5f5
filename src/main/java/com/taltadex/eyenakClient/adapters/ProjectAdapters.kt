package com.taltadex.eyenakClient.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.activity.FilesActivity
import com.taltadex.eyenakClient.activity.ProjectDetailActivity
import com.taltadex.eyenakClient.models.ProjectDetail
import com.taltadex.eyenakClient.models.TeamMembers

import kotlinx.android.synthetic.main.row_projects.view.*

class ProjectAdapters(
    private val currActivity: Activity,
    private val arrProjects: ArrayList<ProjectDetail>
) : RecyclerView.Adapter<ProjectAdapters.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_projects, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return arrProjects.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val project = arrProjects[position]

        holder.itemView.tvProjectName.text = project.name
        holder.itemView.tvTotalUpdates.text = project.total_updates.toString()
        holder.itemView.tvTotalFiles.text = project.total_files.toString()

        // The team strip is only set up when the project's user list has at least one entry;
        // otherwise a recycled row drops the strip of the project it showed before.
        if (project.users.data!!.isNotEmpty()) {
            val arrUsers = ArrayList<TeamMembers>()
            arrUsers.clear()
            for (team in project.users.data) {

                arrUsers.add(team)
            }
            // Each bound row gets its own horizontal manager because a LayoutManager can be
            // attached to only one RecyclerView at a time.
            val layoutManager: LinearLayoutManager =
                LinearLayoutManager(currActivity, RecyclerView.HORIZONTAL, false)
            holder.itemView.rvTeamMembers.layoutManager = layoutManager
            // per_page and total decide whether the trailing "more" button appears in the user
            // strip.
            val userAdapter =
                ProjectUserAdapter(currActivity, arrUsers, project.users.per_page, project.users.total)
            holder.itemView.rvTeamMembers.adapter = userAdapter
        } else {
            holder.itemView.rvTeamMembers.adapter = null
        }


    }

    // Listeners are set once per holder and read adapterPosition at click time, so they act on
    // whatever project the recycled row currently shows. A tap while the row has no position
    // (the list is being laid out again) does nothing.
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val project = arrProjects[adapterPosition]
                ProjectDetailActivity.open(currActivity, arrProjects, project)

            }

            // Taps on llFiles open this project's files by id rather than the detail screen.
            itemView.llFiles.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val project = arrProjects[adapterPosition]
                FilesActivity.open(currActivity, project.id)
            }
        }
    }


}
