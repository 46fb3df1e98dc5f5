/*
 * Immutable record holding a single non-null slug string.
 */
package com.taltadex.eyenakClient.models

data class Guest(
    val slug: String
)
