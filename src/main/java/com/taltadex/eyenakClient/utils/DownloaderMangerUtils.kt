package com.taltadex.eyenakClient.utils

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * Hands url to Android's DownloadManager as soon as it is built: the file keeps its name from the
 * URL, goes to the public Downloads folder, and a notification shows when it is done.
 */
class DownloaderMangerUtils(activity: Activity, url: String) {

    init {
        val uri = Uri.parse(url)
        val fileName = uri.lastPathSegment?.takeIf { it.isNotEmpty() } ?: "download"
        val request = DownloadManager.Request(uri)
            .setTitle(fileName)
            .setDescription(url)
            .setMimeType(FileUtils.getMimeTypeExt(fileName))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
