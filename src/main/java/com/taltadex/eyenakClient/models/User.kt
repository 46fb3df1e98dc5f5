package com.taltadex.eyenakClient.models

/**
 * The signed-in guest's profile, and a team user in like lists. profile_image changes when a new
 * photo is uploaded.
 */
data class User(
    val name: String,
    val email: String,
    var profile_image: String
)
