/*
 * Lists file records in a RecyclerView as either team rows (profile image, display name and file
 * image) or portfolio rows (file image only), chosen by the type given to the constructor. Binding
 * and taps both read the stored user details from AppPreferences each time and build the file URL
 * from the guest's slug and the file's actualName, so a change to the stored user shows up on the
 * next bind or tap. A tap picks its action by substring tests on mimeType: images go to
 * PhotoFullPopupWindow, and pdf, doc and xls types go to DownloaderMangerUtils.
 */
package com.taltadex.eyenakClient.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.models.Files
import com.taltadex.eyenakClient.models.LoginApiResponse
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.DownloaderMangerUtils
import com.taltadex.eyenakClient.utils.FileUtils
import com.taltadex.eyenakClient.utils.MyApplication
import com.taltadex.kidzoon.utils.PictureZoomer.PhotoFullPopupWindow

import kotlinx.android.synthetic.main.row_files.view.*

import java.util.ArrayList

/**
 * The adapter keeps the caller's list and reads it by index on every bind and tap, so the caller
 * must call the notify methods after changing it. Any type other than 1 or 2 binds nothing, so
 * such rows keep whatever the inflated or recycled view already shows.
 */
class FilesAdapter(private val currActivity: Activity, private val arrFiles: ArrayList<Files>, private val type: Int) : RecyclerView.Adapter<FilesAdapter.MyViewHolder>() {

    // 1 for team
    // 2 for portfolio

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The row is read from adapterPosition when the click happens, so it matches the
            // item's current position rather than the one it was bound at. A tap while the row has
            // no position (the list is being laid out again) does nothing.
            itemView.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val objFile = arrFiles[adapterPosition]
                // Read again on each tap rather than kept from bind time, so the URL uses whatever
                // user is stored at the moment of the tap.
                val userDetails: LoginApiResponse? = AppPreferences.getInstance(currActivity).getUserDetails()
                // Like bind, a tap does nothing without stored user details with a guest. The URL
                // is IMAGE_PATH_URL + guest slug + "/" + actualName.
                if (userDetails?.guest == null) return@setOnClickListener
                val url = "" + Constants.IMAGE_PATH_URL + userDetails.guest.slug + "/" + objFile.actualName

                // The tests run in order, the first match wins, and contains is case-sensitive.
                // For example, "image/png" opens the popup, "application/pdf" goes to the download
                // helper, and "IMAGE/PNG" matches none of the tests.
                if (objFile.mimeType.contains("jpeg") ||
                        objFile.mimeType.contains("jpg") ||
                        objFile.mimeType.contains("png")) {
                    // The popup object is not kept; it receives the activity, the tapped row view,
                    // the URL and the file name.
                    PhotoFullPopupWindow(currActivity, itemView, url, objFile.actualName.toString())
                } else if (objFile.mimeType.contains("pdf")) {
                    // The pdf, doc and xls branches all make this same call with the same URL; the
                    // helper instance is not kept.
                    DownloaderMangerUtils(currActivity, url)
                } else if (objFile.mimeType.contains("doc") || objFile.mimeType.contains("docx")) {
                    DownloaderMangerUtils(currActivity, url)
                } else if (objFile.mimeType.contains("xls") || objFile.mimeType.contains("xlsx")) {
                    DownloaderMangerUtils(currActivity, url)
                } else if (objFile.mimeType.contains("mp3") || objFile.mimeType.contains("mpg")) {

                } else if (objFile.mimeType.contains("mp4") || objFile.mimeType.contains("mpeg")) {

                } else if (objFile.mimeType.contains("quicktime")) {

                }
            }

        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself; passing parent still gives
     * the inflated row its layout params from that parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val holder = LayoutInflater.from(parent.context).inflate(R.layout.row_files, parent, false)
        return MyViewHolder(holder)
    }

    /**
     * onBindViewHolder and the click handler index arrFiles directly, so this count must match the
     * list the RecyclerView was last told about.
     */
    override fun getItemCount(): Int = arrFiles.size

    /**
     * Team rows (type 1) fill the profile image, the name and the file image; portfolio rows (type
     * 2) hide the name and profile image and fill only the file image.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val objFile = arrFiles[position]
        val userDetails: LoginApiResponse? = AppPreferences.getInstance(currActivity).getUserDetails()

        when (type) {
            1 -> {
                // Team Members
                val userimage = Constants.USER_IMAGE_URL + objFile.profileImage
                FileUtils.setPicassoImage(userimage, holder.itemView.ivUserProfile, R.drawable.ic_user_file_image)

                // displayName is set on every team bind, so a reused row never shows the previous
                // file's name.
                holder.itemView.tvFile_Name.text = objFile.displayName
                // The file image is loaded only when a guest is stored and mimeType is non-empty.
                // Otherwise ivFileImage shows the placeholder, not the image of the row's last item.
                if (userDetails?.guest != null && objFile.mimeType.isNotEmpty()) {
                    // For example, slug "acme" and actualName "report.pdf" give IMAGE_PATH_URL +
                    // "acme/report.pdf".
                    val url = "" + Constants.IMAGE_PATH_URL + userDetails.guest.slug + "/" + objFile.actualName

                    // Every branch loads the same URL with the same placeholder, so the mime
                    // type does not change what is shown here.
                    if (objFile.mimeType.contains("jpeg") ||
                            objFile.mimeType.contains("jpg") ||
                            objFile.mimeType.contains("png")) {
                        // Glide is bound to the application context, so this request is not paused
                        // or cleared with the activity's lifecycle; calling into() on the same
                        // view cancels any earlier request for it.
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else if (objFile.mimeType.contains("pdf")) {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else if (objFile.mimeType.contains("doc") || objFile.mimeType.contains("docx")) {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else if (objFile.mimeType.contains("xls") || objFile.mimeType.contains("xlsx")) {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else if (objFile.mimeType.contains("mp3") || objFile.mimeType.contains("mpg")) {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else if (objFile.mimeType.contains("mp4") || objFile.mimeType.contains("mpeg")) {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else if (objFile.mimeType.contains("quicktime")) {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else {
                        // Any mimeType that matches none of the tests above, such as "text/plain",
                        // still gets the same load.
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    }
                } else {
                    // With no URL, only the placeholder drawable itself is loaded, with no
                    // separate placeholder set.
                    Glide.with(MyApplication.appContext)
                            .load(R.drawable.placeholder_rect)
                            .into(holder.itemView.ivFileImage)
                }
            }

            2 -> {
                // Portfolio
                holder.itemView.tvFile_Name.visibility = View.GONE
                holder.itemView.ivUserProfile.visibility = View.GONE
                // Same rule as for team rows: no guest or an empty mimeType shows the placeholder.
                if (userDetails?.guest != null && objFile.mimeType.isNotEmpty()) {
                    val url = "" + Constants.IMAGE_PATH_URL + userDetails.guest.slug + "/" + objFile.actualName

                    // As in the team branch, every mimeType branch here makes the same Glide load.
                    if (objFile.mimeType.contains("jpeg") ||
                            objFile.mimeType.contains("jpg") ||
                            objFile.mimeType.contains("png")) {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else if (objFile.mimeType.contains("pdf")) {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else if (objFile.mimeType.contains("doc") || objFile.mimeType.contains("docx")) {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else if (objFile.mimeType.contains("xls") || objFile.mimeType.contains("xlsx")) {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else if (objFile.mimeType.contains("mp3") || objFile.mimeType.contains("mpg")) {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else if (objFile.mimeType.contains("mp4") || objFile.mimeType.contains("mpeg")) {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else if (objFile.mimeType.contains("quicktime")) {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    } else {
                        Glide.with(MyApplication.appContext)
                                .load(url)
                                .placeholder(R.drawable.placeholder_rect)
                                .into(holder.itemView.ivFileImage)
                    }
                } else {
                    Glide.with(MyApplication.appContext)
                            .load(R.drawable.placeholder_rect)
                            .into(holder.itemView.ivFileImage)
                }
            }
        }
    }

}
