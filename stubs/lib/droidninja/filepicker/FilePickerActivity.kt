// A small stand-in for the droidninja FilePicker library, written for this app, with only the
// members the app calls: a screen that lists real files from the public folders to pick from.
package droidninja.filepicker

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.util.Locale

/**
 * Lists documents from Downloads and Documents, or photos from Pictures and DCIM, searched
 * recursively and sorted by name. Each tap picks a file; once maxCount files are picked the
 * screen finishes with RESULT_OK and their absolute paths.
 */
class FilePickerActivity : AppCompatActivity() {

    private var files: List<File> = emptyList()
    private val picked = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        val themeId = intent.getIntExtra(FilePickerConst.EXTRA_THEME, 0)
        if (themeId != 0) setTheme(themeId)
        super.onCreate(savedInstanceState)

        val pickerType = intent.getIntExtra(FilePickerConst.EXTRA_PICKER_TYPE, FilePickerConst.DOC_PICKER)
        val screenTitle = intent.getStringExtra(FilePickerConst.EXTRA_TITLE)
        if (screenTitle != null) title = screenTitle

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val padding = (16 * resources.displayMetrics.density).toInt()

        // Without an action bar the title is shown as the first line of the screen.
        if (screenTitle != null && supportActionBar == null) {
            val titleView = TextView(this)
            titleView.text = screenTitle
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            titleView.setPadding(padding, padding, padding, padding)
            root.addView(titleView, matchWidth())
        }

        val listView = ListView(this)
        listView.id = android.R.id.list
        root.addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        val emptyView = TextView(this)
        emptyView.id = android.R.id.empty
        emptyView.text = "No files found"
        emptyView.gravity = Gravity.CENTER
        emptyView.setPadding(padding, padding, padding, padding)
        emptyView.visibility = View.GONE
        root.addView(emptyView, matchWidth())
        listView.emptyView = emptyView

        setContentView(root)

        val key = if (pickerType == FilePickerConst.MEDIA_PICKER) {
            FilePickerConst.KEY_SELECTED_MEDIA
        } else {
            FilePickerConst.KEY_SELECTED_DOCS
        }
        files = if (pickerType == FilePickerConst.MEDIA_PICKER) {
            findFiles(listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM), PHOTO_EXTENSIONS)
        } else {
            findFiles(listOf(Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DOCUMENTS), DOC_EXTENSIONS)
        }
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, files.map { it.name })

        val maxCount = intent.getIntExtra(FilePickerConst.EXTRA_MAX_COUNT, 1).coerceAtLeast(1)
        listView.setOnItemClickListener { _, _, position, _ ->
            val path = files[position].absolutePath
            if (!picked.contains(path)) picked.add(path)
            if (picked.size >= maxCount) {
                val data = Intent()
                data.putStringArrayListExtra(key, ArrayList(picked))
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * Files under the given public folders whose extension is one of extensions.
     */
    private fun findFiles(folders: List<String>, extensions: Set<String>): List<File> {
        @Suppress("DEPRECATION")
        return folders
            .mapNotNull { Environment.getExternalStoragePublicDirectory(it) }
            .flatMap { folder ->
                folder.walkTopDown()
                    .filter { it.isFile && it.extension.lowercase(Locale.ROOT) in extensions }
                    .toList()
            }
            .distinctBy { it.absolutePath }
            .sortedWith(compareBy({ it.name.lowercase(Locale.ROOT) }, { it.absolutePath }))
    }

    private fun matchWidth() =
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    companion object {
        private val DOC_EXTENSIONS = setOf("pdf", "doc", "docx", "xls", "xlsx", "txt", "ppt", "pptx")
        private val PHOTO_EXTENSIONS = setOf("jpg", "jpeg", "png")
    }
}
