/*
 * Runs the password-recovery and account flows: forgot password, email code verification, code
 * resend, password reset and password change. Each method launches on the scope from BaseViewModel
 * and calls the guest repository. It then switches to the main dispatcher to route the result:
 * expected results go to their own LiveData, and anything else goes to errorRes or
 * successResponse. A thrown exception posts its message to errorRes from the catch, so errorRes
 * carries both thrown and server messages.
 */
package com.taltadex.eyenakClient.viewModel

import androidx.lifecycle.MutableLiveData
import com.taltadex.eyenakClient.base.BaseResponse
import com.taltadex.eyenakClient.base.BaseViewModel
import com.taltadex.eyenakClient.base.EyenakGuestRepo
import com.taltadex.eyenakClient.models.ForgetPassResp
import com.taltadex.eyenakClient.models.LoginApiResponse
import com.taltadex.eyenakClient.utils.AppSession
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UtilityViewModel : BaseViewModel() {
    private val repo = EyenakGuestRepo
    val liveDataForgetResp = MutableLiveData<ForgetPassResp>()
    val liveDataVerifyResp = MutableLiveData<BaseResponse<Any>>()
    /**
     * Error channel shared by every call here; it gets exception messages and any unexpected
     * result as its toString text.
     */
    val errorRes = MutableLiveData<String>()
    val loginApiResponse = MutableLiveData<LoginApiResponse>()
    fun executeForgetPass(strCompanyName: String, strEmail: String) {
        scope.launch {
            // The try is an expression: response holds the repo result, or Unit when the call
            // throws, because postValue returns Unit. That is why response is typed Any and checked
            // below, where a Unit is skipped: its failure is already posted.
            val response = try {
                repo.getForgetPassApi(strCompanyName, strEmail)
            } catch (e: Exception) {
                errorRes.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                if (response is ForgetPassResp) {
                    liveDataForgetResp.postValue(response)
                } else if (response !is Unit) {
                    errorRes.postValue(response.toString())
                }
            }
        }
    }

    fun executeVerifyEmail(token: String, otp: String) {
        scope.launch {
            val response = try {
                repo.getVerifyEmail(token, otp)
            } catch (e: Exception) {
                errorRes.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                // A verified code comes back with no data, which the repository gives as
                // "Success"; a refused one comes back as the server's message.
                if (response == "Success") {
                    // The same "Success" value fills both BaseResponse arguments, once as the
                    // value and once as its string.
                    liveDataVerifyResp.postValue(BaseResponse(response, response.toString()))
                } else if (response !is Unit) {
                    errorRes.postValue(response.toString())
                }
            }
        }
    }

    fun executeResetPassword(hashToken: String, pass: String,fcmId: String) {
        scope.launch {
            val response = try {
                // Device id and type are read inside the try, so a failure reading them from
                // AppSession reaches errorRes like a failed request.
                val deviceId: String = AppSession.deviceId
                val deviceType = AppSession.deviceType
                repo.getResetPassword(hashToken, pass,fcmId,deviceId,deviceType)
            } catch (e: Exception) {
                errorRes.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                // Progress is cleared before either branch, so it also stops when the request
                // threw.
                isProgressBar.set(false)
                if (response is LoginApiResponse) {
                    loginApiResponse.postValue(response)
                } else if (response !is Unit) {
                    errorRes.postValue(response.toString())
                }
            }
        }
    }


    fun executeResendOtp(hashToken: String) {
        scope.launch {
            val response = try {
                repo.getResendOtp(hashToken)
            } catch (e: Exception) {
                errorRes.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                // No type check here: any non-null, non-Unit result is posted as its string to
                // successResponse, and only a thrown exception reaches errorRes.
                if (response != null && response !is Unit) {
                    successResponse.postValue(response.toString())
                }
            }
        }
    }

    fun executeChangePassword(oldPassword: String, password: String) {
        scope.launch {
            val response = try {
                repo.getChangePassword(oldPassword, password)
            } catch (e: Exception) {
                errorRes.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                isProgressBar.set(false)
                // The repository can hand back an IOException as a value instead of throwing it.
                // Its message goes to errorRes, while any other non-Unit result is posted
                // unchanged to successResponse.
                if (response is IOException) {
                    errorRes.postValue(response.message)
                } else if (response !is Unit) {
                    successResponse.postValue(response)
                }
            }
        }
    }
}
