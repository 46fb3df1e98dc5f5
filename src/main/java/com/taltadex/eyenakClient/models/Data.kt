/*
 * Immutable record of an integer id, a name and profile_image.
 */
package com.taltadex.eyenakClient.models

data class Data(
        val id: Int,
        val name: String,
        val profile_image: String)
