/*
 * Shows one project's posts as a paged list with pull-to-refresh and scroll-triggered loading,
 * lets the user like or unlike a post, and opens a bottom dialog listing the users and guests who
 * liked it. Requests go through ProjectDetailViewModel, and each result comes back through a
 * LiveData observer registered in onCreateView to one of the handler methods here. The page
 * counter is the shared state: onStart, onRefresh and the scroll listener set it before fetching,
 * onHandleProjectPostRes reads it to choose between replacing and appending, and onHandleErrorRes
 * rolls it back. The like-list handler writes into dialogView, so onLikeCountClickListener must
 * build the dialog before that response arrives.
 */
package com.taltadex.eyenakClient.fragments

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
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
import com.taltadex.eyenakClient.adapters.PostAdapters
import com.taltadex.eyenakClient.adapters.UserAdapters
import com.taltadex.eyenakClient.base.BaseFragment
import com.taltadex.eyenakClient.databinding.FragmentProjectDetailBinding
import com.taltadex.eyenakClient.models.LikeData
import com.taltadex.eyenakClient.models.ListData
import com.taltadex.eyenakClient.models.Post
import com.taltadex.eyenakClient.models.ProjectDetail
import com.taltadex.eyenakClient.models.Subscribers
import com.taltadex.eyenakClient.models.User
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.LoadMoreScrollListener
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.HomeViewModel
import com.taltadex.eyenakClient.viewModel.ProjectDetailViewModel

class ProjectDetailFragment : BaseFragment<ProjectDetailViewModel>(ProjectDetailViewModel::class.java), SwipeRefreshLayout.OnRefreshListener, OnLikeListener {

    private lateinit var postAdapter: PostAdapters
    /**
     * True while a load-more request is in flight. It blocks further page requests and is cleared
     * by either the post response or the error handler.
     */
    private var isLoading = false
    private lateinit var project: ProjectDetail
    private lateinit var currActivity: Activity
    private var isProgressBar = true
    lateinit var binding: FragmentProjectDetailBinding
    /**
     * The total reported by the last post response. The scroll listener stops requesting pages
     * once arrPost.size reaches it; it is 0 until the first response, so no load-more happens
     * before then.
     */
    private var totalCount = 0
    /**
     * The last page requested. A value of 1 tells the response handler to replace the list rather
     * than append to it.
     */
    private var page = 1
    private var isStarted = false
    private var arrPost = ArrayList<Post>()
    private lateinit var dialog: AlertDialog
    /**
     * Reassigned on every tap on a like count. The like-list response handler writes into
     * whichever dialog was built last.
     */
    lateinit var dialogView: View
    private lateinit var guestAdapters: GuestAdapters
    private lateinit var userAdapters: UserAdapters
    /**
     * Cleared each time the like dialog opens and filled by the like-list response.
     */
    private var arrUser = ArrayList<User>()
    private var arrGuest = ArrayList<Subscribers>()

    lateinit var v: HomeViewModel

    companion object {
        /**
         * Stores the model under the key "project", which onCreateView reads back. Without these
         * arguments, requireArguments throws there.
         */
        fun create(model: ProjectDetail): ProjectDetailFragment {
            val fragment = ProjectDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable("project", model)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The steps run in a fixed order: currActivity and project are set before initPostRecycler,
     * which uses both, and the observers are registered before the first fetch.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        currActivity = (requireActivity())
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_project_detail, container, false)
        binding.projectDetailFragmentViewModel = viewModel
        binding.root.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(this)

        observerViewModel(this, viewModel.liveDataProjectPostList, ::onHandleProjectPostRes)
        observerViewModel(this, viewModel.errorResponse, ::onHandleErrorRes)
        // successResponse feeds two handlers, and both only dismiss the progress dialog.
        observerViewModel(this, viewModel.successResponse, ::OnHandleLikePostResp)
        observerViewModel(this, viewModel.successResponse, ::OnHandleUnLikePostResp)
        observerViewModel(this, viewModel.liveDataProjectPostLikeList, ::OnHandlePostLikeUserListResp)

        // The project whose posts are shown and liked
        project = requireArguments().getSerializable("project") as ProjectDetail
        initPostRecycler()
        // The first load. onStart asks again only on later starts, so page 1 is requested once
        // when the fragment first appears.
        viewModel.fetchProjectPost(project.id.toInt(), page.toString())
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // onCreateView has asked for page 1 on the first start. Each return to the foreground
        // reloads from page 1, which replaces the list, so pages already shown are not appended
        // again.
        if (isStarted) {
            page = 1
            viewModel.fetchProjectPost(project.id.toInt(), page.toString())
        }
        isStarted = true
    }

    /**
     * Appending is enough because onLikeCountClickListener clears both lists before it requests
     * them. Each section is shown only if it has entries. After the last line, ivClose is visible
     * and ivClose2 is gone.
     */
    internal fun OnHandlePostLikeUserListResp(res: LikeData) {
        val users = res.users
        arrUser.addAll(users)
        userAdapters.notifyDataSetChanged()
        val guests = res.guests
        arrGuest.addAll(guests)
        guestAdapters.notifyDataSetChanged()
        progressDialog?.dismiss()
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
        dialogView.findViewById<ImageView>(R.id.ivClose2).visibility = View.GONE
    }

    /**
     * The like state was already changed in onLikeClickListener, so only the progress dialog is
     * closed here.
     */
    internal fun OnHandleUnLikePostResp(res: Any) {
        progressDialog?.dismiss()
    }

    internal fun OnHandleLikePostResp(res: Any) {
        progressDialog?.dismiss()
    }

    /**
     * Page 1 replaces the list, which is how a refresh drops stale posts, even when it is empty.
     * Later pages append.
     */
    internal fun onHandleProjectPostRes(res: ListData<Post>?) {
        // A null response changes nothing except closing the progress dialog.
        if (res != null) {
            // Page 1 comes from a refresh or reload, so its spinner stops; later pages hide the
            // load-more footer instead.
            if (page == 1) binding.root.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            else binding.root.findViewById<LinearLayout>(R.id.load_more).visibility = View.GONE
            totalCount = res.total
            isLoading = false
            // Example, assuming pages of 10 posts and a total of 25: page 1 fills 10 posts, then
            // scrolling fetches page 2 (20 posts) and page 3 (25 posts). At that point
            // arrPost.size equals totalCount and paging stops.
            if (!res.data.isNullOrEmpty()) {
                if (page == 1) arrPost.clear()
                arrPost.addAll(res.data)
                postAdapter.notifyDataSetChanged()
                binding.root.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
            } else if (res.data.orEmpty().size <= 0) {
                // A page without posts (data empty or absent) shows the empty-state view; on page
                // 1 it also empties the list.
                if (page == 1) arrPost.clear()
                postAdapter.notifyDataSetChanged()
                binding.root.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                binding.root.findViewById<ImageView>(R.id.ivNoImage).setImageResource(R.drawable.ic_no_update)
                binding.root.findViewById<TextView>(R.id.tvNomsg).text = currActivity.getString(R.string.no_post)
            }

        }
        progressDialog?.dismiss()
    }

    internal fun onHandleErrorRes(error: String) {
        progressDialog?.dismiss()
        // A failed refresh stops its spinner, and a failed page request gives its page back.
        binding.root.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        // Example: if page 3 fails, page goes back to 2, so the next scroll asks for page 3 again.
        // A failed refresh leaves page at 1 because isLoading is false for refreshes.
        if (isLoading) { page -= 1; isLoading = false }
        DialogUtils.showToast(currActivity, error, true)
    }

    /**
     * Resetting to 1 makes onHandleProjectPostRes clear the list before adding the fresh posts.
     */
    override fun onRefresh() {
        isProgressBar = false
        page = 1
        viewModel.fetchProjectPost(project.id.toInt(), page.toString())
    }

    private fun initPostRecycler() {
        val layoutManager = LinearLayoutManager(currActivity)
        binding.root.findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        postAdapter = PostAdapters(currActivity, arrPost, project, this)
        binding.root.findViewById<RecyclerView>(R.id.recycler).adapter = postAdapter
        // The listener gets the same layoutManager the RecyclerView uses. Its own page argument
        // shadows the field and is ignored; the fragment's counter is used, which is why the field
        // is qualified with this@ProjectDetailFragment.
        binding.root.findViewById<RecyclerView>(R.id.recycler).addOnScrollListener(object : LoadMoreScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                // Only one page request runs at a time, and none is made once every post the
                // server counted has been loaded.
                if (!isLoading && arrPost.size < totalCount) {
                    // The counter is advanced before the request, so the response handler sees the
                    // page number it asked for. isLoading holds until the response or error.
                    this@ProjectDetailFragment.page += 1
                    isLoading = true
                    isProgressBar = false
                    viewModel.fetchProjectPost(project.id.toInt(), this@ProjectDetailFragment.page.toString())
                }
            }
        })
    }

    /**
     * The like is applied to the post and redrawn before the server call, so the heart and count
     * change at once. is_liked uses 1 for liked and 0 for not liked. post.id must be non-null, or
     * the !! throws.
     */
    override fun onLikeClickListener(post: Post, position: Int) {
        if (post.is_liked == 1) {
            post.is_liked = 0
            post.total_likes = post.total_likes - 1
            postAdapter.notifyDataSetChanged()
            viewModel.unLikePost(post.guest_project_id, post.id!!)
        } else {
            post.is_liked = 1
            post.total_likes = post.total_likes + 1
            postAdapter.notifyDataSetChanged()
            viewModel.likePost(post.guest_project_id, post.id!!)
        }
    }

    /**
     * A new dialog, new adapters and a new request are made on each tap. The lists are cleared
     * before the request so the response handler's addAll holds only this post's likers.
     */
    override fun onLikeCountClickListener(post: Post, position: Int) {
        val alertDialogBuilder = AlertDialog.Builder(currActivity)
        dialogView = (currActivity).layoutInflater.inflate(R.layout.dialog_user_like_list, null)

        alertDialogBuilder.setView(dialogView)
        alertDialogBuilder.setCancelable(true)
        alertDialogBuilder.setView(dialogView)
        dialog = alertDialogBuilder.show()
        val slideUpAnimation = AnimationUtils.loadAnimation(currActivity, R.anim.slide_up)
        dialogView.startAnimation(slideUpAnimation)

        arrUser.clear()
        arrGuest.clear()

        // Update guestAdapters
        val layoutManager = LinearLayoutManager(currActivity)
        dialogView.findViewById<RecyclerView>(R.id.rvGuests).layoutManager = layoutManager
        guestAdapters = GuestAdapters(currActivity, arrGuest)
        dialogView.findViewById<RecyclerView>(R.id.rvGuests).adapter = guestAdapters

        // Update userAdapters
        val layoutManager2 = LinearLayoutManager(currActivity)
        dialogView.findViewById<RecyclerView>(R.id.rvUsers).layoutManager = layoutManager2
        userAdapters = UserAdapters(currActivity, arrUser)
        dialogView.findViewById<RecyclerView>(R.id.rvUsers).adapter = userAdapters

        viewModel.fetchProjectPostLikedList(post.guest_project_id.toString(), post.id.toString())

        // Both close icons do the same thing: they start the slide-down animation and dismiss the
        // dialog right away.
        dialogView.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            val slideDownAnimation = AnimationUtils.loadAnimation(currActivity, R.anim.slide_down)
            dialogView.startAnimation(slideDownAnimation)
            dialog.dismiss()
        }
        dialogView.findViewById<ImageView>(R.id.ivClose2).setOnClickListener {
            val slideDownAnimation = AnimationUtils.loadAnimation(currActivity, R.anim.slide_down)
            dialogView.startAnimation(slideDownAnimation)
            dialog.dismiss()
        }

        // The window is non-null once the builder has shown the dialog. It is set to full width
        // and height, bottom gravity and a transparent background so the inflated layout sets the
        // visible shape.
        val window = dialog.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Show the dialog
        dialog.show()

    }
}
