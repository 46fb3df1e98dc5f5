/*
 * Sets up every screen activity in onCreate in a fixed order: the binding, then the view model,
 * then the progress dialog. binding and viewModel are lateinit, so subclasses may use them only
 * after super.onCreate returns.
 */
package com.taltadex.eyenakClient.base

import android.app.Dialog
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.taltadex.eyenakClient.activities.LocalizeDarkActivity
import com.taltadex.eyenakClient.utils.DialogUtils

/**
 * Sets the layout of [getLayout] as the content, with its binding, and makes the screen's view
 * model and its (unshown) progress dialog.
 */
abstract class BaseActivity<B : ViewDataBinding, VM : ViewModel>(private val viewModelClass: Class<VM>) :
    LocalizeDarkActivity() {

    lateinit var binding: B
    lateinit var viewModel: VM
    @JvmField
    var progressDialog: Dialog? = null

    abstract fun getLayout(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, getLayout())
        // The factory runs only when this activity's ViewModelStore holds no viewModelClass
        // instance, so a recreated activity gets its old view model back. newInstance needs a
        // public no-argument constructor.
        viewModel = ViewModelProvider(this, BaseViewModelFactory { viewModelClass.newInstance() })[viewModelClass]
        progressDialog = DialogUtils.createProgress(this)
    }

    fun getProgressDialog(): Dialog? = progressDialog

    fun checkInternetConnection(): Boolean = DialogUtils.isInternetOn(this, null, 0)
}
