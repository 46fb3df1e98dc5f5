/*
 * Renders a list of replies as rows of row_reply, each with an avatar, author name, relative time,
 * like count, message text and attachments. onBindViewHolder reads the reply at the bound position
 * and reduces its HTML message to plain text. It also sorts the reply's files into image, video
 * and other lists and shows or hides four attachment views to match. MyViewHolder attaches two tap
 * handlers once: the like icon hands the reply to onReplylikeListener, and the single-image view
 * opens a full-screen popup. Binding and taps both index arrReply by position, so its contents
 * must change only together with a matching notify call.
 */
package com.taltadex.eyenakClient.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.siyamed.shapeimageview.CircularImageView
import com.github.siyamed.shapeimageview.RoundedImageView
import com.taltadex.eyenak.adapter.ImageListAdapter
import com.taltadex.eyenakClient.Listeners.onReplylikeListener
import com.taltadex.eyenakClient.R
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
 * currActivity supplies the context for preferences, animations, relative-time text and the nested
 * adapters, while row views are inflated from the parent's context.
 */
class ReplyAdapter(private val currActivity: Activity, private val arrReply: List<Post>, private val listener: onReplylikeListener) :
    RecyclerView.Adapter<ReplyAdapter.MyViewHolder>() {
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Listeners are attached once per holder and read adapterPosition at tap time, so a
            // recycled holder reports the row it currently shows. A tap while the list is being laid
            // out again finds no position and does nothing.
            itemView.findViewById<ImageView>(R.id.ivReplyLike).setOnClickListener(View.OnClickListener { view: View? ->
                if (adapterPosition == RecyclerView.NO_POSITION) return@OnClickListener
                val post = arrReply[adapterPosition] // Get reply at position
                // The handler does not change the icon or count itself; the row shows a new like
                // state only after the data behind it changes and the row is bound again.
                listener.onLikeClickListener(post, adapterPosition) // Pass reply and its position to the listener
            })
            
            itemView.findViewById<RoundedImageView>(R.id.ivReplyPostImage).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Open the first image attachment in a full-screen popup
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    val post = arrReply[adapterPosition] // Get reply at position
                    // Image URLs in this adapter are built from the signed-in user's guest slug
                    // held in AppPreferences, not from any field of the reply being shown.
                    val appPreferences = AppPreferences.getInstance(MyApplication.appContext)
                    val userDetails = appPreferences.userDetails
                    if (post.files.size > 0) {
                        for (i in post.files)
                        {
                            val strPath = i.actualName
                            // The type here is derived from the extension of actualName through
                            // FileUtils.getMimeTypeExt, whereas onBindViewHolder sorts attachments
                            // by their mimeType field.
                            val strType = FileUtils.getMimeTypeExt(strPath)
                            if (!strType.isNullOrEmpty() && (strType.contains("jpeg") || strType.contains("jpg") || strType.contains("png"))) {

                                val anim: Animation
                                anim = AnimationUtils.loadAnimation(
                                    currActivity,
                                    R.anim.expand_in
                                )
                                itemView.findViewById<RoundedImageView>(R.id.ivReplyPostImage)
                                    .startAnimation(anim)
                                val strImgPath =
                                    Constants.IMAGE_PATH_URL + userDetails?.guest?.slug + '/' + i.actualName
                                PhotoFullPopupWindow(
                                    currActivity, itemView,
                                    strImgPath, i.actualName
                                )

                                // Stopping at the first match opens a single popup for the first
                                // jpeg, jpg or png file in the reply's list order.
                                break
                            }
                        }
                    }
                }
            })
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_reply, parent, false))
    }

    override fun getItemCount(): Int {
        return arrReply.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {


        // The holder keeps no view references, so every view is looked up by id again on each
        // bind.
        val post = arrReply[position]
        val appPreferences = AppPreferences.getInstance(currActivity)
        val userDetails = appPreferences.userDetails

        // The avatar URL is USER_IMAGE_URL followed directly by the reply's profile_image, with
        // ic_user passed as the fallback drawable.
        FileUtils.setPicassoImage(
            Constants.USER_IMAGE_URL + post.profile_image,
            holder.itemView.findViewById<CircularImageView>(R.id.ivReplyImage),
            R.drawable.ic_user
        )

        holder.itemView.findViewById<TextView>(R.id.tvReplyName).setText(post.guest_name)
        // created_at is first converted to a timestamp by DateUtils, then turned into
        // relative-time text by GetTimeAgo.
        holder.itemView.findViewById<TextView>(R.id.tvReplyTime).setText(
            GetTimeAgo.getTimeAgo(
                DateUtils.convertDatetimeToTimeStamp(post.created_at),
                currActivity
            )
        )
        // The like count is shown as the raw number, with no abbreviation.
        holder.itemView.findViewById<TextView>(R.id.tvReplyTotalLikes).setText(post.total_likes.toString())

        // The regex removes each anchor element together with its link text, matching non-greedily
        // so separate links are removed one by one. For example, "hi <a href='x'>@bob</a> there"
        // becomes "hi  there", and Jsoup's text() then collapses the spaces to "hi there". Because
        // the dot does not match line breaks here, an anchor whose text spans lines is left for
        // Jsoup, which keeps its text.
        val result = post.message.replace("<a[^>]*>(.*?)</a>".toRegex(), "")
        val document = Jsoup.parse(result)
        holder.itemView.findViewById<AreTextView>(R.id.tvReplyMessage)
            .setText(document.text())
        //Set Font Size of HTML Text
        holder.itemView.findViewById<AreTextView>(R.id.tvReplyMessage).textSize = 15f

        // An empty file list skips the sorting and falls to the final else branch, which hides
        // every attachment view.
        if (post.files.size > 0) {

            val listImages = ArrayList<Files>()
            val listFiles = ArrayList<Files>()
            val listVideo = ArrayList<Files>()

            // Each attachment is sorted by substring tests on its mimeType, in this order: images,
            // then documents and audio, then video. Anything unmatched goes to the files list. A
            // null or empty mimeType drops the attachment from every list. For example, mp3 audio
            // ("audio/mpeg") goes to the files list, while "video/mpeg" goes to the video list.
            for (i in post.files) {
                val strType = i.mimeType
                if (!strType.isNullOrEmpty()) {
                    if (strType.contains("jpeg") || strType.contains("jpg") || strType.contains("png")) {
                        listImages.add(i)
                    } else if (strType.contains("pdf") ||
                        strType.contains("doc") || strType.contains("docx") ||
                        strType.contains("xls") || strType.contains("xlsx") ||
                        strType.contains("mp3") || strType.contains("audio/mpeg") || strType.contains("mpg")
                    ) {
                        listFiles.add(i)
                    } else if (strType.contains("mp4") || strType.contains("mpeg") ||
                        strType.contains("quicktime")
                    ) {
                        listVideo.add(i)
                    } else
                        listFiles.add(i)

                }

            }
            // A single video shows the VideoView and hides both image views. The image checks
            // below run after this, so if the reply also has images, their visibility settings
            // override these. Each check hides its views otherwise, so a recycled row shows
            // nothing of the reply it showed before.
            if (listVideo.size == 1) {
                holder.itemView.findViewById<RoundedImageView>(R.id.ivReplyPostImage).visibility =
                    View.GONE
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility =
                    View.GONE
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility =
                    View.VISIBLE
            } else {
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility = View.GONE
            }
            // One image is shown in the rounded view, which is also the view whose tap opens the
            // popup. It is loaded from IMAGE_PATH_URL plus the user's slug, a slash and the file's
            // actualName, with placeholder_rect as the fallback drawable.
            if (listImages.size == 1) {
                val image = listImages[0]
                holder.itemView.findViewById<RoundedImageView>(R.id.ivReplyPostImage).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility =
                    View.GONE
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility =
                    View.GONE
                FileUtils.setPicassoImage(
                    Constants.IMAGE_PATH_URL + userDetails?.guest?.slug + '/' + image.actualName,
                    holder.itemView.findViewById<RoundedImageView>(R.id.ivReplyPostImage),
                    R.drawable.placeholder_rect
                )
            } else if (listImages.size > 1) {
                // Two or more images go to a horizontal strip, and a new ImageListAdapter over
                // this reply's images is created on each bind.
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<RoundedImageView>(R.id.ivReplyPostImage).visibility =
                    View.GONE
                holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility =
                    View.GONE
                // Clearing the pool before and after the adapter is set discards child holders
                // cached from whatever reply this row showed before.
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).recycledViewPool.clear()
                val layoutManager =
                    LinearLayoutManager(currActivity, RecyclerView.HORIZONTAL, false)
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).layoutManager =
                    layoutManager
                val imageAdapter = ImageListAdapter(currActivity, listImages)
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).adapter = imageAdapter
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).recycledViewPool.clear()

                // The adapter was created with its full list just above, so this call only asks
                // the strip to lay out the new contents.
                imageAdapter.notifyDataSetChanged()
            } else {
                holder.itemView.findViewById<RoundedImageView>(R.id.ivReplyPostImage).visibility =
                    View.GONE
                holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility =
                    View.GONE
            }
            // Documents, audio and any unmatched types go to a second horizontal strip backed by a
            // new FilesAdapter on each bind; with no such files the strip is hidden.
            if (listFiles.size>0){
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).visibility =
                    View.VISIBLE
                val layoutManager =
                    LinearLayoutManager(currActivity, RecyclerView.HORIZONTAL, false)
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).layoutManager =
                    layoutManager
                val filesAdapter = FilesAdapter(currActivity, listFiles, 2)
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).adapter = filesAdapter
                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).recycledViewPool.clear()

                filesAdapter.notifyDataSetChanged()
            }
            else{

                holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).visibility =
                    View.GONE
            }


        }

        else {
            // Without attachments, all four attachment views are hidden, so a recycled row keeps
            // none from the reply it showed before.
            holder.itemView.findViewById<RoundedImageView>(R.id.ivReplyPostImage).visibility =
                View.GONE
            holder.itemView.findViewById<RecyclerView>(R.id.rvImagePost).visibility =
                View.GONE
            holder.itemView.findViewById<RecyclerView>(R.id.rvFiles).visibility =
                View.GONE
            holder.itemView.findViewById<VideoView>(R.id.vvPost).visibility =
                View.GONE
        }

        // Only the value 1 counts as liked; 0 or any other value shows ic_dislike.
        if (post.is_liked == 1) {
            holder.itemView.findViewById<ImageView>(R.id.ivReplyLike)
                .setImageResource(R.drawable.ic_like)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivReplyLike)
                .setImageResource(R.drawable.ic_dislike)
        }

    }
}
