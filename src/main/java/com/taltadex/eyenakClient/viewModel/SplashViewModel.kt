package com.taltadex.eyenakClient.viewModel

import androidx.lifecycle.MutableLiveData
import com.taltadex.eyenakClient.base.BaseViewModel
import com.taltadex.eyenakClient.base.EyenakGuestRepo
import com.taltadex.eyenakClient.models.AppVersion
import com.taltadex.eyenakClient.utils.AppSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel : BaseViewModel() {

    val liveCurrentVersionApiResponse = MutableLiveData<AppVersion?>()
    val errorRes = MutableLiveData<String?>()

    fun fetchAppVersion() {

        scope.launch {

            // res holds the repository result or, if the call throws, the catch block's value;
            // only an AppVersion counts as success.
            val res = try {
                EyenakGuestRepo.getCurrentVersion(AppSession.deviceType)
            } catch (e: Exception) {
                errorRes.postValue(e.localizedMessage)

            }

            withContext(Dispatchers.Main) {
                // Every result other than an AppVersion is reported through errorRes as its string
                // form, but the Unit of a thrown failure, which the catch has already reported.
                when (res) {

                    is AppVersion -> {
                        liveCurrentVersionApiResponse.postValue(res)
                    }

                    !is Unit -> {
                        errorRes.postValue(res.toString())
                    }

                }

            }

        }

    }
}
