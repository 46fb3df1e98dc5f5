/*
 * Callbacks for tapping a post's like button or its like count.
 */
package com.taltadex.eyenakClient.Listeners

import com.taltadex.eyenakClient.models.Post

interface OnLikeListener {
    fun onLikeClickListener(post: Post, pos: Int)
    fun onLikeCountClickListener(post: Post, pos: Int)

}
