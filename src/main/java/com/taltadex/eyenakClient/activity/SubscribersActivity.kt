/*
 * Lists a project's subscribers loaded through ProjectViewModel. open passes the project id under
 * "project_id". onCreate reads that id, attaches observers to the subscriber list and error
 * LiveData, and then requests the list while a progress dialog shows. A successful response
 * rebuilds the RecyclerView with GuestAdapters. An error dismisses the progress dialog and shows a
 * toast. No request is made unless checkInternetConnection returns true.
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
import com.taltadex.eyenakClient.adapters.GuestAdapters
import com.taltadex.eyenakClient.base.BaseActivity
import com.taltadex.eyenakClient.databinding.ActivitySubscribersBinding
import com.taltadex.eyenakClient.models.Subscribers
import com.taltadex.eyenakClient.models.TeamMembers
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.ProjectViewModel

class SubscribersActivity :
    BaseActivity<ActivitySubscribersBinding, ProjectViewModel>(ProjectViewModel::class.java),
    View.OnClickListener {

    companion object {
        fun open(currActivity: Activity, projectId: String) {
            val intent = Intent(currActivity, SubscribersActivity::class.java)
            intent.putExtra("project_id", projectId)
            currActivity.startActivity(intent)
        }
    }

    private lateinit var guestAdapter: GuestAdapters
    private var arrGuest = arrayListOf<TeamMembers>()
    private var project_id = ""
    private val currActivity: Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.clients)
        // getExtra runs before the fetch because the request sends project_id.
        getExtra()
        setListener()
        // The observers are attached before the request is made in the next call.
        initializer()
        fetchsubscribersTeamList()
    }

    private fun fetchsubscribersTeamList() {
        // Offline, neither the progress dialog nor the request starts.
        if (checkInternetConnection()) {
            progressDialog?.show()
            viewModel.getProjectSubscribers(projectId = project_id)
        }
    }

    private fun getExtra() {
        // The !! throws if the activity is started without the extra. open always supplies it.
        project_id = intent.getStringExtra("project_id")!!
    }

    /**
     * Every response builds a new layout manager and adapter instead of updating the existing
     * ones.
     */
    private fun initRecycler(subscribers: ArrayList<Subscribers>) {
        val linearLayoutManager = LinearLayoutManager(currActivity)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = linearLayoutManager
        guestAdapter = GuestAdapters(currActivity, subscribers)
        findViewById<RecyclerView>(R.id.recycler).adapter = guestAdapter

    }

    private fun initializer() {
        observerViewModel(this@SubscribersActivity, viewModel.liveDataSubscribersListResp) {
            onHandleSubscriberListResp(res = it)
        }

        observerViewModel(this@SubscribersActivity, viewModel.errorResponse) {
            onHandleErrorRes(error = it)
        }
    }

    private fun onHandleSubscriberListResp(res: List<Subscribers>) {
        // The cast succeeds only when the emitted list is an ArrayList. The progress dialog is
        // dismissed after the list is bound.
        initRecycler(res as ArrayList<Subscribers>)
        progressDialog?.dismiss()
    }

    /**
     * The error text is printed to standard output and also shown as a toast.
     */
    private fun onHandleErrorRes(error: String) {
        progressDialog?.dismiss()
        println(error)
        DialogUtils.showToast(activity = this, error, true)
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only the back button is registered with this listener.
        when (v!!.id) {
            R.id.btnBack -> onBackPressed()
        }

    }

    override fun getLayout(): Int = R.layout.activity_subscribers


}
