/*
 * Carries one reply message with its author details, like state and attached files.
 */
package com.taltadex.eyenakClient.models

import java.util.ArrayList

/**
 * Several fields are typed Any, so their shape is not fixed here; created_at, total_likes and
 * is_liked are var so they can be updated in place.
 */
data class Reply(var created_at: String,
                 val created_by_guest: String,
                 val created_by_user: Any,
                 val designation: Any,
                 val guest_name: String,
                 val guest_profile_image: String,
                 val id: Int,
                 val liked_guests: Any,
                 val liked_users: Any,
                 val message: String,
                 val profile_image: Any,
                 var total_likes: Int,
                 val total_replies: String,
                 val user_name: Any,
                 val files: ArrayList<Files>,
                 var is_liked: Int)
