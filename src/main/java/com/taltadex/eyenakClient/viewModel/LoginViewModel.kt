/*
 * Holds the login form fields as observable values and sends them, with the device details, to the
 * guest repository on a background coroutine. Back on the main thread it clears the progress flag
 * and posts either the login result or an error message.
 */
package com.taltadex.eyenakClient.viewModel

import androidx.lifecycle.MutableLiveData
import com.taltadex.eyenakClient.base.BaseViewModel
import com.taltadex.eyenakClient.base.EyenakGuestRepo
import com.taltadex.eyenakClient.models.LoginApiResponse
import com.taltadex.eyenakClient.utils.AppSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel: BaseViewModel(){

    val companyDomain = MutableLiveData<String>("")
    val email = MutableLiveData<String>("")
    val password = MutableLiveData<String>("")
    val loginApiResponse = MutableLiveData<LoginApiResponse>()
    val errorRes = MutableLiveData<String>()


    fun executeLogin(fcm_id:String){
        scope.launch {
            // The try branch yields the call's result, while the catch branch yields Unit from
            // postValue, so response is sorted by type below.
            val response = try {
                EyenakGuestRepo.getLoginApiCall(
                    subDomain = "${companyDomain.value}",
                    email = "${email.value}",
                    password = "${password.value}",
                    fcm_id = fcm_id,
                    device_id = AppSession.deviceId,
                    device_type = AppSession.deviceType
                )
            } catch (e: Exception){
                errorRes.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main){
                // Cleared before the type check, so the progress flag drops on success and on
                // failure alike.
                isProgressBar.set(false)
                when(response){
                    is LoginApiResponse ->{
                        loginApiResponse.postValue(response)
                    } else ->{
                    // the failure path above has already posted its message
                    if (response !is Unit) {
                        // Any other non-Unit result is shown to observers as its string form.
                        errorRes.postValue("$response")
                    }
                }
                }
            }
        }
    }
}
