/*
 * Builds whatever ViewModel is asked for by calling creator, ignoring modelClass and casting the
 * result without a check.
 */
package com.taltadex.eyenakClient.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BaseViewModelFactory<T>(val creator: () -> T) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
        return creator() as VM
    }

}
