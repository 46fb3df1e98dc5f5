/*
 * Runs the change-password screen: it reads the old, new and confirm fields, checks them in a
 * fixed order, and sends the old and new values to the view model. The result comes back through
 * the two observers registered in onCreate. A success closes the progress dialog, shows a toast,
 * opens HomeActivity and ends this screen. An error closes the dialog and shows the message as a
 * toast. Three toggle methods each switch one field between masked and plain text, each using its
 * own flag.
 */
package com.taltadex.eyenakClient.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.base.BaseDarkActivity
import com.taltadex.eyenakClient.databinding.ActivityChangePasswordBinding
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.RegExp
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.UtilityViewModel
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity :
    BaseDarkActivity<ActivityChangePasswordBinding, UtilityViewModel>(
        UtilityViewModel::class.java
    ),
    View.OnClickListener {
    private val currActivity: Activity = this
    // Filled with trimmed field text by checkValidation. onClick sends these right after a passing
    // check, so the request carries the trimmed values rather than the raw field text.
    private var strOldPassword = ""
    private var strNewPassword = ""
    private var strConfirmPassword = ""
    // One flag for each show/hide toggle. While true, the next tap on that field reveals the text.
    private var isOldPasswordShow = true
    private var isPasswordShow = true
    private var isConfirmPasswordShow = true

    companion object {
        /**
         * Starts this screen with no extras, and nothing here reads the intent.
         */
        fun open(currActivity: Activity) {
            val intent = Intent(currActivity, ChangePasswordActivity::class.java)
            currActivity.startActivity(intent)
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_change_password
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setListener()
        tvTitle.text = getString(R.string.change_password)

        // Both observers are registered before any click can start a request. The success payload
        // is never read.
        observerViewModel(this, viewModel.successResponse, ::onHandleChangePasswordRes)
        observerViewModel(this, viewModel.errorRes, ::onHandleErrorResponse)

    }

    // Closes the progress dialog shown in onClick, then opens HomeActivity with 1. finish() takes
    // this screen off the back stack, so Back does not return to the filled form.
    fun onHandleChangePasswordRes(res: Any) {
        progressDialog?.dismiss()
        DialogUtils.showToast(
            currActivity,
            currActivity.getString(R.string.password_changed_successfully),
            false
        )
        HomeActivity.open(currActivity, 1)
        finish()
    }

    private fun setListener() {
        btnSavePassword.setOnClickListener(this)
        btnBack.setOnClickListener(this)
    }

    // Leaves the fields filled, so the user can change them and tap save again.
    fun onHandleErrorResponse(error: String) {
        progressDialog?.dismiss()
        DialogUtils.showToast(this, error, true)
    }

    /**
     * Validates the password fields and shows the first error found.
     */
    private fun checkValidation(): Boolean {
        // The else-if chain stops at the first failing check, so only one snackbar is shown. For
        // example, an empty old password shows password_required even when the confirm field also
        // differs.
        var isValid = true
        strOldPassword = etOldPassword.text.toString().trim()
        strNewPassword = etPassword.text.toString().trim()
        strConfirmPassword = etConfirmPassword.text.toString().trim()

        if (RegExp.chkEmpty(strOldPassword)) {
            DialogUtils.showCustomSnackbar(
                currActivity,
                tvError,
                getString(R.string.password_required)
            )
            isValid = false
        } else if (!RegExp.isValidPASSWORD(strOldPassword)) {
            DialogUtils.showCustomSnackbar(
                currActivity,
                tvError,
                getString(R.string.password_invalid)
            )
            isValid = false
        } else if (RegExp.chkEmpty(strNewPassword)) {
            DialogUtils.showCustomSnackbar(
                currActivity,
                tvError,
                getString(R.string.password_required)
            )
            isValid = false
        } else if (!RegExp.isValidPASSWORD(strNewPassword)) {
            DialogUtils.showCustomSnackbar(
                currActivity,
                tvError,
                getString(R.string.password_invalid)
            )
            isValid = false
        } else if (RegExp.chkEmpty(strConfirmPassword)) {
            DialogUtils.showCustomSnackbar(
                currActivity,
                tvError,
                getString(R.string.confirm_password_required)
            )
            isValid = false
        } else if (!RegExp.isValidPASSWORD(strConfirmPassword)) {
            DialogUtils.showCustomSnackbar(
                currActivity,
                tvError,
                getString(R.string.password_invalid)
            )
            isValid = false
        } else if (strConfirmPassword != strNewPassword) {
            DialogUtils.showCustomSnackbar(
                currActivity,
                tvError,
                getString(R.string.new_confirm_password_not_match_msg)
            )
            isValid = false
        }
        return isValid
    }

    override fun onClick(v: View?) {
        // Only the back and save ids do anything, and any other id falls through the when.
        when (v!!.id) {

            R.id.btnBack -> {
                onBackPressed()
            }

            R.id.btnSavePassword -> {
                if (checkValidation()) {
                    // The dialog is shown before the request, and each of the two handlers
                    // dismisses it.
                    progressDialog?.show()
                    viewModel.executeChangePassword(strOldPassword, strNewPassword)
                }
            }
        }
    }

    /**
     * Shows or hides the password text of the field.
     */
    fun showHideOldPassword(view: View) {
        // A true flag means the text is masked, so removing the transformation reveals it and the
        // icon swaps to the hide image. Changing the transformation can move the cursor, so
        // setSelection puts it at the length of the trimmed text. With "abc  " (5 characters) it
        // lands at 3.
        if (isOldPasswordShow) {
            viewOldPassword.setImageResource(R.drawable.ic_eye_hide)
            isOldPasswordShow = false
            etOldPassword.transformationMethod = null
            etOldPassword.setSelection(etOldPassword.text.trim().toString().length)

        } else {
            viewOldPassword.setImageResource(R.drawable.ic_eye)
            isOldPasswordShow = true
            etOldPassword.transformationMethod = PasswordTransformationMethod()
            etOldPassword.setSelection(etOldPassword.text.trim().toString().length)
        }
    }

    // Uses the same steps as showHideOldPassword, but for etPassword and its flag isPasswordShow.
    fun showHidePassword(view: View) {
        if (isPasswordShow) {
            viewPassword.setImageResource(R.drawable.ic_eye_hide)
            isPasswordShow = false
            etPassword.transformationMethod = null
            etPassword.setSelection(etPassword.text.trim().toString().length)

        } else {
            viewPassword.setImageResource(R.drawable.ic_eye)
            isPasswordShow = true
            etPassword.transformationMethod = PasswordTransformationMethod()
            etPassword.setSelection(etPassword.text.trim().toString().length)
        }
    }



    // Toggles etConfirmPassword and its icon using isConfirmPasswordShow, with the same steps as
    // the two methods above.
    fun showHideNewPassword(view: View) {
        if (isConfirmPasswordShow) {
            viewConfirmPassword.setImageResource(R.drawable.ic_eye_hide)
            isConfirmPasswordShow = false
            etConfirmPassword.transformationMethod = null
            etConfirmPassword.setSelection(etConfirmPassword.text.trim().toString().length)

        } else {
            viewConfirmPassword.setImageResource(R.drawable.ic_eye)
            isConfirmPasswordShow = true
            etConfirmPassword.transformationMethod = PasswordTransformationMethod()
            etConfirmPassword.setSelection(etConfirmPassword.text.trim().toString().length)
        }
    }

}
