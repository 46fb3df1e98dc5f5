/*
 * Single like callback that takes a post and its list position.
 */
package com.taltadex.eyenakClient.Listeners

import com.taltadex.eyenakClient.models.Post

interface onReplylikeListener {
    fun onLikeClickListener(post: Post, pos: Int)
}
