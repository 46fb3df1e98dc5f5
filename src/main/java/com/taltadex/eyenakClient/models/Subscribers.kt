/*
 * Holds one subscriber's id, name and profile image as immutable values.
 */
package com.taltadex.eyenakClient.models

data class Subscribers(
    val id: Int,
    val name: String,
    val profile_image: String
)
