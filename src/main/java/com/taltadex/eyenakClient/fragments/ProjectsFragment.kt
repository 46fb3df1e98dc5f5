/*
 * Shows a paged, pull-to-refresh list of project details from HomeViewModel. Requests go out
 * through fetchProjectsDetailList with a 1-based page number. Results come back through two
 * observed streams, the project list and an error message, and land in the two handlers below. The
 * handlers and the scroll listener all read and change the same fragment state: the page counter,
 * the server's total count, an in-flight flag and the list the adapter shows. The recycler must be
 * set up before the first fetch, since the result handler notifies its adapter.
 */
package com.taltadex.eyenakClient.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.adapters.ProjectAdapters
import com.taltadex.eyenakClient.base.BaseFragment
import com.taltadex.eyenakClient.databinding.FragmentProjectsBinding
import com.taltadex.eyenakClient.models.ListData
import com.taltadex.eyenakClient.models.ProjectDetail
import com.taltadex.eyenakClient.models.TeamMembers
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.LoadMoreScrollListener
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.HomeViewModel

class ProjectsFragment : BaseFragment<HomeViewModel>(HomeViewModel::class.java),
    SwipeRefreshLayout.OnRefreshListener {
    lateinit var binding: FragmentProjectsBinding
    lateinit var projectAdapters: ProjectAdapters
    lateinit var v:HomeViewModel
    /**
     * Passed to ProjectAdapters; each change made here is followed by notifyDataSetChanged.
     */
    private val arrProjects = ArrayList<ProjectDetail>()
    private var isProgressBar = true
    /**
     * True from the moment a further page is requested until its result or error arrives, so
     * scrolling cannot fire a second request meanwhile.
     */
    private var isLoading = false
    private lateinit var currActivity: Activity
    /**
     * Last page requested, starting at 1; page 1 replaces the list, higher pages append to it.
     */
    private var page: Int = 1
    /**
     * Item total reported by the last response; paging stops once the list holds this many.
     */
    private var totalCount: Int = 0
    private val arrTeam = java.util.ArrayList<TeamMembers>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        currActivity = requireActivity()
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_projects, container, false)
        binding.homeViewModel = viewModel
        binding.root.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
        observerViewModel(
            viewModel.liveDataProjectDetailList,
            ::onHandleProjectDetailListRes)
        observerViewModel(viewModel.errorResponse, ::onHandleErrorRes)
        // Runs before the fetch below because the result handler calls notifyDataSetChanged on
        // projectAdapters, which is lateinit until this call.
        initProjectRecycler()
        viewModel.fetchProjectsDetailList(page.toString())
        return binding.root
    }

    private fun getProjectList() {
        if (checkInternetConnection()) {
            progressDialog?.show()
        }
    }

    private fun onHandleProjectDetailListRes(res: ListData<ProjectDetail>?) {

        // A null response changes nothing but the progress dialog.
        if (res != null) {
            // Page 1 comes from the initial load or a pull-to-refresh, so its spinner stops; later
            // pages come from scrolling.
            if (page == 1) {
                binding.root.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            } else {
                binding.root.findViewById<LinearLayout>(R.id.load_more).visibility = View.GONE
            }
            totalCount = res.total
            isLoading = false

            if (res.data != null && !res.data.isNullOrEmpty()) {
                // Page 1 replaces the list while later pages append, e.g. 10 items plus a second
                // page of 10 gives 20.
                if (page == 1) {
                    arrProjects.clear()
                }
                arrProjects.addAll(res.data)

                projectAdapters.notifyDataSetChanged()
                binding.root.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
            } else if (res.data.orEmpty().size <= 0) {
                // Data empty or absent: the empty-state view, and on page 1 an empty list.
                if (page == 1) arrProjects.clear()
                projectAdapters.notifyDataSetChanged()
                binding.root.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                binding.root.findViewById<ImageView>(R.id.ivNoImage).setImageResource(R.drawable.ic_no_project)
                binding.root.findViewById<TextView>(R.id.tvNomsg).text = currActivity.getString(R.string.no_projects)
            }


        }
        progressDialog?.dismiss()
    }

    private fun onHandleErrorRes(error: String) {
        progressDialog?.dismiss()
        // A failed refresh stops its spinner, and a failed page request gives its page back.
        binding.root.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        // Page was already incremented in onLoadMore, so stepping it back makes the next scroll
        // ask for the same page again, e.g. a failed page 3 leaves page at 2 and the retry
        // requests 3.
        if (isLoading) { --page; isLoading = false }
        DialogUtils.showToast(currActivity, error, true)
    }

    private fun initProjectRecycler () {
        val layoutManager = LinearLayoutManager(currActivity)
        binding.root.findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        projectAdapters = ProjectAdapters(currActivity, arrProjects)
        binding.root.findViewById<RecyclerView>(R.id.recycler).adapter = projectAdapters
        binding.root.findViewById<RecyclerView>(R.id.recycler).addOnScrollListener(object : LoadMoreScrollListener(layoutManager) {
            // The listener's own page argument is ignored; the fragment's page counter decides
            // what is fetched.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // With totalCount 25 and 20 items loaded another page is requested; at 25 items
                // paging stops.
                if (!isLoading && arrProjects.size < totalCount) {
                    ++this@ProjectsFragment.page
                    isLoading = true
                    isProgressBar = false
                    viewModel.fetchProjectsDetailList(this@ProjectsFragment.page.toString())
                }
            }
        })
    }

    override fun onRefresh() {
        // Refresh items
        isProgressBar = false
        // Resetting to 1 makes the result handler clear the old list before adding the fresh first
        // page.
        page = 1
        viewModel.fetchProjectsDetailList(page.toString())
    }
}
