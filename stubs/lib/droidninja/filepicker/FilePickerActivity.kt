// A small stand-in for the droidninja FilePicker library, written for this app, with only the
// members the app calls: a screen that lists real files from the public folders to pick from.
package droidninja.filepicker

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.File

/**
 * Lists documents from Downloads and Documents, or photos from Pictures and DCIM, sorted by name;
 * a tap finishes with RESULT_OK and that file's absolute path.
 */
class FilePickerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val themeId = intent.getIntExtra(FilePickerConst.EXTRA_THEME, 0)
        if (themeId != 0) setTheme(themeId)
        super.onCreate(savedInstanceState)

        val photos = intent.getIntExtra(FilePickerConst.EXTRA_PICKER_TYPE, FilePickerConst.DOC_PICKER) == FilePickerConst.MEDIA_PICKER
        val files = if (photos) {
            findFiles(listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM), setOf("jpg", "jpeg", "png"))
        } else {
            findFiles(listOf(Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DOCUMENTS),
                setOf("pdf", "doc", "docx", "xls", "xlsx", "txt", "ppt", "pptx"))
        }

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val titleView = TextView(this)
        titleView.text = intent.getStringExtra(FilePickerConst.EXTRA_TITLE)
        root.addView(titleView)
        val listView = ListView(this)
        listView.id = android.R.id.list
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, files.map { it.name })
        listView.setOnItemClickListener { _, _, position, _ ->
            val key = if (photos) FilePickerConst.KEY_SELECTED_MEDIA else FilePickerConst.KEY_SELECTED_DOCS
            setResult(RESULT_OK, Intent().putStringArrayListExtra(key, arrayListOf(files[position].absolutePath)))
            finish()
        }
        root.addView(listView)
        setContentView(root)
    }

    /**
     * The files under the given public folders whose extension is one of extensions.
     */
    private fun findFiles(folders: List<String>, extensions: Set<String>): List<File> =
        folders.flatMap { Environment.getExternalStoragePublicDirectory(it).walkTopDown().toList() }
            .filter { it.isFile && it.extension.lowercase() in extensions }
            .sortedBy { it.name.lowercase() }
}
