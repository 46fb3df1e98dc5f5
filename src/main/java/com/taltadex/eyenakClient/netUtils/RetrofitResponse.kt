/*
 * Callback that hands implementers a response as a plain String through onResponse.
 */
package com.taltadex.eyenakClient.netUtils

/**
 *  Response Interface
 */
interface RetrofitResponse {

    fun onResponse(response: String)
}
