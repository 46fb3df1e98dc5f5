/*
 * Lists attached files as rows, each with an icon picked from the file's mime type and a close
 * button. The adapter holds the list object it was given, so removing a row in the view holder
 * also removes it from the caller's list. For a non-empty mime type, onBindViewHolder builds one
 * server URL from the image base path, the guest slug in the stored user details and the file's
 * actualName. It passes that URL to FileUtils with a drawable chosen by the first mime-type test
 * that matches.
 */
package com.taltadex.eyenakClient.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.github.siyamed.shapeimageview.RoundedImageView
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.models.UploadFile
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.FileUtils

class AttachmentFileAdapter(
    private var currActivity: Activity,
    private var arrFiles: ArrayList<UploadFile>
) :
    RecyclerView.Adapter<AttachmentFileAdapter.MyViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.row_attachment_file,
            parent,
            false
        )
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arrFiles.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val file = arrFiles[position]
        // User details are read from preferences on each bind; if they or their guest are null,
        // string concatenation puts the text null into the path.
        val userDetails = AppPreferences.getInstance(currActivity).userDetails
        // An empty mimeType shows the placeholder, so a recycled row does not keep the image from
        // its previous item.
        if (file.mimeType.isNotEmpty()) {
            val path =
                Constants.IMAGE_PATH_URL + userDetails?.guest?.slug + "/" + file.actualName
            // The tests are substring checks taken in order, and the first match wins; for
            // example, image/jpeg matches here and gets the jpg drawable.
            if (file.mimeType.contains("jpeg") || file.mimeType.contains("jpg") || file.mimeType.contains(
                    "png"
                )
            ) {
                FileUtils.setPicassoImage(
                    path,
                    holder.itemView.findViewById<RoundedImageView>(R.id.ivAttachment), R.drawable.jpg
                )
            } else if (file.mimeType.contains("pdf")) {
                FileUtils.setPicassoImage(
                    path,
                    holder.itemView.findViewById<RoundedImageView>(R.id.ivAttachment), R.drawable.pdf
                )
            } else if (file.mimeType.contains("doc") || file.mimeType.contains("docx")) {
                // An Excel type such as
                // application/vnd.openxmlformats-officedocument.spreadsheetml.sheet contains doc
                // inside officedocument, so it lands in the doc branch; this inner check sends it
                // to the xls drawable instead.
                if (file.mimeType.contains("spreadsheetml.sheet")) {
                    FileUtils.setPicassoImage(
                        path,
                        holder.itemView.findViewById<RoundedImageView>(R.id.ivAttachment), R.drawable.xls
                    )
                } else {
                    FileUtils.setPicassoImage(
                        path,
                        holder.itemView.findViewById<RoundedImageView>(R.id.ivAttachment), R.drawable.docs
                    )
                }
            } else if (file.mimeType.contains("xls") || file.mimeType.contains("spreadsheetml.sheet") ||
                file.mimeType.contains(
                    "xlsx"
                )
            ) {
                FileUtils.setPicassoImage(
                    path,
                    holder.itemView.findViewById<RoundedImageView>(R.id.ivAttachment), R.drawable.xls
                )
            } else if (file.mimeType.contains("mp3") || file.mimeType.contains("audio/mpeg")) {
                // Only audio/mpeg is caught here, so video/mpeg skips this branch and the mpg and
                // mp4 tests, then reaches the mpeg test further down, which uses the mpg drawable.
                FileUtils.setPicassoImage(
                    path,
                    holder.itemView.findViewById<RoundedImageView>(R.id.ivAttachment), R.drawable.mp3
                )
            } else if (file.mimeType.contains("mpg")) {
                FileUtils.setPicassoImage(
                    path,
                    holder.itemView.findViewById<RoundedImageView>(R.id.ivAttachment), R.drawable.mpg
                )
            } else if (file.mimeType.contains("mp4")) {
                FileUtils.setPicassoImage(
                    path,
                    holder.itemView.findViewById<RoundedImageView>(R.id.ivAttachment), R.drawable.mp4
                )
            } else if (file.mimeType.contains("mpeg") || file.mimeType.contains("quicktime")) {
                FileUtils.setPicassoImage(
                    path,
                    holder.itemView.findViewById<RoundedImageView>(R.id.ivAttachment), R.drawable.mpg
                )
            } else if (file.mimeType.contains("txt")) {
                FileUtils.setPicassoImage(
                    path,
                    holder.itemView.findViewById<RoundedImageView>(R.id.ivAttachment), R.drawable.txt
                )
            } else {
                // Any other non-empty type still sends the URL, with the rectangular placeholder
                // drawable.
                FileUtils.setPicassoImage(
                    path,
                    holder.itemView.findViewById<RoundedImageView>(R.id.ivAttachment),
                    R.drawable.placeholder_rect
                )
            }
        } else {
            // Glide loads the placeholder straight from resources, without a URL.
            Glide.with(currActivity).load(R.drawable.placeholder_rect)
                .into(holder.itemView.findViewById<RoundedImageView>(R.id.ivAttachment))
        }
    }


    /**
     * Listeners are set once when the holder is created, not on each bind, so the click handler
     * finds its row through adapterPosition.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                // The position is read at click time, so earlier removals are already reflected. A
                // second tap before the list is laid out again has no position and does nothing.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val file = arrFiles[adapterPosition]
                // The element is removed from the shared list before the adapter is notified, so
                // getItemCount reports the new size.
                arrFiles.remove(file)
                // notifyDataSetChanged rebinds every visible row rather than animating the single
                // removal.
                notifyDataSetChanged()
            }
        }
    }

}
