// A small stand-in for the droidninja FilePicker library, written for this app, with only the
// members the app calls: the result keys and the extras FilePickerActivity reads.
package droidninja.filepicker

/**
 * Keys of the picked paths in the result Intent.
 */
object FilePickerConst {
    const val KEY_SELECTED_DOCS = "SELECTED_DOCS"
    const val KEY_SELECTED_MEDIA = "SELECTED_PHOTOS"

    internal const val EXTRA_PICKER_TYPE = "EXTRA_PICKER_TYPE"
    internal const val EXTRA_THEME = "EXTRA_THEME"
    internal const val EXTRA_TITLE = "EXTRA_TITLE"

    internal const val DOC_PICKER = 1
    internal const val MEDIA_PICKER = 2
}
