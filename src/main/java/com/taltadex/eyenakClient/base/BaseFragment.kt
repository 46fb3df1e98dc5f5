/*
 * Does for fragments what the activity base does, in onCreate, so the view model and dialog exist
 * before onCreateView. The fragment must be attached by then, since requireActivity throws
 * otherwise.
 */
package com.taltadex.eyenakClient.base

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.taltadex.eyenakClient.utils.DialogUtils

/**
 * Makes the fragment's view model and its (unshown) progress dialog before the view is created.
 */
abstract class BaseFragment<VM : ViewModel>(private val viewModelClass: Class<VM>) : Fragment() {

    lateinit var viewModel: VM
    @JvmField
    var progressDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, BaseViewModelFactory { viewModelClass.newInstance() })[viewModelClass]
        progressDialog = DialogUtils.createProgress(requireActivity())
    }

    fun getProgressDialog(): Dialog? = progressDialog

    /**
     * Passes this fragment to the check, where the activity base passes null.
     */
    fun checkInternetConnection(): Boolean = DialogUtils.isInternetOn(requireActivity(), this, 0)
}
