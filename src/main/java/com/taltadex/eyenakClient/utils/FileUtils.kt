package com.taltadex.eyenakClient.utils

import android.content.ContentResolver
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.util.Locale

/**
 * Image loading and MIME type helpers shared by the screens and adapters.
 */
object FileUtils {

    /**
     * Types for the extensions the app shows or uploads, used when MimeTypeMap has no answer
     * (as under Robolectric).
     */
    private val knownTypes = mapOf(
        "png" to "image/png",
        "jpg" to "image/jpeg",
        "jpeg" to "image/jpeg",
        "gif" to "image/gif",
        "pdf" to "application/pdf",
        "doc" to "application/msword",
        "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "xls" to "application/vnd.ms-excel",
        "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "ppt" to "application/vnd.ms-powerpoint",
        "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "txt" to "text/plain",
        "mp3" to "audio/mpeg",
        "mp4" to "video/mp4"
    )

    /**
     * Loads url into imageView with Glide; placeholder is shown while loading and when the load
     * fails.
     */
    fun setPicassoImage(url: String, imageView: ImageView, placeholder: Int) {
        Glide.with(imageView)
            .load(url)
            .placeholder(placeholder)
            .error(placeholder)
            .into(imageView)
    }

    /**
     * MIME type of a file or content Uri. A content Uri is asked of the ContentResolver first;
     * otherwise, or when it has no answer, the type comes from the extension of the last path
     * segment. Null when neither is known.
     */
    fun getMimeType(uri: Uri): String? {
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            val type = MyApplication.getAppContext().contentResolver.getType(uri)
            if (!type.isNullOrEmpty()) return type
        }
        return getMimeTypeExt(uri.lastPathSegment ?: uri.toString())
    }

    /**
     * MIME type from the extension of a file name or path, e.g. "a.png" gives "image/png". Null
     * for a name without a known extension.
     */
    fun getMimeTypeExt(path: String): String? {
        val extension = path.substringAfterLast('/').substringAfterLast('.', "").lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: knownTypes[extension]
    }
}
