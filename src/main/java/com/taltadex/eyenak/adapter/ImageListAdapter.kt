package com.taltadex.eyenak.adapter

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.github.siyamed.shapeimageview.RoundedImageView
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.models.Files
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.FileUtils
import com.taltadex.kidzoon.utils.PictureZoomer.PhotoFullPopupWindow

/**
 * The images of a post or reply side by side; a tap opens the image full screen. Each URL is
 * IMAGE_PATH_URL + the signed-in guest's slug + "/" + actualName, as in the other adapters.
 */
class ImageListAdapter(private val activity: Activity, private val list: ArrayList<Files>) :
    RecyclerView.Adapter<ImageListAdapter.ImageHolder>() {

    inner class ImageHolder(val imageView: RoundedImageView) : RecyclerView.ViewHolder(imageView) {
        init {
            imageView.setOnClickListener {
                // The position is read at tap time, so a recycled holder opens its current image.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val file = list[position]
                    PhotoFullPopupWindow(activity, imageView, imageUrl(file), file.actualName)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val density = parent.resources.displayMetrics.density
        val imageView = RoundedImageView(parent.context)
        val params = RecyclerView.LayoutParams((160 * density).toInt(), (140 * density).toInt())
        val margin = (4 * density).toInt()
        params.setMargins(margin, margin, margin, margin)
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(imageView)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        FileUtils.setPicassoImage(imageUrl(list[position]), holder.imageView, R.drawable.placeholder_rect)
    }

    private fun imageUrl(file: Files): String {
        val slug = AppPreferences.getInstance(activity).userDetails?.guest?.slug
        return Constants.IMAGE_PATH_URL + slug + "/" + file.actualName
    }
}
