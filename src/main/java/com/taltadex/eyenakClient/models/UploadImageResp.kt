/*
 * Wraps a single profile_image string as the whole response body.
 */
package com.taltadex.eyenakClient.models

data class UploadImageResp(
    val profile_image: String,
)
