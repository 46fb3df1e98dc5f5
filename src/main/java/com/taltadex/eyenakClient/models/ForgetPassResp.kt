/*
 * Immutable pair of a hash_token string and an integer id.
 */
package com.taltadex.eyenakClient.models

data class ForgetPassResp(
        val hash_token: String,
        val id: Int
)
