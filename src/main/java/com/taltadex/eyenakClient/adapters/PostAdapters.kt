/*
 * Shows a project's posts as row_post rows with author, time, message, like and reply counts and
 * attached files, and routes taps to a popup, the reply screen or an OnLikeListener. Binding sorts
 * each post's files by MIME type into image, document and video lists, then sets the views for
 * each kind in turn, and later blocks can hide views that earlier ones showed. The nested image
 * and file lists get a new adapter on every bind. Click handlers look up the post by its position
 * at click time, and the adapter never adds or removes posts itself.
 */
package com.taltadex.eyenakClient.adapters

import android.app.Activity
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.siyamed.shapeimageview.CircularImageView
import com.github.siyamed.shapeimageview.RoundedImageView
import com.taltadex.eyenak.adapter.ImageListAdapter
import com.taltadex.eyenakClient.Listeners.OnLikeListener
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.activity.PostReplyActivity
import com.taltadex.eyenakClient.are.render.AreTextView
import com.taltadex.eyenakClient.models.Files
import com.taltadex.eyenakClient.models.Post
import com.taltadex.eyenakClient.models.ProjectDetail
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.DateUtils
import com.taltadex.eyenakClient.utils.FileUtils
import com.taltadex.eyenakClient.utils.GetTimeAgo
import com.taltadex.eyenakClient.utils.MyApplication
import com.taltadex.kidzoon.utils.PictureZoomer.PhotoFullPopupWindow
import org.jsoup.Jsoup
import org.jsoup.safety.Whitelist

class PostAdapters(
    private val currActivity: Activity,
    private val arrPost: ArrayList<Post>,
    private val project: ProjectDetail,
    private val listener: OnLikeListener,
) :
    RecyclerView.Adapter<PostAdapters.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<CircularImageView>(R.id.ivImage).setOnClickListener {
                // Positions are read at click time so each handler acts on the row currently
                // shown. A tap while the row has no position (it is being removed or laid out
                // again) does nothing.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val model = arrPost[adapterPosition]
                // Opens the author's profile image full size. The empty last argument sits where
                // the post-image popup passes the file name.
                PhotoFullPopupWindow(
                    currActivity,
                    itemView,
                    Constants.USER_IMAGE_URL + model.profile_image, ""
                )
            }


            itemView.findViewById<ImageView>(R.id.likeButton).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val model = arrPost[adapterPosition]
                // Only reports the tap, with the post and its position; nothing in this adapter
                // changes is_liked or total_likes.
                listener.onLikeClickListener(model, adapterPosition)
            }

            itemView.findViewById<LinearLayout>(R.id.replyButton).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val model = arrPost[adapterPosition]
                // The row position is passed as the last argument, where the notification screen
                // passes 1001.
                PostReplyActivity.open(currActivity, project.id.toInt(), model, null, adapterPosition)
            }

            itemView.findViewById<TextView>(R.id.tvCountLike).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val model = arrPost[adapterPosition]
                // A tap on a zero count does nothing, so the listener only hears about posts that
                // have likes.
                if (model.total_likes > 0) {
                    listener.onLikeCountClickListener(model, adapterPosition)
                }
            }

            itemView.findViewById<RoundedImageView>(R.id.ivPostImage).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val model = arrPost[adapterPosition]
                val appPreferences = AppPreferences.getInstance(MyApplication.getAppContext())
                val userDetail = appPreferences.userDetails
                // The tap checks the extension of actualName, while binding sorts files by
                // mimeType. Only the first file whose extension contains jpeg, jpg or png opens,
                // and the expand animation starts on the image first. If no file matches, the tap
                // does nothing.
                if (model.files.size > 0) {
                    for (filesModel in model.files) {
                        val extentionType = FileUtils.getMimeTypeExt(filesModel.actualName)
                        if (extentionType != null && extentionType.isNotEmpty() && (extentionType.contains("jpeg") || extentionType.contains("jpg") || extentionType.contains("png"))) {
                            val animation = AnimationUtils.loadAnimation(
                                currActivity,
                                R.anim.expand_in
                            )
                            itemView.findViewById<RoundedImageView>(R.id.ivPostImage)
                                .startAnimation(animation)

                            // The folder comes from the signed-in user's stored guest slug, not
                            // from the post. If the user details or guest are null, the path
                            // contains the text null.
                            val imagePath =
                                Constants.IMAGE_PATH_URL + userDetail?.guest?.slug + '/' + filesModel.actualName
                            PhotoFullPopupWindow(
                                currActivity,
                                itemView,
                                imagePath,
                                filesModel.actualName
                            )
                            break
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return arrPost.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return MyViewHolder(inflater.inflate(R.layout.row_post, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = arrPost[position]
        // Read on each bind for the slug used in image paths.
        val appPreferences = AppPreferences.getInstance(currActivity)
        val userDetail = appPreferences.userDetails

        FileUtils.setPicassoImage(
            Constants.USER_IMAGE_URL + model.profile_image, holder.itemView.findViewById(R.id.ivImage),
            R.drawable.ic_user
        )
        holder.itemView.findViewById<TextView>(R.id.tvName).text = model.user_name
        holder.itemView.findViewById<TextView>(R.id.tv_company).text = model.designation
        holder.itemView.findViewById<TextView>(R.id.tvTime).text = GetTimeAgo.getTimeAgo(
            DateUtils.convertDatetimeToTimeStamp(model.created_at),
            currActivity
        )
        val itemView = holder.itemView
        removeImageFromContent(model, itemView)

        holder.itemView.findViewById<TextView>(R.id.tvTotalReply).text =
            model.total_replies.toString()

        holder.itemView.findViewById<TextView>(R.id.tvCountLike).text = model.total_likes.toString()

        // Each closing link tag gets a br after it, so a link ends its line. br is in
        // Whitelist.basic and survives clean, while tags outside that list, such as img, are
        // removed. For example, a link x followed by text y renders as x, then y on the next line.
        val parseBody =
            Jsoup.clean(model.message.replace("</a>", "</a><br>"), Whitelist.basic())

        holder.itemView.findViewById<AreTextView>(R.id.tvMessage)
            .setText(Html.fromHtml(parseBody))
        holder.itemView.findViewById<AreTextView>(R.id.tvMessage).setTextSize(15F)


        if (model.files.size > 0) {

            val imageFileList = ArrayList<Files>()
            val docFileList = ArrayList<Files>()
            val videoFileList = ArrayList<Files>()

            for (filesModel in model.files) {
                // Branch order decides the list, and the image checks come first. Traced cases:
                // image/png goes to images; application/pdf goes to documents; audio/mpeg matches
                // the audio branch before the video branch can match its mpeg, so it goes to
                // documents; video/mpeg and video/mp4 go to videos; any other non-empty type, such
                // as text/plain, goes to documents. Files with a null or empty mimeType go into no
                // list at all.
                when {
                    filesModel.mimeType == null || filesModel.mimeType.isEmpty() -> {
                        continue
                    }

                    filesModel.mimeType.contains("jpeg") || filesModel.mimeType.contains("jpg") || filesModel.mimeType.contains("png") -> {
                        imageFileList.add(filesModel)
                    }

                    filesModel.mimeType.contains("pdf") -> {
                        docFileList.add(filesModel)
                    }

                    filesModel.mimeType.contains("doc") || filesModel.mimeType.contains("docx") -> {
                        docFileList.add(filesModel)
                    }

                    filesModel.mimeType.contains("xls") || filesModel.mimeType.contains("xlsx") -> {
                        docFileList.add(filesModel)
                    }

                    filesModel.mimeType.contains("mp3") || filesModel.mimeType.contains("audio/mpeg") || filesModel.mimeType.contains("mpg") -> {
                        docFileList.add(filesModel)
                    }

                    filesModel.mimeType.contains("mp4") || filesModel.mimeType.contains("mpeg") || filesModel.mimeType.contains(
                        "quicktime"
                    ) -> {
                        videoFileList.add(filesModel)
                    }

                    else -> {
                        docFileList.add(filesModel)
                    }
                }
            }

            // Only the single-video case changes visibility here. The image and document blocks
            // below run later and can hide vvPost again, so with one video and one image the image
            // is shown. Each block hides its views otherwise, so a recycled row shows nothing of
            // the post it showed before.
            if (videoFileList.size == 1) {              //////     show single video view
                holder.itemView.findViewById<RoundedImageView>(R.id.ivPostImage).visibility =
                    View.GONE
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility = View.GONE
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility = View.VISIBLE
            } else {
                // With zero videos, or two or more, vvPost is hidden, so no branch here shows more
                // than one video.
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility = View.GONE
            }


            if (imageFileList.size == 1) {
                val imageModel = imageFileList[0]
                holder.itemView.findViewById<RoundedImageView>(R.id.ivPostImage).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility = View.GONE
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility = View.GONE

                // This path is built the same way as in the tap handler, so the shown image and
                // the popup use the same location.
                val imagePath =
                    Constants.IMAGE_PATH_URL + userDetail?.guest?.slug + '/' + imageModel.actualName
                FileUtils.setPicassoImage(
                    imagePath,
                    holder.itemView.findViewById(R.id.ivPostImage),
                    R.drawable.placeholder_rect
                )

            } else if (imageFileList.size > 1) {        //////     show multiple image in RV
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility = View.VISIBLE
                holder.itemView.findViewById<RoundedImageView>(R.id.ivPostImage).visibility = View.GONE
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility = View.GONE
                // The pool is cleared before and after the new adapter is set, so no image row
                // view from the previous post's adapter is reused for this post. A new
                // horizontally scrolling ImageListAdapter is made on every bind.
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).recycledViewPool.clear()
                val mLayoutManager = LinearLayoutManager(currActivity, LinearLayoutManager.HORIZONTAL, false)
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).layoutManager =
                    mLayoutManager

                val imageListAdapter =
                    ImageListAdapter(currActivity, imageFileList)
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).adapter =
                    imageListAdapter
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).recycledViewPool.clear();
                imageListAdapter.notifyDataSetChanged()
            } else {
                holder.itemView.findViewById<RoundedImageView>(R.id.ivPostImage).visibility = View.GONE
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility = View.GONE
            }

            // Any document hides ivPostImage and vvPost again. So with one image and one PDF only
            // the file list shows, while two or more images stay visible in rvImagePost.
            // FilesAdapter gets a new instance on each bind.
            if (docFileList.size > 0) {
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).visibility = View.VISIBLE

                val mLayoutManager = LinearLayoutManager(currActivity)
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).layoutManager =
                    mLayoutManager

                val filesAdapter =
                    FilesAdapter(currActivity, docFileList, 1)
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).adapter = filesAdapter
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).recycledViewPool.clear();
                filesAdapter.notifyDataSetChanged()
                holder.itemView.findViewById<RoundedImageView>(R.id.ivPostImage).visibility = View.GONE
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility = View.GONE
            } else {
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).visibility = View.GONE
            }

        } else {
            // With no files, every attachment view is hidden.
            holder.itemView.findViewById<RoundedImageView>(R.id.ivPostImage).visibility = View.GONE
            holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility = View.GONE
            holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).visibility = View.GONE
            holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility = View.GONE
        }


        // Only is_liked equal to 1 shows ic_like; any other value shows ic_dislike.
        if (model.is_liked == 1) {
            holder.itemView.findViewById<ImageView>(R.id.likeButton)
                .setImageResource(R.drawable.ic_like)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.likeButton)
                .setImageResource(R.drawable.ic_dislike)
        }

    }

    /**
     * Whitelist.basic has no img tag, so cleaning drops images and any other tag outside that list
     * before the message is rendered. A null message leaves tvMessage as it was.
     */
    private fun removeImageFromContent(model: Post, itemView: View) {      /////// remove <img> from message

        if (model.message != null) {
            val parseBody = Jsoup.clean(model.message, Whitelist.basic())
            itemView.findViewById<AreTextView>(R.id.tvMessage)
                .setText(Html.fromHtml(parseBody))
        }
    }
}
