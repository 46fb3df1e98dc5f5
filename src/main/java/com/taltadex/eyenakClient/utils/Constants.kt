package com.taltadex.eyenakClient.utils

object Constants {
    /**
     * The server's root URL, a setting: the system property "eyenak.server", else port 8080 of
     * this machine. The API and the image folders hang below it.
     */
    val SERVER_URL: String
        get() = System.getProperty("eyenak.server") ?: "http://127.0.0.1:8080/"
    val BASE_URL: String
        get() = SERVER_URL + "api/"
    val USER_IMAGE_URL: String
        get() = SERVER_URL + "uploads/users/"
    val IMAGE_PATH_URL: String
        get() = SERVER_URL + "uploads/guests/"

    const val KEY_TOKEN = "token"
    const val KEY_FCM_TOKEN = "fcm_token"
    const val KEY_PREF_USER_LANGUAGE = "user_language"
    const val BROADCAST_ACTION_BLACKLISTED = "com.taltadex.eyenakClient.BLACKLISTED"
}
