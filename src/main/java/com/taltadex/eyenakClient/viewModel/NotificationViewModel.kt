package com.taltadex.eyenakClient.viewModel

import androidx.lifecycle.MutableLiveData
import com.taltadex.eyenakClient.base.BaseViewModel
import com.taltadex.eyenakClient.base.EyenakGuestRepo
import com.taltadex.eyenakClient.models.ListData
import com.taltadex.eyenakClient.models.Notification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationViewModel : BaseViewModel() {
    val liveDataNotificationList = MutableLiveData<ListData<Notification>>()
    val lvDataDeleteNRes = MutableLiveData<Any>()
    val lvDataDeleteAllNRes = MutableLiveData<Any>()

    fun fetchNotificationList(page: String) {
        scope.launch {
            // On failure the error is posted and result holds Unit
            val result: Any? = try {
                EyenakGuestRepo.getNotificationList(page)
            } catch (e: Exception) {
                errorResponse.postValue(e.localizedMessage)
            }

            withContext(Dispatchers.Main) {
                // Only the ListData type is checked here. The element type is assumed to be
                // Notification.
                if (result is ListData<*>) liveDataNotificationList.postValue(result as ListData<Notification>)
                else if (result !is Unit) errorResponse.postValue(result.toString())
            }
        }
    }

    fun deleteNotification(id: Int) {
        scope.launch {
            val result: Any? = try {
                EyenakGuestRepo.getNotificationDelete(id)
            } catch (e: Exception) {
                errorResponse.postValue(e.localizedMessage)
            }

            withContext(Dispatchers.Main) {
                // Set even after a failure, when result holds Unit, so observers should check
                // its type before using it. Set at once, not posted, so each answer reaches the
                // observers even when two arrive together.
                lvDataDeleteNRes.value = result
            }
        }
    }

    fun deleteNotificationAll() {
        scope.launch {
            val result: Any? = try {
                EyenakGuestRepo.getAllNotificationDelete()
            } catch (e: Exception) {
                errorResponse.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                // Skips only a null response. After a caught exception result is Unit, not null,
                // so it is still posted.
                result?.let {
                    lvDataDeleteAllNRes.postValue(result)
                }
            }
        }
    }
}
