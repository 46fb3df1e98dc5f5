// A small stand-in for the droidninja FilePicker library, written for this app, with only the
// members the app calls: a builder that opens FilePickerActivity for documents or photos.
package droidninja.filepicker

import android.app.Activity
import android.content.Intent

/**
 * Picker options; each setter returns the builder. The picked paths come back in
 * onActivityResult under FilePickerConst.KEY_SELECTED_DOCS or KEY_SELECTED_MEDIA.
 */
class FilePickerBuilder {

    private var theme = 0
    private var title: String? = null

    /** One file is picked at a time. */
    fun setMaxCount(maxCount: Int): FilePickerBuilder = this

    fun setActivityTheme(theme: Int): FilePickerBuilder {
        this.theme = theme
        return this
    }

    fun setActivityTitle(title: String): FilePickerBuilder {
        this.title = title
        return this
    }

    /**
     * Lists documents (pdf, doc, docx, xls, xlsx, txt, ppt, pptx) from Downloads and Documents.
     */
    fun pickFile(activity: Activity, requestCode: Int) {
        start(activity, requestCode, FilePickerConst.DOC_PICKER)
    }

    /**
     * Lists photos (jpg, jpeg, png) from Pictures and DCIM.
     */
    fun pickPhoto(activity: Activity, requestCode: Int) {
        start(activity, requestCode, FilePickerConst.MEDIA_PICKER)
    }

    private fun start(activity: Activity, requestCode: Int, type: Int) {
        val intent = Intent(activity, FilePickerActivity::class.java)
        intent.putExtra(FilePickerConst.EXTRA_PICKER_TYPE, type)
        intent.putExtra(FilePickerConst.EXTRA_THEME, theme)
        title?.let { intent.putExtra(FilePickerConst.EXTRA_TITLE, it) }
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        /**
         * A new builder with default options: one file, the activity's own theme and title.
         */
        fun getInstance(): FilePickerBuilder = FilePickerBuilder()
    }
}
