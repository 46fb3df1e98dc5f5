/*
 * Shows a project's files in a two-column grid and pages through them from the server, using the
 * project id passed in the launch intent. onCreate reads the id, wires the list, registers
 * observers and asks the view model for page 1. Scrolling near the end asks for the next page, and
 * pull-to-refresh resets to page 1. Replies land in onHandleFilesListResp, and failures land in
 * onHandleErrorRes. page, isLoading, totalCount and arrFiles are shared by these paths, and
 * together they decide what to request next and whether to replace or append the list.
 */
package com.taltadex.eyenakClient.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.adapters.FilesAdapter
import com.taltadex.eyenakClient.base.BaseActivity
import com.taltadex.eyenakClient.databinding.ActivityFilesBinding
import com.taltadex.eyenakClient.models.Files
import com.taltadex.eyenakClient.models.ListData
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.LoadMoreScrollListener
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.ProjectViewModel

class FilesActivity : BaseActivity<ActivityFilesBinding, ProjectViewModel>(
    ProjectViewModel::class.java
), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    lateinit var fileAdapter: FilesAdapter
    /**
     * Kept as an Activity reference for the calls below that need a context.
     */
    private var currActivity: Activity = this@FilesActivity
    /**
     * Set while a next-page request is in flight so that further scroll callbacks do not send
     * duplicate requests; both response handlers clear it.
     */
    private var isLoading = false
    /**
     * Total number of files reported by the server; onLoadMore stops asking once arrFiles holds
     * this many.
     */
    private var totalCount = 0
    val arrFiles = ArrayList<Files>()
    private var project_id = ""
    private var page = 1
    private var isProgressBar = true

    companion object {
        /**
         * The activity must be started through this, because getExtra reads the project_id extra
         * it puts with a non-null assertion.
         */
        fun open(currActivity: Activity, projectId: String) {
            val intent = Intent(currActivity, FilesActivity::class.java)
            intent.putExtra("project_id", projectId)
            currActivity.startActivity(intent)
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_files
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.root.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.files)
        setListener()
        getExtra()
        initRecycler()
        initializer()
        // Runs after getExtra and initializer, so project_id is set and both observers are
        // registered before page 1 is requested.
        viewModel.getProjectFilesList(project_id, page.toString())
    }

    private fun getExtra() {
        // Throws NullPointerException if the activity was started without the extra.
        project_id = intent.getStringExtra("project_id")!!
    }

    private fun initializer() {
        observerViewModel(this, viewModel.liveDataFilesListResp, ::onHandleFilesListResp)
        observerViewModel(this, viewModel.errorResponse, ::onHandleErrorRes)
    }

    private fun initRecycler() {
        val layoutManager = GridLayoutManager(currActivity, 2)
        binding.root.findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        // arrFiles is passed in and later changed in place, followed by notifyDataSetChanged,
        // rather than being replaced.
        fileAdapter = FilesAdapter(currActivity, arrFiles, 1)
        binding.root.findViewById<RecyclerView>(R.id.recycler).adapter = fileAdapter


        binding.root.findViewById<RecyclerView>(R.id.recycler)
            .addOnScrollListener(object : LoadMoreScrollListener(layoutManager) {
                // The listener's own page argument is ignored; the activity's page counter is what
                // gets sent.
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                    // For example, with 10 files loaded, totalCount 25 and no request pending,
                    // page goes from 1 to 2 and "2" is requested; once 25 are loaded, nothing more
                    // is asked for.
                    if (!isLoading && arrFiles.size < totalCount) {
                        this@FilesActivity.page = this@FilesActivity.page.plus(1)
                        isProgressBar = false
                        isLoading = true
                        viewModel.getProjectFilesList(
                            project_id,
                            this@FilesActivity.page.toString()
                        )
                    }
                }
            })

        binding.root.findViewById<RecyclerView>(R.id.recycler)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        // When scrolling settles, the first fully visible position is looked up
                        // and logged.
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            var visibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                            Log.i("VISISBLE", "" + visibleItemPosition)
                            if (fileAdapter.getItemViewType(visibleItemPosition) == 2 && visibleItemPosition >= 0) {
                                val files = arrFiles[visibleItemPosition - 1]
                            }
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })


    }

    /**
     * Handle Files List Response
     */
    internal fun onHandleFilesListResp(res: ListData<Files>?) {
        res?.let {
            // Page 1 comes either from the first load or from a pull-to-refresh, so the refresh
            // spinner is stopped; later pages hide the load-more footer instead.
            if (page == 1) {
                binding.root.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            } else {
                binding.root.findViewById<LinearLayout>(R.id.load_more).visibility =
                    View.GONE
            }
            // Updates the bound that onLoadMore checks before asking for another page.
            this.totalCount = it.total
            isLoading = false
            if (!it.data.isNullOrEmpty()) {
                // Page 1 replaces the list, so a refresh does not duplicate entries; later pages
                // append.
                if (page == 1)
                    arrFiles.clear()
                arrFiles.addAll(it.data)
                fileAdapter.notifyDataSetChanged()
                binding.root.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
            } else if (it.data == null || it.data.size <= 0) {
                binding.root.findViewById<LinearLayout>(R.id.ll_empty).visibility =View.VISIBLE
                binding.root.findViewById<ImageView>(R.id.ivNoImage).setImageResource(R.drawable.no_files)
                binding.root.findViewById<TextView>(R.id.tvNomsg).text = currActivity.getString(R.string.no_files_found)
            }
        }
        // Runs whether or not a response arrived, so the dialog never stays up after a reply.
        progressDialog?.dismiss()
    }

    internal fun onHandleErrorRes(error: String) {
        progressDialog?.dismiss()
        // A failed load-more gives its page back, so the next one asks for it again, and a failed
        // refresh stops its spinner.
        if (isLoading && page > 1) page--
        isLoading = false
        binding.root.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        println(error)
        DialogUtils.showToast(this, error, true)
    }

    /**
     * Set Listener
     */

    private fun setListener() {
        binding.root.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
        binding.root.findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only the back button is handled; a null view throws because of the assertion.
        when (v!!.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
        }
    }

    /**
     * Resets to page 1 so the reply clears and refills arrFiles.
     */
    override fun onRefresh() {
        isProgressBar = false
        page = 1
        viewModel.getProjectFilesList(project_id, page.toString())
    }
}
