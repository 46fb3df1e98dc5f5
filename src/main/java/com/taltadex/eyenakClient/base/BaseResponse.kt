/*
 * Gson envelope holding the payload under data, plus a message string.
 */
package com.taltadex.eyenakClient.base

import com.google.gson.annotations.SerializedName

data class BaseResponse<T>(@SerializedName("data") val data: T,
                           @SerializedName("message") val message: String)
