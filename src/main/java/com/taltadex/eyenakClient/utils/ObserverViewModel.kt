package com.taltadex.eyenakClient.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Hands each non-null value of [liveData] to [action] while [owner] is started.
 */
fun <T> observerViewModel(owner: LifecycleOwner, liveData: LiveData<out T?>, action: (T) -> Unit) {
    liveData.observe(owner, Observer<T?> { it?.let(action) })
}

@JvmName("observerViewModelOf")
fun <T> LifecycleOwner.observerViewModel(liveData: LiveData<out T?>, action: (T) -> Unit) =
    observerViewModel(this, liveData, action)
