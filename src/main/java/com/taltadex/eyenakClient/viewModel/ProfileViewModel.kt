/*
 * Runs two repository calls on the view model's coroutine scope, logging out a device and
 * uploading a profile image, and publishes their results to LiveData observers. Exceptions thrown
 * by the repository post their localized message to the inherited errorResponse, and results are
 * sorted on the main dispatcher.
 */
package com.taltadex.eyenakClient.viewModel

import androidx.lifecycle.MutableLiveData
import com.taltadex.eyenakClient.base.BaseViewModel
import com.taltadex.eyenakClient.base.EyenakGuestRepo
import com.taltadex.eyenakClient.models.UploadImageResp
import com.taltadex.eyenakClient.utils.AppSession
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class ProfileViewModel: BaseViewModel() {
    val liveLogoutApiResponse = MutableLiveData<Any>()
    val liveDataImageData = MutableLiveData<Any>()

    /**
     * deviceId defaults to the session's device id, read at each call.
     */
    fun executeLogoutApi(deviceId: String = AppSession.deviceId) {
        scope.launch {
            val apiResponse = try {
                EyenakGuestRepo.getLogOutService(deviceId)
            }catch (ex: Exception) {
                // The catch block's value is Unit, so apiResponse becomes Unit instead of
                // returning early.
                errorResponse.postValue(ex.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                // A response that is itself an IOException goes to errorResponse as text; any
                // other result but the Unit of a thrown failure, already posted, reaches the logout
                // observers as its string form.
                if (apiResponse is IOException) {
                    errorResponse.postValue(apiResponse.toString())
                }
                else if (apiResponse !is Unit) {
                    liveLogoutApiResponse.postValue(apiResponse.toString())
                }
            }
        }
    }

    fun uploadProfileImage(img: MultipartBody.Part?) {
        scope.launch {
            val apiResponse = try {
                // A null img throws here, and the exception is posted as an error below.
                EyenakGuestRepo.uploadProfileImage(img!!)
            }catch (ex: Exception) {
                errorResponse.postValue(ex.localizedMessage)
                // Leaving the coroutine here stops a second post after the error.
                return@launch
            }
            withContext(Dispatchers.Main) {
                // Only an UploadImageResp reaches image observers, and anything else becomes error
                // text.
                if (apiResponse is UploadImageResp) {
                    liveDataImageData.postValue(apiResponse)
                }
                else {
                    errorResponse.postValue(apiResponse.toString())
                }
            }
        }
    }
}
