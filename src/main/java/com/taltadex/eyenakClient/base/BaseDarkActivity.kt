package com.taltadex.eyenakClient.base

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel

/**
 * The base of the sign-in and profile screens; it works as [BaseActivity].
 */
abstract class BaseDarkActivity<B : ViewDataBinding, VM : ViewModel>(viewModelClass: Class<VM>) :
    BaseActivity<B, VM>(viewModelClass)
