/*
 * Login result bundling token, expiry values, Guest and User; userTokenExpireTime may be null.
 */
package com.taltadex.eyenakClient.models

data class LoginApiResponse(
    var expires_in:Long,
    var expires_unit: String,
    val guest: Guest,
    var token: String,
    val token_type: String,
    var tokenRefreshtime: Long,
    var userTokenExpireTime: Long? = null,
    val user: User) {
}
