/*
 * Binds a list of posts to row_post rows: author photo, name, designation, relative time, reply
 * and like counts, plain-text message, like icon, and attachments sorted into a single image, a
 * horizontal image strip, a video view and a vertical file list. onBindViewHolder fills each row
 * from arrPost at the given position. MyViewHolder sets its tap handlers once per holder: likes
 * and like-count taps go to the OnLikeListener, the reply button opens the reply screen, and
 * picture taps open a full-screen popup. The adapter and its holders index the same arrPost, so
 * any edit to that list needs a matching notify call on this adapter to keep positions in step.
 */
package com.taltadex.eyenakClient.adapters

import android.app.Activity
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
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.DateUtils
import com.taltadex.eyenakClient.utils.FileUtils
import com.taltadex.eyenakClient.utils.GetTimeAgo
import com.taltadex.eyenakClient.utils.MyApplication
import com.taltadex.kidzoon.utils.PictureZoomer.PhotoFullPopupWindow
import org.jsoup.Jsoup

/**
 * arrPost is the caller's own list held by reference, so edits the caller makes to it show up on
 * the next bind.
 */
class UpdateAdapters(
    private val currActivity: Activity, private val arrPost: ArrayList<Post>, private val listener: OnLikeListener
) : RecyclerView.Adapter<UpdateAdapters.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val rowItem = LayoutInflater.from(parent.context).inflate(R.layout.row_post, parent, false)
        return MyViewHolder(rowItem)
    }

    override fun getItemCount(): Int {
        return arrPost.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = arrPost[position]
        // The logged-in user's details are read on every bind; only the guest slug is used, to
        // build single-image URLs.
        val appPref = AppPreferences.getInstance(MyApplication.appContext)
        val userDetails = appPref.userDetails
        FileUtils.setPicassoImage(Constants.USER_IMAGE_URL + data.profile_image, holder.itemView.findViewById(R.id.ivImage), R.drawable.ic_user)
        holder.itemView.findViewById<TextView>(R.id.tvName).text = data.user_name
        holder.itemView.findViewById<TextView>(R.id.tv_company).text = data.designation
        // created_at goes through DateUtils to a timestamp, which GetTimeAgo turns into the label
        // shown.
        holder.itemView.findViewById<TextView>(R.id.tvTime).text = GetTimeAgo.getTimeAgo(DateUtils.convertDatetimeToTimeStamp(data.created_at), currActivity)
        holder.itemView.findViewById<TextView>(R.id.tvTotalReply).text = data.total_replies.toString()
        holder.itemView.findViewById<TextView>(R.id.tvCountLike).text = data.total_likes.toString()
        // The message may hold HTML markup; Jsoup parses it and text() keeps only the visible
        // text, so <p>Hi <b>all</b></p> shows as Hi all.
        val doc = Jsoup.parse(data.message)
        holder.itemView.findViewById<AreTextView>(R.id.tvMessage).text = doc.text()
        // The text size is set on every bind so a reused row always shows the same size.
        holder.itemView.findViewById<AreTextView>(R.id.tvMessage).textSize = 15f
        if (data.files.size > 0) {
            val arrImage = ArrayList<Files>()
            val arrOthers = ArrayList<Files>()
            val arrVideo = ArrayList<Files>()
            // Sort attachments into images, videos and other files by MIME type
            for (item in data.files) {
                val strType = item.mimeType
                // Entries with a null or empty mimeType go into no list and are not shown. The
                // tests are substring checks and the first match wins. Audio, mp3's "audio/mpeg"
                // included, and anything unmatched go to arrOthers.
                if (!strType.isNullOrEmpty()) {
                    // image/jpeg and image/png land here; video/mp4 fails every earlier test and
                    // reaches the mp4 branch.
                    if (strType.contains("jpeg") || strType.contains("jpg") || strType.contains("png")) {
                        arrImage.add(item)
                    } else if (strType.contains("pdf")) {
                        arrOthers.add(item)
                    } else if (strType.contains("doc") || strType.contains("docx")) {
                        arrOthers.add(item)
                    } else if (strType.contains("xls") || strType.contains("xlsx")) {
                        arrOthers.add(item)
                    } else if (strType.contains("mp3") || strType.contains("audio/mpeg") || strType.contains("mpg")) {
                        arrOthers.add(item)
                    } else if (strType.contains("mp4") || strType.contains("mpeg") || strType.contains("quicktime")) {
                        arrVideo.add(item)
                    } else {
                        arrOthers.add(item)
                    }
                }
            }
            // Only exactly one video switches to vvPost. The image and file branches below run
            // later and can hide it again. Each check hides its views otherwise, so a recycled
            // row shows nothing of the post it showed before.
            if (arrVideo.size == 1) {
                holder.itemView.findViewById<RoundedImageView>(R.id.ivPostImage).visibility = View.GONE
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility = View.GONE
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility = View.GONE
            }
            // One image uses ivPostImage and three images use the rvImagePost strip; zero hides
            // both.
            if (arrImage.size == 1) {
                val image = arrImage[0]
                holder.itemView.findViewById<RoundedImageView>(R.id.ivPostImage).visibility = View.VISIBLE
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility = View.GONE
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility = View.GONE
                // The URL is IMAGE_PATH_URL, the user's guest slug, a slash and the file's
                // actualName; placeholder_rect shows until the load finishes.
                FileUtils.setPicassoImage(Constants.IMAGE_PATH_URL + userDetails?.guest?.slug + "/" + image.actualName, holder.itemView.findViewById(R.id.ivPostImage), R.drawable.placeholder_rect)
            } else if (arrImage.size > 1) {
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility = View.VISIBLE
                holder.itemView.findViewById<RoundedImageView>(R.id.ivPostImage).visibility = View.GONE
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility = View.GONE
                // The pool is cleared before and after the new adapter is set so the strip cannot
                // reuse item views from an adapter a previous post installed.
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).recycledViewPool.clear()
                // A fresh horizontal layout manager and ImageListAdapter are built on every bind
                // of a multi-image post.
                val layoutManager = LinearLayoutManager(currActivity, LinearLayoutManager.HORIZONTAL, false)
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).layoutManager = layoutManager
                val imageListAdapter = ImageListAdapter(currActivity, arrImage)
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).adapter = imageListAdapter
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).recycledViewPool.clear()
                imageListAdapter.notifyDataSetChanged()
            } else {
                holder.itemView.findViewById<RoundedImageView>(R.id.ivPostImage).visibility = View.GONE
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility = View.GONE
            }
            // Files use a vertical list. Any file hides ivPostImage and vvPost but leaves
            // rvImagePost alone, so two images and a PDF show the strip and the file list, while
            // one image and a PDF show only the file list.
            if (arrOthers.size > 0) {
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).visibility = View.VISIBLE
                val layoutManager = LinearLayoutManager(currActivity)
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).layoutManager = layoutManager
                val filesAdapter = FilesAdapter(currActivity, arrOthers, 1)
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).adapter = filesAdapter
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).recycledViewPool.clear()
                filesAdapter.notifyDataSetChanged()
                holder.itemView.findViewById<RoundedImageView>(R.id.ivPostImage).visibility = View.GONE
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility = View.GONE
            } else {
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).visibility = View.GONE
            }
        } else {
            // No attachments: all four attachment views are hidden.
            holder.itemView.findViewById<RoundedImageView>(R.id.ivPostImage).visibility = View.GONE
            holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility = View.GONE
            holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).visibility = View.GONE
            holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility = View.GONE
        }
        // Only is_liked equal to 1 shows ic_like; 0 or any other value shows ic_dislike.
        if (data.is_liked == 1) {
            holder.itemView.findViewById<ImageView>(R.id.likeButton).setImageResource(R.drawable.ic_like)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.likeButton).setImageResource(R.drawable.ic_dislike)
        }
    }

    /**
     * Listeners are attached once per holder. They read adapterPosition at tap time, so they
     * follow whichever post is currently bound. A tap while the row has no position (it is being
     * removed or laid out again) does nothing.
     */
    inner class MyViewHolder constructor(v: View) : RecyclerView.ViewHolder(v) {
        init {
            // The author's photo opens full screen from the same URL the row loads it from.
            itemView.findViewById<CircularImageView>(R.id.ivImage).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val data = arrPost[adapterPosition]
                PhotoFullPopupWindow(currActivity, itemView, Constants.USER_IMAGE_URL + data.profile_image, "")
            }
            itemView.findViewById<ImageView>(R.id.likeButton).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val data = arrPost[adapterPosition]
                // The adapter does not change the like state or the icon itself; it only forwards
                // the post and its current position.
                listener.onLikeClickListener(data, adapterPosition)
            }
            itemView.findViewById<LinearLayout>(R.id.replyButton).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val data = arrPost[adapterPosition]
                // Opens the reply screen for this post, passing its guest_project_id, the post
                // itself and 1001.
                PostReplyActivity.open(currActivity, data.guest_project_id, data, null, 1001)
            }
            itemView.findViewById<TextView>(R.id.tvCountLike).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val data = arrPost[adapterPosition]
                // Taps on a like count of zero do nothing.
                if (data.total_likes > 0) {
                    listener.onLikeCountClickListener(data, adapterPosition)
                }
            }
            itemView.findViewById<RoundedImageView>(R.id.ivPostImage).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val data = arrPost[adapterPosition]
                val appPref = AppPreferences.getInstance(MyApplication.appContext)
                val userDetails = appPref.userDetails
                if (data.files.size > 0) {
                    // Show the first image attachment full screen
                    for (item in data.files) {
                        // Here the type comes from the file name through FileUtils.getMimeTypeExt,
                        // not from item.mimeType as in onBindViewHolder, so the two can classify
                        // the same file differently.
                        val strType = FileUtils.getMimeTypeExt(item.actualName)
                        if (!strType.isNullOrEmpty()) {
                            if (strType.contains("jpeg") || strType.contains("jpg") || strType.contains("png")) {
                                // The expand_in animation plays on the thumbnail as the popup
                                // opens, and break stops the loop after the first matching file.
                                val anim = AnimationUtils.loadAnimation(currActivity, R.anim.expand_in)
                                itemView.findViewById<RoundedImageView>(R.id.ivPostImage).startAnimation(anim)
                                PhotoFullPopupWindow(currActivity, itemView, Constants.IMAGE_PATH_URL + userDetails?.guest?.slug + "/" + item.actualName, item.actualName)
                                break
                            }
                        }
                    }
                }
            }
        }
    }
}
