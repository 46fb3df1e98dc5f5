/*
 * Handles the forgot-password form: reads a company subdomain and an email, validates them, sends
 * them to the view model, and opens the check-email screen with the server's reply. Continue
 * triggers checkValidation, which also stores the trimmed values in fields. Those fields are then
 * sent with executeForgetPass, and strEmail is read again when the reply arrives. Replies and
 * errors come back through the two LiveData observers registered in onCreate.
 */
package com.taltadex.eyenakClient.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.base.BaseDarkActivity
import com.taltadex.eyenakClient.databinding.ActivityForgetPasswordBinding
import com.taltadex.eyenakClient.models.ForgetPassResp
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.RegExp
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.UtilityViewModel
import java.util.Locale

class ForgetPasswordActivity :
    BaseDarkActivity<ActivityForgetPasswordBinding, UtilityViewModel>(UtilityViewModel::class.java),
    View.OnClickListener {

    private var currActivity: Activity = this@ForgetPasswordActivity
    private var strCompanyName = ""
    private var strEmail = ""
    private var mAlertDialog: AlertDialog? = null
    lateinit var mForgetResp: ForgetPassResp

    companion object {
        fun open(currActivity: Activity) {
            currActivity.startActivity(Intent(currActivity, ForgetPasswordActivity::class.java))
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_forget_password
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setListener()
        binding.root.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.forgot_password)
        // Hands the view model and the activity to the layout's data-binding variables.
        binding.setForgetViewModel(viewModel)
        binding.setForgetActivity(this)
        observerViewModel(
            this,
            viewModel.liveDataForgetResp,
            ::onHandleForgetPassRes
        )
        observerViewModel(this, viewModel.errorRes, ::handleOnErrorResponse)
    }


    internal fun onHandleForgetPassRes(response: ForgetPassResp) {
        progressDialog?.dismiss()
        // strEmail still holds the value stored by the last successful checkValidation, which is
        // the one sent with the request.
        CheckEmailActivity.open(
            currActivity,
            strEmail,
            response.id,
            response.hash_token
        )
    }


    /**
     * Set Listener
     */

    private fun setListener() {
        binding.root.findViewById<TextView>(R.id.btnContinue).setOnClickListener(this)
        binding.root.findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
    }

    internal fun handleOnErrorResponse(error: String) {
        // Both dialogs are dismissed before the error is shown, so none stays over the toast.
        progressDialog?.dismiss()
        mAlertDialog?.dismiss()
        DialogUtils.showToast(this, error, true)
    }

    /**
     * Fills strCompanyName and strEmail from the fields and returns true only if all checks pass.
     */
    private fun checkValidation(): Boolean {
        strCompanyName = binding.root.findViewById<EditText>(R.id.etCompanyNames).text.toString().trim()
        // Lowercasing uses the device locale and happens before validation, so "Acme" is checked
        // and sent as "acme".
        strCompanyName = strCompanyName.toLowerCase(Locale.getDefault())
        strEmail = binding.root.findViewById<EditText>(R.id.etEmails).text.toString().trim()
        // Checks run in order and stop at the first failure, and every message goes to the same
        // error view; for example, an empty company name with a bad email reports only the
        // subdomain error.
        if (RegExp.chkEmpty(strCompanyName)) {
            DialogUtils.showCustomSnackbar(
                currActivity,
                binding.root.findViewById(R.id.tvCompanyDomainErrors),
                getString(R.string.subdomain_error)
            )
            return false
        } else if (!RegExp.isValidSUBDOMAIN(strCompanyName)) {
            DialogUtils.showCustomSnackbar(
                currActivity,
                binding.root.findViewById(R.id.tvCompanyDomainErrors),
                getString(R.string.subdomain_invalid)
            )
            return false
        } else if (RegExp.chkEmpty(strEmail)) {
            DialogUtils.showCustomSnackbar(
                currActivity,
                binding.root.findViewById(R.id.tvCompanyDomainErrors),
                getString(R.string.email_required)
            )
            return false
        } else if (!RegExp.isValidEmail(strEmail)) {
            DialogUtils.showCustomSnackbar(
                currActivity,
                binding.root.findViewById(R.id.tvCompanyDomainErrors),
                getString(R.string.email_invalid)
            )
            return false
        } else {
            // All checks passed, so any error left from an earlier attempt is hidden.
            binding.root.findViewById<TextView>(R.id.tvCompanyDomainErrors).visibility = View.GONE
            return true
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
            R.id.btnContinue -> {
                // The request is sent only after validation has set the two fields it uses, and
                // the progress dialog stays up until a reply or an error dismisses it.
                if (checkValidation()) {
                    progressDialog?.show()
                    viewModel.executeForgetPass(strCompanyName, strEmail)
                }
            }
        }
    }
}
