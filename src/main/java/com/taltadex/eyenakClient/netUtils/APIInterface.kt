package com.taltadex.eyenakClient.netUtils

import com.taltadex.eyenakClient.base.BaseResponse
import com.taltadex.eyenakClient.models.AppVersion
import com.taltadex.eyenakClient.models.Files
import com.taltadex.eyenakClient.models.ForgetPassResp
import com.taltadex.eyenakClient.models.LikeData
import com.taltadex.eyenakClient.models.ListData
import com.taltadex.eyenakClient.models.LoginApiResponse
import com.taltadex.eyenakClient.models.Notification
import com.taltadex.eyenakClient.models.Post
import com.taltadex.eyenakClient.models.ProjectDetail
import com.taltadex.eyenakClient.models.Subscribers
import com.taltadex.eyenakClient.models.TeamMembers
import com.taltadex.eyenakClient.models.UploadFile
import com.taltadex.eyenakClient.models.UploadImageResp

import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 *  Interface for API calls
 */
interface APIInterface {

    // User Login API
    @FormUrlEncoded
    @POST("auth/login")
    fun loginAsync(
        @Field("subdomain") subdomain: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("fcm_id") fcm_id: String?,
        @Field("device_id") device_id: String,
        @Field("device_type") device_type: String
    ): Deferred<Response<BaseResponse<LoginApiResponse>>>?

    // Forget Password Api
    @FormUrlEncoded
    @POST("auth/forgot/password")
    fun forgetPassAsync(
        @Field("subdomain") subdomain: String,
        @Field("email") email: String
    ): Deferred<Response<BaseResponse<ForgetPassResp>>>?

    // Verify Email API
    @FormUrlEncoded
    @POST("auth/verify/otp")
    fun verifyEmailAsync(
        @Field("hash_token") hashToken: String,
        @Field("otp") otp: String
    ): Deferred<Response<BaseResponse<Any>>>?


    @FormUrlEncoded
    @POST("auth/reset/password")
    fun resetPasswordSync(
        @Field("hash_token") hashToken: String,
        @Field("password") password: String,
        @Field("fcm_id") fcm_id: String?,
        @Field("device_id") device_id: String,
        @Field("device_type") device_type: String
    ): Deferred<Response<BaseResponse<LoginApiResponse>>>?

    @FormUrlEncoded
    @POST("auth/resend/otp")
    fun resendOtpSync(
        @Field("hash_token") hashToken: String
    ): Deferred<Response<BaseResponse<Any>>>?


    @GET("app/current/version")
    fun getAppVersion(
        @Query("device_type") device_id: String,
    ): Deferred<Response<BaseResponse<AppVersion>>>?


    @GET("projects/details")
    fun getProjectDetailsSync(
        @Query("id") id: String,
    ): Deferred<Response<BaseResponse<Any>>>?

    @GET("projects/posts/list")
    fun getProjectPostListAsync(
        @Query("guest_project_id") guest_project_id: Int,
        @Query("page") page: String
    ): Deferred<Response<BaseResponse<ListData<Post>>>>?


    @GET("projects/files/list")
    fun getProjectFilesListSync(
        @Query("project_id") project_id: String,
        @Query("page") page: String,
    ): Deferred<Response<BaseResponse<ListData<Files>>>>?

    @GET("projects/subscribers/list")
    fun getProjectSubscribersSync(
        @Query("project_id") project_id: String
    ): Deferred<Response<BaseResponse<List<Subscribers>>>>?

    @GET("projects/users/list")
    fun getProjectTeamSync(
        @Query("project_id") project_id: String
    ): Deferred<Response<BaseResponse<List<TeamMembers>>>>?


    @GET("projects/posts/details")
    fun postDetailsAsync(
        @Query("guest_project_id") guest_project_id: Int,
        @Query("id") id: Int
    ): Deferred<Response<BaseResponse<Post>>>?


    @GET("auth/refresh/token")
    fun refreshToken(
    ): Deferred<Response<BaseResponse<LoginApiResponse>>>?


    @GET("auth/logout")
    fun getLogOutSync(
        @Query("device_id") device_id: String
    ): Deferred<Response<BaseResponse<Any>>>?

    @FormUrlEncoded
    @POST("profile/change/password")
    fun changePassword(
        @Field("old_password") oldPassword: String,
        @Field("password") password: String
    ): Deferred<Response<BaseResponse<Any>>>?


    @FormUrlEncoded
    @POST("projects/posts/like")
    fun likePostSync(
        @Field("guest_project_id") guest_project_id: String,
        @Field("id") id: String
    ): Deferred<Response<BaseResponse<Post>>>?

    @FormUrlEncoded
    @POST("projects/posts/unlike")
    fun unLikePostSync(
        @Field("guest_project_id") guest_project_id: String,
        @Field("id") id: String
    ): Deferred<Response<BaseResponse<Post>>>?

    @GET("projects/posts/like/users/list")
    fun projectPostLikedListAsync(
        @Query("guest_project_id") guest_project_id: String,
        @Query("id") id: String
    ): Deferred<Response<BaseResponse<LikeData>>>?


    @FormUrlEncoded
    @POST("projects/posts/add")
    fun postReply(
        @Field("guest_project_id") guest_project_id: String,
        @Field("message") message: String? = null,
        @FieldMap imageMap: HashMap<String, String>,
        @Field("parent_id") parent_id: String?
    ): Deferred<Response<BaseResponse<Post>>>?


    @Multipart
    @POST("profile/image/update")
    fun updateProfileImage(
        @Part image: MultipartBody.Part?
    ): Deferred<Response<BaseResponse<UploadImageResp>>>?


    @GET("projects/list")
    fun getProjectListAsync(): Deferred<Response<BaseResponse<List<ProjectDetail>>>>?

    @GET("projects/detailed/list")
    fun getProjectsDetailedList(
        @Query("page") page: String,
    ): Deferred<Response<BaseResponse<ListData<ProjectDetail>>>>?


    @GET("projects/posts/recent/list")
    fun getRecentPost(
        @Query("page") page: String,
    ): Deferred<Response<BaseResponse<ListData<Post>>>>?


    @Multipart
    @POST("projects/posts/file/upload")
    fun uploadFile(
        @Part image: MultipartBody.Part?
    ): Deferred<Response<BaseResponse<UploadFile>>>?

    @GET("projects/posts/replies/list")
    fun postReplyListSync(
        @Query("guest_project_id") guest_project_id: Int,
        @Query("parent_post_id") parent_post_id: String,
        @Query("page") page: String
    ): Deferred<Response<BaseResponse<ListData<Post>>>>?

    @GET("notifications/list")
    fun NotificationListSync(
        @Query("page") page: String,
    ): Deferred<Response<BaseResponse<ListData<Notification>>>>?


    @GET("notifications/delete/all")
    fun deleteAllNotifiactionAsync(): Deferred<Response<BaseResponse<Any>>>?

    @FormUrlEncoded
    @POST("notifications/delete")
    fun deleteNotificationAsync(
        @Field("id") id: Int
    ): Deferred<Response<BaseResponse<Any>>>?

}
