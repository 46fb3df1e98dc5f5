/*
 * Wraps the guest client's remote calls in suspend functions. Each function calls one method of
 * the shared APIInterface, asserts with !! that the returned deferred is not null, and awaits it
 * inside safeApiCall. Whatever safeApiCall produces becomes that function's inferred return value.
 * Arguments are forwarded unchanged, and the object keeps no state besides the API instance.
 */
package com.taltadex.eyenakClient.base

import com.taltadex.eyenakClient.netUtils.APIClient
import com.taltadex.eyenakClient.netUtils.APIInterface
import java.util.HashMap
import okhttp3.MultipartBody

object EyenakGuestRepo : BaseRepository() {

    /**
     * Created once, when the object is first accessed, and shared by every function below, so no
     * call builds its own client.
     */
    private val retrofitNetworkApi: APIInterface = APIClient.getClient()

    suspend fun getLoginApiCall(subDomain:String, email: String, password: String,fcm_id: String,device_id: String,device_type: String) =
        safeApiCall {
            // If loginAsync returns null, !! throws a NullPointerException inside the safeApiCall
            // block rather than here in the caller. Whether that exception reaches the caller
            // depends on safeApiCall.
            retrofitNetworkApi.loginAsync(subDomain,email, password,fcm_id,device_id,device_type)!!.await()
        }

    suspend fun getForgetPassApi(subDomain:String,email: String) =
        safeApiCall {
            // Passing email by name binds it to forgetPassAsync's parameter called email, whatever
            // that parameter's position is.
            retrofitNetworkApi.forgetPassAsync(subDomain,email = email)!!.await()
        }

    suspend fun getVerifyEmail(token: String, otp: String) =
        safeApiCall {
            // The token has to be the hash_token the earlier step returned.
            retrofitNetworkApi.verifyEmailAsync(hashToken = token, otp = otp)!!.await()
        }

    suspend fun fetchProjectList() = safeApiCall {
        retrofitNetworkApi.getProjectListAsync()!!.await()
    }

    suspend fun getResetPassword( hashToken: String, pass: String, fcm_id: String, device_id: String, device_type: String,) =
        safeApiCall {
            // Arguments are positional, so they must stay in the same order as resetPasswordSync's
            // parameters: token, password, then the three device fields.
            retrofitNetworkApi.resetPasswordSync(hashToken, pass, fcm_id, device_id, device_type)!!.await()
        }

    suspend fun getLogOutService(device_id: String) =
        safeApiCall {
            retrofitNetworkApi.getLogOutSync(device_id)!!.await()
        }

    suspend fun getResendOtp(hashToken: String) =
        safeApiCall {
            // Uses the same hash token as verifyEmailAsync, passed by name.
            retrofitNetworkApi.resendOtpSync(hashToken = hashToken)!!.await()
        }

    suspend fun getProjectDetails(id: String) =
        safeApiCall {
            retrofitNetworkApi.getProjectDetailsSync(id)!!.await()
        }

    suspend fun getProjectTeam(project_id: String) =
        safeApiCall {
            retrofitNetworkApi.getProjectTeamSync(project_id)!!.await()
        }

    suspend fun getProjectSubscribers(project_id: String) =
        safeApiCall {
            retrofitNetworkApi.getProjectSubscribersSync(project_id)!!.await()
        }

    suspend fun getProjectFiles(project_id: String, page: String) =
        safeApiCall {
            retrofitNetworkApi.getProjectFilesListSync(project_id, page)!!.await()
        }

    /**
     * Here the project id is an Int, while getPostLike and the other like functions take a String.
     * Callers holding one form must convert it to the other.
     */
    suspend fun getProjectPostList(guest_project_id: Int, page: String) = safeApiCall {
        retrofitNetworkApi.getProjectPostListAsync(guest_project_id, page)!!.await()
    }

    suspend fun getPostLike(guest_project_id: String, id: String) =
        safeApiCall {
            retrofitNetworkApi.likePostSync(guest_project_id,id)!!.await()
        }

    suspend fun getPostUnlike(guest_project_id: String, id: String) =
        safeApiCall {
            retrofitNetworkApi.unLikePostSync(guest_project_id,id)!!.await()
        }

    suspend fun getPostLikedList(guest_project_id: String, id: String) =
        safeApiCall {
            retrofitNetworkApi.projectPostLikedListAsync(guest_project_id,id)!!.await()
        }

    suspend fun getPostReplyList(guest_project_id: Int,parent_post_id: String, page: String) =
        safeApiCall {
            retrofitNetworkApi.postReplyListSync(guest_project_id, parent_post_id, page)!!.await()
        }

    suspend fun getRecentUpdates(page: String) = safeApiCall {
        retrofitNetworkApi.getRecentPost(page)!!.await()
    }

    suspend fun fileUpload(imag: MultipartBody.Part?) = safeApiCall {
        // A null imag makes !! throw before uploadFile is called, so a null part never reaches the
        // request.
        retrofitNetworkApi.uploadFile(imag!!)!!.await()
    }

    suspend fun createReply(guest_project_id: String,message: String, imageMap: HashMap<String, String>, parent_post_id: String) = safeApiCall {
        // imageMap is passed as the same HashMap instance. Changing it after the call has started
        // could change what is sent.
        retrofitNetworkApi.postReply(guest_project_id, message, imageMap, parent_post_id)!!.await()
    }

    suspend fun getCurrentVersion(device_type: String) = safeApiCall {
        retrofitNetworkApi.getAppVersion(device_type)!!.await()
    }

    suspend fun uploadProfileImage(imag: MultipartBody.Part) =
        safeApiCall {
            retrofitNetworkApi.updateProfileImage(imag)!!.await()
        }

    suspend fun getChangePassword(oldPassword : String, newPassword : String) =
        safeApiCall {
            retrofitNetworkApi.changePassword(oldPassword, newPassword)!!.await()
        }

    suspend fun getProjectslistDetail(page: String) = safeApiCall {
        retrofitNetworkApi.getProjectsDetailedList(page)!!.await()
    }

    suspend fun getNotificationList(page: String) =
        safeApiCall {
            retrofitNetworkApi.NotificationListSync(page)!!.await()
        }

    /**
     * The notification id is an Int here; getAllNotificationDelete takes no id.
     */
    suspend fun getNotificationDelete(id: Int) = safeApiCall {
        retrofitNetworkApi.deleteNotificationAsync(id)!!.await()
    }

    suspend fun getAllNotificationDelete() = safeApiCall {
        retrofitNetworkApi.deleteAllNotifiactionAsync()!!.await()
    }

    suspend fun getPostDetails(guest_project_id: Int, id: Int) = safeApiCall {
        retrofitNetworkApi.postDetailsAsync(guest_project_id, id)!!.await()
    }

    suspend fun getTokenRefresh() = safeApiCall {
        // Takes no arguments, so the request carries only what the shared client supplies.
        retrofitNetworkApi.refreshToken()!!.await()
    }
}
