// A small stand-in for the com.theartofdev.edmodo image cropper library, written for this app,
// with only the members the app calls: a builder that starts CropImageActivity and the result it
// sends back.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.Serializable

object CropImage {

    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204

    internal const val EXTRA_SOURCE = "source"
    internal const val EXTRA_ASPECT_X = "aspect_x"
    internal const val EXTRA_ASPECT_Y = "aspect_y"
    internal const val EXTRA_RESULT = "result"

    fun activity(uri: Uri): ActivityBuilder = ActivityBuilder(uri)

    /**
     * The result CropImageActivity put in data; an empty one when there is none.
     */
    fun getActivityResult(data: Intent?): ActivityResult =
        data?.getSerializableExtra(EXTRA_RESULT) as? ActivityResult ?: ActivityResult(null, null)

    class ActivityBuilder internal constructor(private val uri: Uri) {
        private var aspectX = 0
        private var aspectY = 0

        fun setAspectRatio(x: Int, y: Int): ActivityBuilder {
            aspectX = x
            aspectY = y
            return this
        }

        /** The crop screen draws no guidelines. */
        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder = this

        /** The crop is always the rectangle; an oval is only how the library would show it. */
        fun setCropShape(cropShape: CropImageView.CropShape): ActivityBuilder = this

        fun start(activity: Activity) {
            val intent = Intent(activity, CropImageActivity::class.java)
                .putExtra(EXTRA_SOURCE, uri)
                .putExtra(EXTRA_ASPECT_X, aspectX)
                .putExtra(EXTRA_ASPECT_Y, aspectY)
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    /**
     * The cropped file's uri, or the error. The uri travels as a String inside the Intent.
     */
    class ActivityResult(uri: Uri?, val error: Exception?) : Serializable {
        private val uriString = uri?.toString() ?: ""

        val uri: Uri
            get() = Uri.parse(uriString)
    }
}
