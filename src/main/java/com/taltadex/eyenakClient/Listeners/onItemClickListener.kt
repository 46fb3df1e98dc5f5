/*
 * Callbacks from the files list for viewing or downloading an image and for playing or downloading
 * audio. Each passes the item, its FilesAdapter.MyViewHolder row and its position.
 */
package com.taltadex.eyenakClient.Listeners

import com.taltadex.eyenakClient.adapters.FilesAdapter
import com.taltadex.eyenakClient.models.Files

interface onItemClickListener {
    fun onImageClickListener(item: Files, holder: FilesAdapter.MyViewHolder, pos: Int)
    fun onImageDownloadClickListener(item: Files, holder: FilesAdapter.MyViewHolder, pos: Int)
    fun onAoudioPlayClickListener(item: Files, holder: FilesAdapter.MyViewHolder, pos: Int)
    fun onAudioDownloadClickListener(item: Files, holder: FilesAdapter.MyViewHolder, pos: Int)
}
