/*
 * Describes one file for upload: the exposed fields map to snake_case JSON keys, while file and
 * part keep the local File and its multipart body.
 */
package com.taltadex.eyenakClient.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.File
import java.io.Serializable
import okhttp3.MultipartBody

class UploadFile:Serializable {
    @Expose
    @SerializedName("display_name")
    var displayName: String = ""
    @Expose
    @SerializedName("actual_name")
    var actualName: String = ""
    @Expose
    @SerializedName("thumb_name")
    var thumbName: String = ""
    @Expose
    @SerializedName("file_path")
    var filePath: String = ""
    @Expose
    @SerializedName("thumb_path")
    var thumbPath: String = ""
    @Expose
    @SerializedName("mime_type")
    var mimeType: String = ""
    /**
     * Size is kept as text, not as a number.
     */
    @Expose
    @SerializedName("file_size")
    var fileSize: String = ""

    var file:File?=null
    var part:MultipartBody.Part?=null
}
