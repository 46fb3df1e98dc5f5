/*
 * Shows one post with its replies, and lets the user like the post or a reply, attach files and
 * send a reply. The post comes in as an intent extra; when that extra is absent, the post is
 * fetched by id and its detail handler then loads the replies. Every server request goes through
 * the view model, and each result comes back through a live-data stream that initializer wires to
 * an onHandle method. Sending adds a placeholder reply to the list straight away; the reply
 * response then bumps the reply count and reloads page 1, which swaps the placeholder for the
 * server's list. Picked files are uploaded as soon as they are chosen, and going back hands the
 * post, with any changed like state, to the caller.
 */
package com.taltadex.eyenakClient.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taltadex.eyenak.adapter.ImageListAdapter
import com.taltadex.eyenakClient.Listeners.onReplylikeListener
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.adapters.AttachmentFileAdapter
import com.taltadex.eyenakClient.adapters.FilesAdapter
import com.taltadex.eyenakClient.adapters.GuestAdapters
import com.taltadex.eyenakClient.adapters.ReplyAdapter
import com.taltadex.eyenakClient.adapters.UserAdapters
import com.taltadex.eyenakClient.base.BaseActivity
import com.taltadex.eyenakClient.databinding.ActivityPostReplyBinding
import com.taltadex.eyenakClient.models.Files
import com.taltadex.eyenakClient.models.LikeData
import com.taltadex.eyenakClient.models.ListData
import com.taltadex.eyenakClient.models.LoginApiResponse
import com.taltadex.eyenakClient.models.Post
import com.taltadex.eyenakClient.models.Subscribers
import com.taltadex.eyenakClient.models.UploadFile
import com.taltadex.eyenakClient.models.User
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.DateUtils
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.FileUtils
import com.taltadex.eyenakClient.utils.GetTimeAgo
import com.taltadex.eyenakClient.utils.PermissionUtility
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.ProjectDetailViewModel

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst

import java.io.File
import java.util.UUID

import kotlinx.android.synthetic.main.activity_post_reply.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.jsoup.Jsoup

/**
 * Acts as the click listener for its own views and as onReplylikeListener, so ReplyAdapter can
 * pass like taps on a reply back here.
 */
class PostReplyActivity : BaseActivity<ActivityPostReplyBinding, ProjectDetailViewModel>(ProjectDetailViewModel::class.java), View.OnClickListener,
    onReplylikeListener {

    private val currActivity: Activity = this
    /**
     * Backs replyAdapter by reference, so every add or clear here shows on screen once
     * notifyDataSetChanged runs.
     */
    private val arrReply = ArrayList<Post>()
    /**
     * Read from the "projectId" extra, defaulting to 0; used for the post detail request and the
     * paged reply requests.
     */
    private var project_id = 0
    private var post: Post? = null
    private lateinit var replyAdapter: ReplyAdapter
    private var isLoading = false
    /**
     * The total from the last reply-list response; load-more stops once arrReply holds this many
     * items.
     */
    private var totalCount = 0
    /**
     * The current page of replies. The scroll listener raises it, and it goes back to 1 after a
     * reply is sent so the next response replaces the list.
     */
    private var page = 1
    private var user: LoginApiResponse? = null
    private val uplaodFile: UploadFile = UploadFile()
    /**
     * Rebuilt from post.files on every setData call by sorting on mime type: images go here and
     * documents or media go into arrFiles.
     */
    private val arrImage: ArrayList<Files> = ArrayList()
    private val arrFiles: ArrayList<Files> = ArrayList()
    /**
     * Set only when no post extra was given; used both for the detail request and for the first
     * reply request after the detail arrives.
     */
    private var postId = 0
    private var type = 0
    private lateinit var userAdapters: UserAdapters
    private lateinit var guestAdapters: GuestAdapters
    /**
     * The reply text plus one HTML snippet per attachment. It is built in the send branch before
     * createLocalReply runs, so the placeholder shows the same text.
     */
    private var message = ""
    private val mProjectDetailViewModel by lazy { ViewModelProvider(this).get(ProjectDetailViewModel::class.java) }
    private val arrUser = ArrayList<User>()
    private val arrGuest = ArrayList<Subscribers>()
    /**
     * Replaced each time the like dialog opens; OnHandlePostLikeUserListResp reads it, so the
     * dialog must be opened first or the lateinit access throws.
     */
    lateinit var dialogView: View
    private lateinit var mAdapter: AttachmentFileAdapter
    private val REQUEST_CODE_FILE = 201
    private val REQUEST_CODE_PHOTO = 202
    /**
     * Holds attachments that have finished uploading and are waiting to be sent; mAdapter shows
     * this same list, and it is cleared after each send.
     */
    private val arrAttach: ArrayList<UploadFile> = ArrayList()
    /**
     * Flat form fields named attachments[i][field] for the reply request; cleared at the start of
     * each send.
     */
    private val imageMap = HashMap<String, String>()
    /**
     * Collects the random id of every placeholder reply built by createLocalReply.
     */
    private val arrLocalId = ArrayList<String>()
    private var localId: String = ""
    private var guest_project_id = 0
    private var date = ""
    /**
     * Shared by the like dialog and the file-picker dialog, so it always refers to whichever of
     * them opened last.
     */
    private lateinit var dialog: AlertDialog
    private var file: File? = null
    private var part: MultipartBody.Part? = null
    private var imageData = ""
    private var imageUrl: String = ""

    companion object {
        /**
         * The post may be null, in which case post_id is the one the screen uses; the result comes
         * back to the caller's onActivityResult under requestCode.
         */
        fun open(currActivity: Activity, projectId: Int, post: Post?, post_id: Int?, requestCode: Int) {
            val intent = Intent(currActivity, PostReplyActivity::class.java)
            intent.putExtra("projectId", projectId)
            intent.putExtra("post", post)
            intent.putExtra("postId", post_id)
            intent.putExtra("requestCode", 0)
            currActivity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * getExtra calls initAttachmentRecycler, so mAdapter exists before any upload response can
     * arrive. replyAdapter is only created afterwards, in initRecycler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rvReply.isNestedScrollingEnabled = false
        setListener()
        user = AppPreferences.getInstance(currActivity).userDetails
        getExtra()
        initializer()
        initRecycler()
    }

    private fun setListener() {
        ivLike.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        ivAttachments.setOnClickListener(this)
        btnSend.setOnClickListener(this)
        llReply.setOnClickListener(this)
        tvTotalLikes.setOnClickListener(this)
    }

    /**
     * Does nothing while offline. The progress dialog is closed by the list handler or the error
     * handler. The call reads post!!, so it is only reached from getExtra once a post extra is
     * known to exist.
     */
    private fun fetchPostReplyList(page: String) {
        if (checkInternetConnection()) {
            progressDialog?.show()
            viewModel.getPostReply(post?.guest_project_id!!, post?.id.toString(), page)
        }
    }

    /**
     * Replies scroll vertically, and load-more is triggered as the list nears its end.
     */
    private fun initRecycler() {
        val mLayout = LinearLayoutManager(currActivity)
        rvReply.layoutManager = mLayout
        replyAdapter = ReplyAdapter(currActivity, arrReply, this)
        rvReply.adapter = replyAdapter
        rvReply.addOnScrollListener(object : com.taltadex.eyenakClient.utils.LoadMoreScrollListener(mLayout) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                // Example: totalCount 25 with 10 replies loaded asks for one more page; once 25
                // are held, scrolling asks for nothing more.
                if (isLoading.not() && arrReply.size < totalCount) {
                    this@PostReplyActivity.page++
                    progressDialog?.dismiss()
                    // Here page refers to the onLoadMore parameter, which shadows the field. The
                    // field was raised just above, so the response handler sees a page other than
                    // 1 and appends instead of clearing.
                    viewModel.getPostReply(project_id, post?.id.toString(), page.toString())
                }

            }
        })
    }

    /**
     * Errors from any of these requests, including uploads and likes, all arrive at
     * onHandleErrorRes.
     */
    private fun initializer() {
        tvTitle.text = getString(R.string.replies)
        observerViewModel(this, viewModel.liveDataPostReplyList, ::onHandlePostRplyListResp)
        observerViewModel(this, viewModel.errorResponse, ::onHandleErrorRes)
        observerViewModel(this, viewModel.liveDataImageData, ::onHandlePostReplyResp)
        observerViewModel(this, viewModel.liveDataProjectPostLikeList, ::OnHandlePostLikeUserListResp)
        observerViewModel(this, viewModel.liveDataFileUpload,::onHandleFileUploadResp)
        observerViewModel(this, viewModel.liveDataPostDetail,::onHandlePostDetailResp)

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onHandlePostDetailResp(post: Post) {
        setData(post)
        this.post = post
        guest_project_id = post.guest_project_id
        viewModel.getPostReply(project_id, postId.toString(), page.toString())
    }

    /**
     * Appends the UploadFile returned by the server, which carries the paths, names and thumbnail
     * fields the send step turns into form fields.
     */
    private fun onHandleFileUploadResp(files: UploadFile) {
        println("PATH:: ${files.filePath}")
        println("DISPLAY NAME:: ${files.displayName}")
        println("ACTUAL NAME:: ${files.actualName}")
        arrAttach.add(files)
        mAdapter.notifyDataSetChanged()
        progressDialog?.dismiss()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun OnHandlePostLikeUserListResp(res: LikeData) {
        arrUser.addAll(res.users)
        userAdapters.notifyDataSetChanged()
        arrGuest.addAll(res.guests)
        guestAdapters.notifyDataSetChanged()
        progressDialog?.dismiss()
        dialogView.findViewById<ImageView>(R.id.ivClose2).visibility = View.GONE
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
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onHandlePostReplyResp(res: Post) {
        // Counts the new reply into post.total_replies, so a post with 4 replies shows 5, then 6
        // after a second send.
        post?.total_replies = post?.total_replies!! + 1
        tvTotalReply.text = post?.total_replies.toString()
        // The list loads again from page 1, which replaces the placeholder reply.
        page = 1
        viewModel.getPostReply(project_id, post?.id.toString(), page.toString())

    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private fun getExtra() {
        project_id = intent?.getIntExtra("projectId", 0)!!
        post = intent.getSerializableExtra("post") as Post?
        initAttachmentRecycler(arrAttach)
        if (post != null) {
            fetchPostReplyList(page.toString())
            guest_project_id = post?.guest_project_id!!
            setData(post!!)
        } else {
            postId = intent.getIntExtra("postId", 0)
            viewModel.fetchPostDetail(project_id, postId)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setData(post: Post) {
        val guest = AppPreferences.getInstance(currActivity).userDetails
        FileUtils.setPicassoImage(Constants.USER_IMAGE_URL + post.profile_image, ivUserProfile, R.drawable.ic_user)
        tvUserName.text = post.user_name
        tvBoardName.text = post.designation
        tvTime.text = GetTimeAgo.getTimeAgo(DateUtils.convertDatetimeToTimeStamp(post.created_at), currActivity)
        tvTotalReply.text = post.total_replies.toString()
        tvTotalLikes.text = post.total_likes.toString()
        // Jsoup drops the HTML markup, including the attachment links added when sending, so only
        // readable text is shown.
        val document = Jsoup.parse(post.message)
        tvMessage.text = document.text()
        if (post.files != null && post.files.size > 0) {
            arrImage.clear()
            arrFiles.clear()
            for (files in post.files) {
                val mimeType = files.mimeType
                if (!TextUtils.isEmpty(mimeType)) {
                    // Matching is by substring, so "image/jpeg" counts as an image and
                    // "application/pdf" as a file. A type matching neither list, such as
                    // "image/gif", is shown nowhere.
                    if (mimeType.contains("jpeg") || mimeType.contains("jpg") || mimeType.contains("png")) {
                        arrImage.add(files)
                    } else if (mimeType.contains("pdf") || mimeType.contains("doc") || mimeType.contains("docx") ||
                        mimeType.contains("xls") || mimeType.contains("xlsx") || mimeType.contains("mp3") || mimeType.contains("mp4")
                    ) {
                        arrFiles.add(files)
                    }
                }
            }
            // Exactly one image uses the single ImageView loaded through Glide; two or more switch
            // to a horizontal list with a fresh adapter.
            if (arrImage.size == 1) {
                val mPhoto = arrImage[0]
                ivPostImage.visibility = View.VISIBLE
                rvImagePost.visibility = View.GONE
                imageUrl = Constants.IMAGE_PATH_URL + guest?.guest?.slug + '/' + mPhoto.actualName
                Glide.with(currActivity)
                    .load(imageUrl)
                    .centerCrop()
                    .override(512, 500)
                    .placeholder(R.drawable.placeholder_rect)
                    .into(ivPostImage)
            } else if (arrImage.size > 1) {
                val files = ArrayList<Files>()
                files.addAll(arrImage)
                rvImagePost.visibility = View.VISIBLE
                ivPostImage.visibility = View.GONE
                rvImagePost.recycledViewPool.clear()
                val mLayoutManager = LinearLayoutManager(currActivity, LinearLayoutManager.HORIZONTAL, false)
                rvImagePost.layoutManager = mLayoutManager
                val adapter = ImageListAdapter(currActivity, files)
                rvImagePost.adapter = adapter
                rvImagePost.recycledViewPool.clear()
                adapter.notifyDataSetChanged()
            }
            // Documents get their own vertical list, hidden when there are none.
            if (arrFiles.size > 0) {
                val files = ArrayList<Files>()
                files.addAll(arrFiles)
                rvFiles.visibility = View.VISIBLE
                val mLayout = LinearLayoutManager(currActivity)
                rvFiles.layoutManager = mLayout
                val filesAdapter = FilesAdapter(currActivity, files, 1)
                rvFiles.adapter = filesAdapter
                rvFiles.recycledViewPool.clear()
                filesAdapter.notifyDataSetChanged()
            } else {
                rvFiles.visibility = View.GONE
            }
        } else {
            arrImage.clear()
            arrFiles.clear()
            ivPostImage.visibility = View.GONE
            rvImagePost.visibility = View.GONE
            rvFiles.visibility = View.GONE
        }
        // Only the value 1 counts as liked; any other value shows the unliked icon.
        if (post.is_liked == 1) {
            ivLike.setImageResource(R.drawable.ic_like)
        } else {
            ivLike.setImageResource(R.drawable.ic_dislike)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onHandlePostRplyListResp(res: ListData<Post>) {
        // Page 1 replaces the whole list, so placeholder replies from createLocalReply disappear
        // once the server list arrives. A later page is added after the earlier ones. The total
        // bounds the load-more requests.
        totalCount = res.total
        if (page == 1) this.arrReply.clear()
        res.data?.let { this.arrReply.addAll(it) }
        this.replyAdapter.notifyDataSetChanged()
        progressDialog?.dismiss()
    }

    private fun onHandleErrorRes(error: String) {
        progressDialog?.dismiss()
        println(error)
        DialogUtils.showToast(this, error, true)
    }

    @SuppressLint("UseCompatLoadingForDrawables", "NotifyDataSetChanged")
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivLike -> {
                if (post != null && post!!.is_liked == 1) {
                    post?.is_liked = 0
                    post?.total_likes = post?.total_likes!!.minus(1)
                } else {
                    post?.is_liked = 1
                    post?.total_likes = post?.total_likes!!.plus(1)
                }
                setData(post!!)
                if (post!!.is_liked == 1) viewModel.likePost(guest_project_id, post?.id!!) else viewModel.unLikePost(guest_project_id, post?.id!!)
            }
            R.id.btnBack -> onBackPressed()
            R.id.ivAttachments -> {
                if (PermissionUtility.checkCameraPermission(currActivity, 101, null)) {
                    chooseFile()
                }
            }

            R.id.btnSend -> {
                // A reply needs non-blank text; attachments alone do not send anything.
                if (etReply.text.toString().trim().isNotEmpty()) {
                    message = etReply.text.toString()
                    imageMap.clear()
                    // Each attachment with a mime type adds an HTML link to the message, an image
                    // one or a file one. The inner loop rewrites the fields of every attachment on
                    // each pass, so the map ends up as the last pass left it, with keys
                    // attachments[0] to attachments[n-1].
                    for (files in arrAttach) {
                        val mimeType = files.mimeType
                        if (!TextUtils.isEmpty(mimeType)) {
                            if (mimeType.contains("jpeg") || mimeType.contains("jpg") || mimeType.contains("png")) {
                                message += "\n" + htmlFormattedStringforImage(files.filePath, files.actualName, files.displayName)
                                var index = 0
                                for (attachment in arrAttach) {
                                    imageMap["attachments[$index][display_name]"] = attachment.displayName
                                    imageMap["attachments[$index][actual_name]"] = attachment.actualName
                                    imageMap["attachments[$index][thumb_name]"] = attachment.thumbName
                                    imageMap["attachments[$index][file_path]"] = attachment.filePath
                                    imageMap["attachments[$index][thumb_path]"] = attachment.thumbPath
                                    imageMap["attachments[$index][mime_type]"] = attachment.mimeType
                                    imageMap["attachments[$index][file_size]"] = attachment.fileSize
                                    index++
                                }
                            } else {
                                message += "\n" + htmlFormattedString(files.filePath, files.actualName, files.displayName)
                                var index = 0
                                for (attachment in arrAttach) {
                                    imageMap["attachments[$index][display_name]"] = attachment.displayName
                                    imageMap["attachments[$index][actual_name]"] = attachment.actualName
                                    // For a non-image attachment the thumbnail fields are sent as
                                    // empty strings instead of the upload's thumb values; an image
                                    // attachment keeps its own.
                                    val image = attachment.mimeType.contains("jpeg") || attachment.mimeType.contains("jpg") ||
                                            attachment.mimeType.contains("png")
                                    imageMap["attachments[$index][thumb_name]"] = if (image) attachment.thumbName else ""
                                    imageMap["attachments[$index][file_path]"] = attachment.filePath
                                    imageMap["attachments[$index][thumb_path]"] = if (image) attachment.thumbPath else ""
                                    imageMap["attachments[$index][mime_type]"] = attachment.mimeType
                                    imageMap["attachments[$index][file_size]"] = attachment.fileSize
                                    index++
                                }
                            }
                        }
                    }
                    // The placeholder is shown before the request goes out. The page-1 reload in
                    // onHandlePostReplyResp later replaces it.
                    val reply = createLocalReply()
                    arrReply.add(reply)
                    replyAdapter.notifyDataSetChanged()
                    viewModel.postReply(post?.guest_project_id.toString(), message, imageMap, post?.id.toString())
                    // The input and the attachment strip are emptied right after sending, while
                    // the request is still in flight.
                    etReply.setText("")
                    arrAttach.clear()
                    mAdapter.notifyDataSetChanged()
                }
            }
            R.id.tvTotalLikes -> {
                // The like list opens only when there is at least one like.
                if (post?.total_likes!! > 0) {
                    openLikeCountDialog()
                }
            }
            R.id.llReply -> {
                // Tapping the reply area focuses the input and forces the soft keyboard open.
                etReply.requestFocus();
                etReply.isFocusableInTouchMode = true
                val imm = getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.showSoftInput(etReply, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    private fun createLocalReply(): Post {
        // Each placeholder gets a new random id, which is also recorded in arrLocalId. The Post it
        // returns carries the current time, the user's name, the profile image or "" when there is
        // none, the composed message, zero counts and no files.
        localId = UUID.randomUUID().toString()
        arrLocalId.add(localId)
        return Post(
            DateUtils.getCurrentTimeInMongoFormat(),
            "",
            "",
            "",
            user?.user!!.name,
            if (user?.user?.profile_image != null) {
                user?.user?.profile_image!!
            } else {
                ""
            },
            null,
            "",
            "",
            message,
            "",
            0,
            0,
            "",
            ArrayList(),
            0,
            0,
            null,
            localId
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initAttachmentRecycler(arrfiles: ArrayList<UploadFile>) {
        val mLayoutManager = LinearLayoutManager(currActivity, LinearLayoutManager.HORIZONTAL, false)
        rvAttachmentFiles.layoutManager = mLayoutManager
        mAdapter = AttachmentFileAdapter(currActivity, arrfiles)
        rvAttachmentFiles.adapter = mAdapter
    }

    /**
     * Every opening inflates a new view, empties both lists, builds new adapters on them and
     * requests the like list, which OnHandlePostLikeUserListResp then fills.
     */
    private fun openLikeCountDialog() {
        val builder = AlertDialog.Builder(currActivity)
        val inflater = currActivity.layoutInflater
        dialogView = inflater.inflate(R.layout.dialog_user_like_list, null)
        builder.setView(dialogView)
        builder.setCancelable(true)
        builder.setView(dialogView)
        dialog = builder.show()
        val animation = AnimationUtils.loadAnimation(currActivity, R.anim.slide_up)
        dialogView.startAnimation(animation)
        arrUser.clear()
        arrGuest.clear()
        val mGLayout = LinearLayoutManager(currActivity)
        dialogView.findViewById<RecyclerView>(R.id.rvGuests).layoutManager = mGLayout
        guestAdapters = GuestAdapters(currActivity, arrGuest)
        dialogView.findViewById<RecyclerView>(R.id.rvGuests).adapter = guestAdapters
        val mULayout = LinearLayoutManager(currActivity)
        dialogView.findViewById<RecyclerView>(R.id.rvUsers).layoutManager = mULayout
        userAdapters = UserAdapters(currActivity, arrUser)
        dialogView.findViewById<RecyclerView>(R.id.rvUsers).adapter = userAdapters
        mProjectDetailViewModel.fetchProjectPostLikedList(post?.guest_project_id.toString(), post?.id.toString())

        // Both close icons play the slide-down animation and then dismiss the dialog.
        dialogView.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            val anim = AnimationUtils.loadAnimation(currActivity, R.anim.slide_down)
            dialogView.startAnimation(anim)
            dialog.dismiss()
        }
        dialogView.findViewById<ImageView>(R.id.ivClose2).setOnClickListener {
            val anim = AnimationUtils.loadAnimation(currActivity, R.anim.slide_down)
            dialogView.startAnimation(anim)
            dialog.dismiss()
        }

        // Stretches the window to full size, anchors it to the bottom and makes the background
        // transparent, so only the layout's own content shows.
        val window = dialog.window
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Like toggle for one reply. It changes the Post object held in arrReply directly, refreshes
     * the list, and then sends a like or unlike using that reply's own guest_project_id.
     */
    override fun onLikeClickListener(post: Post, position: Int) {
        if (post.is_liked == 1) {
            post.is_liked = 0
            post.total_likes = post.total_likes.minus(1)
            replyAdapter.notifyDataSetChanged()
            viewModel.unLikePost(post.guest_project_id, post.id!!)
        } else {
            post.is_liked = 1
            post.total_likes = post.total_likes.plus(1)
            replyAdapter.notifyDataSetChanged()
            viewModel.likePost(post.guest_project_id, post.id!!)
        }
    }

    /**
     * Tapping the background or the close button dismisses the dialog. llDelete opens a document
     * picker and llEdit a photo picker, each limited to one pick. Both return through
     * onActivityResult under their request codes.
     */
    private fun chooseFile() {
        val builder = AlertDialog.Builder(currActivity)
        val inflater: LayoutInflater = currActivity.getLayoutInflater()
        val view: View = inflater.inflate(R.layout.dialog_pick_file, null)
        builder.setView(view)
        builder.setCancelable(true)
        builder.setView(view)
        dialog = builder.show()
        view.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<RelativeLayout>(R.id.rlMain).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<LinearLayout>(R.id.llDelete).setOnClickListener {
            FilePickerBuilder.getInstance()
                .setMaxCount(1)
                .setActivityTheme(R.style.Theme_Eyenak)
                .setActivityTitle(getString(R.string.select_doc))
                .pickFile(this, REQUEST_CODE_FILE)
            dialog.dismiss()
        }
        view.findViewById<LinearLayout>(R.id.llEdit).setOnClickListener {
            FilePickerBuilder.getInstance()
                .setMaxCount(1)
                .setActivityTheme(R.style.Theme_Eyenak)
                .setActivityTitle(getString(R.string.select_photo))
                .pickPhoto(this, REQUEST_CODE_PHOTO)
            dialog.dismiss()
        }

        val window = dialog.window
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun htmlFormattedStringforImage(imgUrl: String, imgActualName: String, imgServerName: String): String {
        return "<a href=\"" + imgUrl + "\"" +
                " target=\"_blank\" class=\"file-wrapper\" data-file_name=\"" + imgActualName + "\" data-file=\"" + imgServerName + "\" " +
                "data-lightbox=\"message-{message_id}\" data-fancybox=\"message-{message_id}\">" +
                "<img class=\"task-message-img-file\" src=\"" + "https://attachments.example/message-attachments-thumbs/dev/" + imgActualName + "\">" +
                "</a>"
    }

    //->file link
    private fun htmlFormattedString(url: String, fileActualName: String, fileServerName: String): String {
        // fileActualName serves both as a data attribute and as the visible link text.
        return "<a &nbsp; href=\"" + url + "\" target=\"_blank\" class=\"file-wrapper file-attachment-wrapper\" " +
                "data-file_name=\"" + fileActualName + "\" data-file=\"" + fileServerName + "\" data-type=\"iframe\" " +
                "contenteditable=\"false\" readonly=\"readonly\">" + fileActualName + "</a>"
    }



    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_FILE) {
            if (data != null && resultCode == RESULT_OK) {
                val filePath: ArrayList<String> = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS)!!
                val file: File = File(filePath[0])
                val requestFile = file.asRequestBody("*/*".toMediaTypeOrNull())
                val part = MultipartBody.Part.createFormData("file", file.getName(), requestFile)
                val uploadFile = UploadFile()
                uploadFile.file = file
                uploadFile.part = part
                uploadFile.mimeType = FileUtils.getMimeType(Uri.fromFile(file))!!
                rvAttachmentFiles.visibility = View.VISIBLE
                rvAttachmentFiles.scrollToPosition(arrAttach.size - 1)
                progressDialog?.show()
                viewModel.uploadProjectFile(part)
            }
        } else if (requestCode == REQUEST_CODE_PHOTO) {
            if (data != null && resultCode == RESULT_OK) {
                val filePath: ArrayList<String> = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA)!!
                file = File(filePath[0])
                val requestFile = file!!.asRequestBody("image/*".toMediaTypeOrNull())
                part = MultipartBody.Part.createFormData("file", file!!.getName(), requestFile)
                val uploadFile = UploadFile()
                uploadFile.file = file
                uploadFile.part = part
                rvAttachmentFiles.visibility = View.VISIBLE
                rvAttachmentFiles.scrollToPosition(arrAttach.size - 1)
                progressDialog?.show()
                viewModel.uploadProjectFile(part!!)
            }
        }
    }

    /**
     * Code 101 is the code passed to PermissionUtility.checkCameraPermission in the attachment
     * click.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 101) {
            // Reads exactly three results, as the request made under code 101 asks for three
            // permissions. An interrupted request gives empty arrays and opens nothing.
            if (grantResults.size > 2 && grantResults[0] != PackageManager.PERMISSION_DENIED && grantResults[1] != PackageManager.PERMISSION_DENIED && grantResults[2] != PackageManager.PERMISSION_DENIED) {
                chooseFile()
            }
        }
    }

    /**
     * Always returns RESULT_OK with the current post, so the caller can pick up like or reply
     * count changes even when nothing changed.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("post", post)
        setResult(RESULT_OK, returnIntent)
        finish()
    }


    /**
     * Tells the base class which layout to inflate for this screen.
     */
    override fun getLayout(): Int {
        return R.layout.activity_post_reply
    }

}
