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
    val errorRes = MutableLiveData<String>()
    val loginApiResponse = MutableLiveData<LoginApiResponse>()
    fun executeForgetPass(strCompanyName: String, strEmail: String) {
        scope.launch {
            // The try is an expression: d1 holds the repo result, or Unit when the call throws,
            // because postValue returns Unit. That is why d1 is typed Any and checked below, where
            // a Unit is skipped: its failure is already posted.
            val d1 = try {
                repo.getForgetPassApi(strCompanyName, strEmail)
            } catch (e: Exception) {
                errorRes.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                if (d1 is ForgetPassResp) {
                    liveDataForgetResp.postValue(d1)
                } else if (d1 !is Unit) {
                    errorRes.postValue(d1.toString())
                }
            }
        }
    }

    fun executeVerifyEmail(token: String, otp: String) {
        scope.launch {
            val d1 = try {
                repo.getVerifyEmail(token, otp)
            } catch (e: Exception) {
                errorRes.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                // A verified code comes back with no data, which the repository gives as
                // "Success"; a refused one comes back as the server's message.
                if (d1 == "Success") {
                    liveDataVerifyResp.postValue(BaseResponse(d1, d1.toString()))
                } else if (d1 !is Unit) {
                    errorRes.postValue(d1.toString())
                }
            }
        }
    }

    fun executeResetPassword(hashToken: String, pass: String,fcmId: String) {
        scope.launch {
            val d1 = try {
                // The session values are read inside the try, so a failure while reading them is
                // reported through errorRes like a failed request.
                val deviceId: String = AppSession.deviceId
                val deviceType = AppSession.deviceType
                repo.getResetPassword(hashToken, pass,fcmId,deviceId,deviceType)
            } catch (e: Exception) {
                errorRes.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                // This runs after the try on every path, so the progress flag is cleared on both
                // success and failure.
                isProgressBar.set(false)
                if (d1 is LoginApiResponse) {
                    loginApiResponse.postValue(d1)
                } else if (d1 !is Unit) {
                    errorRes.postValue(d1.toString())
                }
            }
        }
    }


    fun executeResendOtp(hashToken: String) {
        scope.launch {
            val d1 = try {
                repo.getResendOtp(hashToken)
            } catch (e: Exception) {
                errorRes.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                if (d1 != null && d1 !is Unit) {
                    successResponse.postValue(d1.toString())
                }
            }
        }
    }

    fun executeChangePassword(oldPassword: String, password: String) {
        scope.launch {
            val d1 = try {
                repo.getChangePassword(oldPassword, password)
            } catch (e: Exception) {
                errorRes.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                isProgressBar.set(false)
                // Here an IOException is treated as a returned value, not a thrown one; thrown
                // exceptions were already handled by the catch.
                if (d1 is IOException) {
                    errorRes.postValue(d1.message)
                } else if (d1 !is Unit) {
                    successResponse.postValue(d1)
                }
            }
        }
    }
}
