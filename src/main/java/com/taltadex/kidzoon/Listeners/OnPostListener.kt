/*
 * Callback interface through which an implementer receives a list of Post objects.
 */
package com.taltadex.kidzoon.Listeners

import com.taltadex.eyenakClient.models.Post

interface OnPostListener {
    fun onGetAllPost(list:List<Post>)
}
