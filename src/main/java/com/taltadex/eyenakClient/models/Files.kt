/*
 * Model for a file record whose annotated properties map to snake_case JSON keys through Gson.
 * Properties typed Any? take whatever JSON value type arrives for that key. Two unannotated
 * properties keep a java.io.File and an OkHttp multipart part beside the mapped data.
 */
package com.taltadex.eyenakClient.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.File
import java.io.Serializable
import okhttp3.MultipartBody

class Files : Serializable {

    @SerializedName("user_id")
    @Expose
    var userId: Any? = null

    @SerializedName("guest_id")
    @Expose
    var guestId: String? = null

    @SerializedName("user_name")
    @Expose
    var userName: Any? = null

    @SerializedName("guest_name")
    @Expose
    var guestName: String? = null

    @SerializedName("profile_image")
    @Expose
    var profileImage: Any? = null

    @SerializedName("guest_profile_image")
    @Expose
    var guestProfileImage: String? = null

    @SerializedName("actual_name")
    @Expose
    var actualName: String = ""

    @SerializedName("thumb_name")
    @Expose
    var thumbName: String? = null

    @SerializedName("mime_type")
    @Expose
    var mimeType: String = ""

    @SerializedName("guest_project_id")
    @Expose
    var guestProjectId: String? = null

    @SerializedName("guest_project_post_id")
    @Expose
    var guestProjectPostId: String? = null

    @SerializedName("display_name")
    @Expose
    var displayName: String? = null

    var file: File? = null
    var part: MultipartBody.Part? = null
}
