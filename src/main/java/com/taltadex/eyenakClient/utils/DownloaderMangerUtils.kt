package com.taltadex.eyenakClient.utils

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.widget.Toast

/**
 * Hands url to Android's DownloadManager as soon as it is built: the file keeps its name from the
 * URL, goes to the public Downloads folder, and a notification shows when it is done.
 */
class DownloaderMangerUtils(activity: Activity, url: String) {

    init {
        val uri = Uri.parse(url)
        val fileName = uri.lastPathSegment?.takeIf { it.isNotEmpty() } ?: "download"
        try {
            val request = DownloadManager.Request(uri)
                .setTitle(fileName)
                .setDescription(url)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            FileUtils.getMimeTypeExt(fileName)?.let { request.setMimeType(it) }

            val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            manager.enqueue(request)
            Toast.makeText(activity, "Downloading $fileName", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // No usable Downloads folder or download service: tell the user instead of crashing.
            Log.e("DownloaderMangerUtils", "Cannot download $url", e)
            Toast.makeText(activity, "Download failed: $fileName", Toast.LENGTH_SHORT).show()
        }
    }
}
