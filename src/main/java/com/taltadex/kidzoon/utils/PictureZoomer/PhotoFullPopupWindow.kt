/*
 * Builds the whole viewer in code as a black FrameLayout whose later children draw over earlier
 * ones. The title and close control therefore sit on top of the fitted image. The constructor does
 * everything, so callers keep popupWindow only to dismiss it from outside.
 */
package com.taltadex.kidzoon.utils.PictureZoomer

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide

/**
 * Shows imageUrl full screen on black, with title at the top and a close control, as soon as it
 * is built. The title is hidden when empty.
 */
class PhotoFullPopupWindow(context: Context, anchor: View, imageUrl: String, title: String) {

    val popupWindow: PopupWindow

    init {
        val padding = dp(context, 16)
        val root = FrameLayout(context)
        root.setBackgroundColor(Color.BLACK)

        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        root.addView(
            imageView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )

        val titleView = TextView(context)
        titleView.text = title
        titleView.setTextColor(Color.WHITE)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // The end padding is three times the rest, 48dp against 16dp. This keeps a long title
        // clear of the close control, which shares the top row.
        titleView.setPadding(padding, padding, padding * 3, padding)
        titleView.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        root.addView(
            titleView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.START
            )
        )

        val closeView = TextView(context)
        closeView.text = "✕"
        closeView.contentDescription = "Close"
        closeView.setTextColor(Color.WHITE)
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        closeView.setPadding(padding, padding, padding, padding)
        root.addView(
            closeView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.END
            )
        )

        // The true argument makes the popup focusable, so it takes key input ahead of the activity
        // beneath it.
        popupWindow = PopupWindow(
            root,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true
        )
        // The listener reads popupWindow when tapped, and by then the property is assigned.
        closeView.setOnClickListener { popupWindow.dismiss() }

        // No placeholder or error image is set, so the screen stays black until the image arrives,
        // and stays black if the load fails.
        Glide.with(imageView).load(imageUrl).into(imageView)

        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }

    /**
     * Converts dp to pixels and truncates the result, e.g. 16 at density 2.75 gives 44.
     */
    private fun dp(context: Context, value: Int): Int =
        (value * context.resources.displayMetrics.density).toInt()
}
