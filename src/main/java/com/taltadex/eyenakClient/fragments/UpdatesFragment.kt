/*
 * Shows a project's recent posts in a paged, pull-to-refresh list and lets the user like posts and
 * see who liked them. Every load (first open, refresh, scrolling near the end, coming back to the
 * foreground) goes through viewModel.fetchRecentPost with the page counter. onHandleRecentPostRes
 * then replaces arrPost for page 1 or appends to it for later pages. Liking updates the post on
 * screen before the request is sent. Tapping a like count opens a bottom dialog whose two lists
 * fill when the liked-list response arrives, so that handler depends on views and adapters the
 * dialog method set up first.
 */
package com.taltadex.eyenakClient.fragments

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.taltadex.eyenakClient.Listeners.OnLikeListener
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.adapters.GuestAdapters
import com.taltadex.eyenakClient.adapters.UpdateAdapters
import com.taltadex.eyenakClient.adapters.UserAdapters
import com.taltadex.eyenakClient.base.BaseFragment
import com.taltadex.eyenakClient.databinding.FragmentUpdatesBinding
import com.taltadex.eyenakClient.models.LikeData
import com.taltadex.eyenakClient.models.ListData
import com.taltadex.eyenakClient.models.Post
import com.taltadex.eyenakClient.models.Subscribers
import com.taltadex.eyenakClient.models.User
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.LoadMoreScrollListener
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.ProjectDetailViewModel

import java.util.ArrayList

class UpdatesFragment : BaseFragment<ProjectDetailViewModel>(ProjectDetailViewModel::class.java),
    OnLikeListener, SwipeRefreshLayout.OnRefreshListener {
    lateinit var v: ProjectDetailViewModel
    private lateinit var updateAdapter: UpdateAdapters
    private lateinit var userAdapters: UserAdapters
    private lateinit var guestAdapters: GuestAdapters
    private lateinit var dialog: AlertDialog
    private lateinit var currActivity: Activity
    /**
     * 1-based number of the last page requested. It is reset to 1 for a reload, raised by one per
     * load-more, and lowered again if that request fails.
     */
    private var page = 1
    /**
     * Stays false until the first onStart, so the load already started in onCreateView is not sent
     * twice.
     */
    private var isStarted = false
    /**
     * Total post count from the last list response; load-more stops once arrPost holds this many
     * posts.
     */
    private var totalCount = 0
    /**
     * True only while a load-more request is pending, so scroll events cannot raise page twice for
     * one page. The list handler clears it, and so does the error handler when it is set.
     */
    private var isLoading = false
    private var isProgressBar = true
    /**
     * Handed to UpdateAdapters in initRecycler; every change to it is followed by
     * notifyDataSetChanged.
     */
    private val arrPost: ArrayList<Post> = ArrayList()
    /**
     * Cleared each time the like-count dialog opens and filled by the liked-list response; that
     * dialog's adapters are built over these two lists.
     */
    private val arrUser: ArrayList<User> = ArrayList()
    private val arrGuest: ArrayList<Subscribers> = ArrayList()
    /**
     * Replaced on every onLikeCountClickListener call; the liked-list handler and the close
     * buttons act on the most recent dialog.
     */
    lateinit var dialogView: View
    lateinit var binding: FragmentUpdatesBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Kept so later callbacks can use the activity for adapters, strings, animations and
        // dialogs.
        currActivity = requireActivity()
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_updates, container, false)
        binding.root.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(this)

        observerViewModel(this, viewModel.liveDataRecentPostResp) {
            onHandleRecentPostRes(it)
        }
        observerViewModel(this, viewModel.errorResponse) {
            onHandleErrorRes(it)
        }
        // Two handlers are registered on successResponse. Both only dismiss the progress dialog,
        // so like and unlike responses end the same way.
        observerViewModel(this, viewModel.successResponse) {
            OnHandleLikePostResp(it)
        }
        observerViewModel(this, viewModel.successResponse) {
            OnHandleUnLikePostResp(it)
        }
        observerViewModel(this, viewModel.liveDataProjectPostLikeList) {
            OnHandlePostLikeUserListResp(it)
        }

        // The adapter is created before the first request, because the list handler calls
        // updateAdapter.notifyDataSetChanged.
        initRecycler()
        getRecentPost()

        return binding.root
    }

    private fun getRecentPost() {

        // With no connection nothing is requested and page stays at 1.
        if (checkInternetConnection()) {
            getProgressDialog()?.show()
            viewModel.fetchRecentPost(page.toString())
        }

    }
    override fun onStart() {
        super.onStart()
        // getRecentPost has asked for page 1 on the first start. Each return to the foreground
        // reloads from page 1, which replaces the list, so pages already shown are not appended
        // again.
        if (isStarted) {
            page = 1
            viewModel.fetchRecentPost(page.toString())
        }
        isStarted = true
    }
    /**
     * Page 1 replaces the list and stops the refresh spinner; any later page appends. For example,
     * page 1 with 10 posts leaves 10 rows, and page 2 with 10 more leaves 20.
     */
    fun onHandleRecentPostRes(res: ListData<Post>) {
        if (page == 1) {
            binding.root.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        } else {
            binding.root.findViewById<LinearLayout>(R.id.load_more).visibility = View.GONE

        }
        // Stored before the data is checked, so an empty page still updates the limit that
        // load-more compares against.
        totalCount = res.total
        isLoading = false

        if (res.data.isNullOrEmpty()) {
            // Data empty or absent: the empty-state view, and on page 1 an empty list.
            if (res.data.orEmpty().size <= 0) {
                if (page == 1) arrPost.clear()
                updateAdapter.notifyDataSetChanged()
                binding.root.findViewById<LinearLayout>(R.id.ll_empty).visibility =
                    View.VISIBLE
                binding.root.findViewById<ImageView>(R.id.ivNoImage)
                    .setImageResource(R.drawable.ic_no_update)
                binding.root.findViewById<TextView>(R.id.tvNomsg).text =
                    currActivity.getString(R.string.no_recent_update)
            }
        } else {
            if (page == 1) {
                arrPost.clear()
            }
            arrPost.addAll(res.data)
            updateAdapter.notifyDataSetChanged()
            binding.root.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        }
        getProgressDialog()?.dismiss()
    }

    private fun initRecycler() {
        val layoutManager = LinearLayoutManager(currActivity)
        binding.root.findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        updateAdapter = UpdateAdapters(currActivity, arrPost, this)
        binding.root.findViewById<RecyclerView>(R.id.recycler).adapter = updateAdapter
        binding.root.findViewById<RecyclerView>(R.id.recycler).addOnScrollListener(object : LoadMoreScrollListener(layoutManager) {
            // The listener's own page argument is ignored in favour of the fragment's counter.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                if (!isLoading && arrPost.size < totalCount) {

                    // For example, with totalCount 25 and 10 posts shown, page goes from 1 to 2,
                    // and further scrolls do nothing until that response or its error arrives.
                    this@UpdatesFragment.page++
                    isLoading = true
                    isProgressBar = false
                    viewModel.fetchRecentPost(this@UpdatesFragment.page.toString())
                }
            }
        })
    }

    fun OnHandleUnLikePostResp(res: Any) {
        getProgressDialog()?.dismiss()
    }

    fun OnHandleLikePostResp(res: Any) {
        getProgressDialog()?.dismiss()
    }

    /**
     * Uses dialogView, userAdapters and guestAdapters from onLikeCountClickListener, so it must
     * only run after that method has opened a dialog; otherwise the lateinit fields throw.
     */
    fun OnHandlePostLikeUserListResp(res: LikeData) {
        arrUser.addAll(res.users)
        userAdapters.notifyDataSetChanged()
        arrGuest.addAll(res.guests)
        guestAdapters.notifyDataSetChanged()
        getProgressDialog()?.dismiss()

        // A section is hidden when its list is empty, e.g. 3 users and 0 guests shows only the
        // user section.
        if (arrGuest.isEmpty()) {
            dialogView.findViewById<LinearLayout>(R.id.llGuest).visibility = View.GONE
        } else {
            dialogView.findViewById<LinearLayout>(R.id.llGuest).visibility = View.VISIBLE
        }
        dialogView.findViewById<ImageView>(R.id.ivClose2).visibility = View.VISIBLE

        if (arrUser.isEmpty()) {
            dialogView.findViewById<LinearLayout>(R.id.llUser).visibility = View.GONE
        } else {
            dialogView.findViewById<LinearLayout>(R.id.llUser).visibility = View.VISIBLE
        }
        dialogView.findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
        // After these steps ivClose is shown and ivClose2 is hidden, whatever the list sizes.
        dialogView.findViewById<ImageView>(R.id.ivClose2).visibility = View.GONE
    }

    fun onHandleErrorRes(error: String) {
        getProgressDialog()?.dismiss()
        // A failed refresh stops its spinner, and a failed page request gives its page back.
        binding.root.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        // For example, if a page 3 request fails, page drops back to 2, so the next scroll asks
        // for page 3 again.
        if (isLoading) { page--; isLoading = false }
        DialogUtils.showToast(currActivity, error, true)
    }

    /**
     * No connection check or progress dialog here; the page 1 response clears and refills the
     * list.
     */
    override fun onRefresh() {
        isProgressBar = false
        page = 1
        viewModel.fetchRecentPost(page.toString())
    }

    /**
     * The post object in arrPost is changed and redrawn before the request. For example, is_liked
     * 1 with total_likes 5 becomes 0 and 4, then unLikePost is sent. The like and unlike response
     * handlers do not undo this change.
     */
    override fun onLikeClickListener(post: Post, position: Int) {
        if (post.is_liked == 1) {
            post.is_liked = 0
            post.total_likes = post.total_likes - 1
            updateAdapter.notifyDataSetChanged()
            // post.id must be non-null here, or the !! throws.
            viewModel.unLikePost(post.guest_project_id, post.id!!)
        } else {
            post.is_liked = 1
            post.total_likes = post.total_likes + 1
            updateAdapter.notifyDataSetChanged()
            viewModel.likePost(post.guest_project_id, post.id!!)
        }
    }

    /**
     * Each tap builds a new dialog and new adapters, then asks for the liked list of this post.
     */
    override fun onLikeCountClickListener(post: Post, position: Int) {
        val builder = AlertDialog.Builder(currActivity)
        val inflater = currActivity.layoutInflater
        dialogView = inflater.inflate(R.layout.dialog_user_like_list, null)
        builder.setView(dialogView)
        builder.setCancelable(true)
        builder.setView(dialogView)
         dialog = builder.show()
        val animation = AnimationUtils.loadAnimation(currActivity, R.anim.slide_up)
        dialogView.startAnimation(animation)
        // Clearing before the new adapters are built keeps users and guests from a previous post
        // out of this dialog.
        arrUser.clear()
        arrGuest.clear()

        val layoutManager1 = LinearLayoutManager(currActivity)
        dialogView.findViewById<RecyclerView>(R.id.rvGuests).layoutManager = layoutManager1
        guestAdapters = GuestAdapters(currActivity, arrGuest)
        dialogView.findViewById<RecyclerView>(R.id.rvGuests).adapter = guestAdapters


        val layoutManager = LinearLayoutManager(currActivity)
        dialogView.findViewById<RecyclerView>(R.id.rvUsers).layoutManager = layoutManager
        userAdapters = UserAdapters(currActivity, arrUser)
        dialogView.findViewById<RecyclerView>(R.id.rvUsers).adapter = userAdapters

        // Sent after both adapters exist, so the response handler can notify them.
        viewModel.fetchProjectPostLikedList(
            post.guest_project_id.toString(), post.id.toString()
        )
        dialogView.findViewById<ImageView>(R.id.ivClose).setOnClickListener{ view: View ->
            val animation1 = AnimationUtils.loadAnimation(currActivity, R.anim.slide_down)
            dialogView.startAnimation(animation1)
            dialog.dismiss()

        }
        dialogView.findViewById<ImageView>(R.id.ivClose2).setOnClickListener{ view: View ->
            val animation2 = AnimationUtils.loadAnimation(currActivity, R.anim.slide_down)
            dialogView.startAnimation(animation2)
            dialog.dismiss()

        }
        // builder.show() has already displayed the dialog, so its window exists. The window is
        // stretched to full screen, pinned to the bottom, and given a transparent background, so
        // only the inflated layout draws a background.
        val dialogWindow = dialog.window!!
        dialogWindow.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialogWindow.setGravity(Gravity.BOTTOM)
        dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

    }
}
