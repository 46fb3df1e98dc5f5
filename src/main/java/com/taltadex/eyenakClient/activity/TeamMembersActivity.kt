/*
 * Shows the members of one project in a vertical list. open() starts the screen with the project
 * id as an extra. onCreate reads that id, registers observers on the ProjectViewModel, then asks
 * the view model for the project's users while a progress dialog is shown. The view model answers
 * through one of two LiveData streams. A team list builds the recycler and closes the dialog; an
 * error string closes the dialog and shows a toast.
 */
package com.taltadex.eyenakClient.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.adapters.TeamAdapters
import com.taltadex.eyenakClient.base.BaseActivity
import com.taltadex.eyenakClient.databinding.ActivityTeamMembersBinding
import com.taltadex.eyenakClient.models.TeamMembers
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.ProjectViewModel

class TeamMembersActivity : BaseActivity<ActivityTeamMembersBinding, ProjectViewModel>(ProjectViewModel::class.java), View.OnClickListener {

    private var currActivity: Activity = this
    private var arrTeam = ArrayList<TeamMembers>()
    private var project_id = ""

    private lateinit var teamAdapter: TeamAdapters


    override fun getLayout(): Int {
        return R.layout.activity_team_members
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.team_members)

        setListener()
        // getExtra must run before fetchProjectTeamList because the request uses project_id, and
        // initializer registers the observers before the request is sent.
        getExtra()
        initializer()
        fetchProjectTeamList()
    }


    companion object {
        fun open(currActivity: Activity, projectId:String) {
            val intent = Intent(currActivity, TeamMembersActivity::class.java)
            // The key must match the one read in getExtra.
            intent.putExtra("project_id", projectId)
            currActivity.startActivity(intent)
        }

    }

    ///////////////////////////Initializer Start/////////////////////////////////////////////////
    private fun fetchProjectTeamList() {
        // Without a connection no request is made and no dialog is shown, so the list stays empty.
        if (checkInternetConnection()) {
            progressDialog?.show()
            viewModel.getProjectUsers(project_id)
        }
    }

    private fun initializer() {
        observerViewModel(viewModel.liveDataTeamListResp, this::onHandleTeamListResp)
        observerViewModel(viewModel.errorResponse, this::onHandleErrorRes)
    }

    ///////////////////////////Initializer End//////////////////////////////////////////////////


    ///////////////////////////Response Handler Start/////////////////////////////////////////////
    fun onHandleTeamListResp(res: List<TeamMembers>) {
        initRecycler(res as ArrayList<TeamMembers>)
        progressDialog?.dismiss()
    }

    fun onHandleErrorRes(error: String) {
        progressDialog?.dismiss()
        println(error)
        DialogUtils.showToast(this, error, true)
    }
    ///////////////////////////Response Handler End////////////////////////////////////////////////


    ///////////////////////////Extra handler Start/////////////////////////////////////////////
    private fun getExtra() {
        // The activity must be started with this extra, as open() does; when it is missing, the
        // non-null assertion throws and onCreate fails.
        project_id = intent.getStringExtra("project_id")!!
    }
    ///////////////////////////Extra handler End////////////////////////////////////////////////



    ///////////////////////////Initializer Recycler Start////////////////////////////////////////////////

    private fun initRecycler(list: ArrayList<TeamMembers>) {
        val manager = LinearLayoutManager(currActivity)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = manager
        // Each team-list response builds a new layout manager and adapter on the same
        // RecyclerView, replacing whatever rows were shown before.
        teamAdapter = TeamAdapters(currActivity, list)
        findViewById<RecyclerView>(R.id.recycler).adapter = teamAdapter
    }

    ///////////////////////////Initializer Recycler End//////////////////////////////////////////////////




    ///////////////////////////Set Listener Start//////////////////////////////////////////////////
    private fun setListener() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // setListener registers only the back button, so that is the only id handled here.
        when (v!!.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
        }
    }
    ///////////////////////////Set Listener End//////////////////////////////////////////////////
}
