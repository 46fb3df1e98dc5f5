/*
 * Generic serializable page of results: current_page, last_page, from, to, per_page and total
 * describe position, while data, which may be null, holds items of type T.
 */
package com.taltadex.eyenakClient.models

import java.io.Serializable
import java.util.ArrayList

data class ListData<T>(
        val current_page: Int,
        val data: ArrayList<T>?,
        val first_page_url: String,
        val from: Int,
        val last_page: Int,
        val last_page_url: String,
        val next_page_url: Any,
        val path: String,
        val per_page: Int,
        val prev_page_url: Any,
        val to: Int,
        val total: Int): Serializable
