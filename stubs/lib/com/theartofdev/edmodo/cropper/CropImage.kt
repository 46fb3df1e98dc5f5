// A small stand-in for the com.theartofdev.edmodo image cropper library, written for this app,
// with only the members the app calls: a builder that starts CropImageActivity and the result it
// sends back.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.Serializable

/**
 * Starts the crop screen and reads its answer.
 */
object CropImage {

    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204

    internal const val EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE"
    internal const val EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X"
    internal const val EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y"
    internal const val EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES"
    internal const val EXTRA_CROP_SHAPE = "CROP_IMAGE_EXTRA_CROP_SHAPE"
    internal const val EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT"

    /**
     * A builder for cropping the image at uri.
     */
    fun activity(uri: Uri): ActivityBuilder = ActivityBuilder(uri)

    /**
     * The result CropImageActivity put in data; an empty result (no uri, no error) when data
     * holds none.
     */
    fun getActivityResult(data: Intent?): ActivityResult {
        @Suppress("DEPRECATION")
        val result = data?.getSerializableExtra(EXTRA_RESULT) as? ActivityResult
        return result ?: ActivityResult(null, null)
    }

    /**
     * Crop options; each setter returns the builder. Without setAspectRatio the whole image is
     * kept.
     */
    class ActivityBuilder internal constructor(private val uri: Uri) {
        private var aspectX = 0
        private var aspectY = 0
        private var guidelines = CropImageView.Guidelines.ON_TOUCH
        private var cropShape = CropImageView.CropShape.RECTANGLE

        fun setAspectRatio(x: Int, y: Int): ActivityBuilder {
            require(x > 0 && y > 0) { "Aspect ratio values must be positive" }
            aspectX = x
            aspectY = y
            return this
        }

        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder {
            this.guidelines = guidelines
            return this
        }

        fun setCropShape(cropShape: CropImageView.CropShape): ActivityBuilder {
            this.cropShape = cropShape
            return this
        }

        internal fun getIntent(context: Context): Intent {
            val intent = Intent(context, CropImageActivity::class.java)
            intent.putExtra(EXTRA_SOURCE, uri)
            intent.putExtra(EXTRA_ASPECT_X, aspectX)
            intent.putExtra(EXTRA_ASPECT_Y, aspectY)
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name)
            intent.putExtra(EXTRA_CROP_SHAPE, cropShape.name)
            return intent
        }

        /**
         * Opens CropImageActivity; activity gets the answer in onActivityResult under
         * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
         */
        fun start(activity: Activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    /**
     * What the crop screen answers: the cropped file's uri on success, the error on failure. The
     * uri is kept as a String so the result can travel in an Intent; uri is Uri.EMPTY when
     * there is none.
     */
    class ActivityResult(uri: Uri?, val error: Exception?) : Serializable {

        private val uriString: String? = uri?.toString()

        val uri: Uri
            get() = if (uriString == null) Uri.EMPTY else Uri.parse(uriString)

        companion object {
            private const val serialVersionUID = 1L
        }
    }
}
