/*
 * Describes one post with its likes, reply count, files and an optional nested reply, as a
 * Serializable data class.
 */
package com.taltadex.eyenakClient.models

import java.io.Serializable

data class Post(
    var created_at: String,
    val created_by_guest: String,
    val created_by_user: String,
    var designation: String,
    var guest_name: String,
    val guest_profile_image: String,
    var id: Int?,
    val liked_guests: String,
    val liked_users: String,
    var message: String,
    val profile_image: String,
    var total_likes: Int,
    var total_replies: Int,
    var user_name: String,
    var files: ArrayList<Files>,
    var is_liked:Int,
    var guest_project_id:Int,
    var reply: Post?,
    var local_id: String
) : Serializable
