package com.taltadex.eyenakClient.base

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Requests run in [scope] off the main thread and end with the view model. Failures reach the
 * screen through [errorResponse], plain successes through [successResponse].
 */
open class BaseViewModel : ViewModel() {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val errorResponse = MutableLiveData<String>()
    val successResponse = MutableLiveData<Any>()
    val isProgressBar = ObservableBoolean()

    override fun onCleared() {
        super.onCleared()
        scope.cancel()
    }
}
