/*
 * Groups two lists: Subscribers entries under guests and User entries under users.
 */
package com.taltadex.eyenakClient.models

data class LikeData(
        val guests: List<Subscribers>,
        val users: List<User>
) {
}
