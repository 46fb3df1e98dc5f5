/*
 * Generic callback that hands implementers a result of type T through onResponse.
 */
package com.taltadex.eyenakClient.netUtils

interface APIResponse<T> {
    fun onResponse(response: T)
}
