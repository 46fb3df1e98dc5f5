/*
 * Holds one notification record as Gson reads it from JSON. Each annotated field binds a
 * snake_case key to a nullable Kotlin property, and a key missing from the payload leaves its
 * property at null. Title and message text come as a generic pair plus per-language pairs prefixed
 * cn, en, es, fr and ru.
 */
package com.taltadex.eyenakClient.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Notification : Serializable {

    /**
     * Fields typed Any? take whatever Gson makes of the JSON value. A number becomes a Double, so
     * board_id 7 reads back as 7.0; a string stays a String and an object becomes a map. Readers
     * must check the type before casting.
     */
    @SerializedName("board_id")
    @Expose
    var boardId: Any? = null
    @SerializedName("cn_message")
    @Expose
    var cnMessage: String? = null
    @SerializedName("cn_title")
    @Expose
    var cnTitle: String? = null
    @SerializedName("company_id")
    @Expose
    var companyId: String? = null
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null
    @SerializedName("en_message")
    @Expose
    var enMessage: String? = null
    @SerializedName("en_title")
    @Expose
    var enTitle: String? = null
    @SerializedName("es_message")
    @Expose
    var esMessage: String? = null
    @SerializedName("es_title")
    @Expose
    var esTitle: String? = null
    @SerializedName("event_id")
    @Expose
    var eventId: Any? = null
    @SerializedName("from_guest_id")
    @Expose
    var fromGuestId: Any? = null
    @SerializedName("fr_message")
    @Expose
    var frMessage: String? = null
    @SerializedName("fr_title")
    @Expose
    var frTitle: String? = null
    @SerializedName("from_user_id")
    @Expose
    var fromUserId: String? = null

    @SerializedName("guest_image")
    @Expose
    var guestImage: Any? = null
    @SerializedName("guest_name")
    @Expose
    var guestName: Any? = null
    /**
     * Int? fields accept a JSON number or null. A value that is not an integer makes Gson throw
     * JsonSyntaxException for the whole notification.
     */
    @SerializedName("guest_project_id")
    @Expose
    var guestProjectId: Int? = null
    @SerializedName("guest_project_post_id")
    @Expose
    var guestProjectPostId: Int? = null
    @SerializedName("guest_project_post_parent_id")
    @Expose
    var guest_project_post_parent_id: Int? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("is_shown")
    @Expose
    var isShown: String? = null
    @SerializedName("message")
    @Expose
    var message: String? = null
    @SerializedName("to_guest_id")
    @Expose
    var toGuestId: String? = null
    @SerializedName("to_user_id")
    @Expose
    var toUserId: Any? = null

    @SerializedName("notification_type")
    @Expose
    var notificationType: Int? = null
    @SerializedName("post_id")
    @Expose
    var postId: Any? = null
    @SerializedName("ru_message")
    @Expose
    var ruMessage: String? = null
    @SerializedName("ru_title")
    @Expose
    var ruTitle: String? = null
    @SerializedName("task_group_id")
    @Expose
    var taskGroupId: Any? = null
    @SerializedName("task_id")
    @Expose
    var taskId: Any? = null
    @SerializedName("title")
    @Expose
    var title: String? = null
    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null
    @SerializedName("user_name")
    @Expose
    var userName: String? = null
    @SerializedName("profile_image")
    @Expose
    var profileImage: String? = null

    @SerializedName("is_read")
    @Expose
    var isRead: Int? = null

    @SerializedName("task_message_id")
    @Expose
    var taskMessageId: Any? = null

    var fromUser: User? = null
}
