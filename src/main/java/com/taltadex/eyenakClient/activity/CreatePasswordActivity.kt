/*
 * Lets a user set a new password using a token passed in when the screen opens, then signs them
 * in. onCreate reads that token, starts an asynchronous Firebase request for the messaging token,
 * and subscribes to the view model's success and error streams. Tapping save runs checkValidation,
 * which fills the password fields that the request uses, so executeResetPassword sends the last
 * validated text. On success the returned token and expiry are saved to preferences and session
 * before HomeActivity opens. fcm_id keeps its initial value if save is tapped before the Firebase
 * callback completes.
 */
package com.taltadex.eyenakClient.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.base.BaseDarkActivity
import com.taltadex.eyenakClient.databinding.ActivityCreatePasswordBinding
import com.taltadex.eyenakClient.models.LoginApiResponse
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.AppSession
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.RegExp
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.UtilityViewModel
import kotlinx.android.synthetic.main.activity_create_password.*

class CreatePasswordActivity : BaseDarkActivity<ActivityCreatePasswordBinding, UtilityViewModel>(UtilityViewModel::class.java), View.OnClickListener {

    private val currActivity: Activity = this
    // Set from the "token" extra in getExtra and sent unchanged with the reset request.
    private var hash_token: String = ""
    private var fcm_id: String = ""
    private var password: String = ""
    private var confirmPassword: String = ""
    // True means the next tap on the eye icon reveals the field's text; each tap flips it.
    // isConfirmPasswordShow works the same way for the confirm field.
    private var isPasswordShow : Boolean = true
    private var isConfirmPasswordShow : Boolean = true

    companion object {
        /**
         * Starts this screen from currActivity, passing hashToken under the "token" key that
         * getExtra reads back.
         */
        fun open(currActivity: Activity, hashToken: String) {
            var intent = Intent(currActivity, CreatePasswordActivity::class.java)
            intent.putExtra("token", hashToken)
            currActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.createViewModel = viewModel
        binding.passwordActivity = this
        setListener()
        getExtra()
        getFcmToken()
        tvTitle.text = getString(R.string.create_password)

        // Each handler dismisses the progress dialog that onClick shows before sending the
        // request.
        observerViewModel(this, viewModel.loginApiResponse, ::onHandleResetPasswordRes)
        observerViewModel(this, viewModel.errorRes, ::onHandleErrorResponse)
    }
    // Runs when loginApiResponse emits. The token is written to preferences and AppSession before
    // the user details are saved and HomeActivity is opened with argument 1.
    fun onHandleResetPasswordRes(loginApiResponse: LoginApiResponse) {
        progressDialog?.dismiss()
        AppPreferences.getInstance(this).saveInPreference(
            Constants.KEY_TOKEN,
            loginApiResponse.token
        )
        AppSession.userToken = loginApiResponse.token
        with(loginApiResponse) {
            // Example: with expires_in of 3600, the expiry is currentTime + 3,590,000 ms, and
            // tokenRefreshtime holds currentTime.
            val currentTime = System.currentTimeMillis()
            val expireTime: Int = expires_in.toInt()
            // Treat the token as expired ten seconds before the server does
            userTokenExpireTime = (currentTime + ((expireTime - (10)) * 1000).toLong())
            tokenRefreshtime = currentTime
            AppPreferences.getInstance(this@CreatePasswordActivity).saveUserDetails(this)
        }
        HomeActivity.open(currActivity, 1)
    }

    fun onHandleErrorResponse(error: String) {
        progressDialog?.dismiss()
        DialogUtils.showToast(this, error, true)
    }
    // Reads the token stored by open. A value must be present under "token", because the non-null
    // assertion throws otherwise.
    private fun getExtra() {
        if (intent != null) {
            hash_token = intent.getStringExtra("token")!!
        }
    }
    // The listener runs after onCreate returns. On failure it only logs, so fcm_id keeps its
    // previous value.
    private fun getFcmToken() {
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("", "getInstanceId failed", task.exception)
                    return@OnCompleteListener
                }
                // The token is kept in fcm_id for the reset request and is also saved under
                // Constants.KEY_FCM_TOKEN.
                fcm_id = task.result?.token!!
                AppPreferences.getInstance(applicationContext)
                    .saveInPreference(Constants.KEY_FCM_TOKEN, fcm_id)
                Log.d("fcm Token", fcm_id)
            })
    }
    // Checks run in a fixed order and stop at the first failure, showing only that message. For
    // example, an empty password with a filled confirm field reports only the required-password
    // message. On success it hides tvError and leaves the trimmed values in password and
    // confirmPassword for onClick.
    private fun checkValidation(): Boolean {

        // Both values are trimmed, so "abc " and "abc" compare equal in the match check below.
        password = etPassword.text.toString().trim()
        confirmPassword = etConfirmPassword.text.toString().trim()
        var isValidate = true

        if (RegExp.chkEmpty(password)) {
            val msg = getString(R.string.old_password_required_msg)
            DialogUtils.showCustomSnackbar(currActivity, tvError, msg)
            isValidate = false
        } else if (!RegExp.isValidPASSWORD(password)) {
            var msg = getString(R.string.password_invalid)
            DialogUtils.showCustomSnackbar(currActivity, tvError, msg)
            isValidate = false
        } else if (RegExp.chkEmpty(confirmPassword)) {
            val msg = getString(R.string.confirm_password_required)
            DialogUtils.showCustomSnackbar(currActivity, tvError, msg)
            isValidate = false
        } else if (password != confirmPassword) {
            val msg = getString(R.string.password_match_error)
            DialogUtils.showCustomSnackbar(currActivity, tvError, msg)
            isValidate = false
        }
        if (isValidate) {
            tvError.visibility = View.GONE
        }
        return isValidate
    }

    private fun setListener() {
        btnSavePassword.setOnClickListener(this)
        btnBack.setOnClickListener(this)
    }

    // Save sends the request only when checkValidation passes. Back just calls onBackPressed.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnSavePassword -> {
                if (checkValidation()) {
                    progressDialog?.show()
                    // password here is the value checkValidation has just stored.
                    viewModel.executeResetPassword(hash_token,password,fcm_id)
                }
            }
            R.id.btnBack ->{
                onBackPressed()
            }
        }
    }
    // Toggles etPassword between plain and masked text and swaps the eye icon. The view argument
    // is not used.
    fun showHidePassword(view : View) {
        if(isPasswordShow){
            viewNewPassword.setImageResource(R.drawable.ic_eye_hide)
            isPasswordShow = !isPasswordShow
            etPassword.transformationMethod = null
            // Puts the cursor after the trimmed text. For "abc  " it lands at index 3.
            etPassword.setSelection(etPassword.text.trim().length)
        }else{
            viewNewPassword.setImageResource(R.drawable.ic_eye)
            isPasswordShow = !isPasswordShow
            etPassword.transformationMethod = PasswordTransformationMethod()
            etPassword.setSelection(etPassword.text.trim().length)
        }

    }

    // Applies the same toggle as showHidePassword to etConfirmPassword, using its own flag.
    fun showHideConfirmPassword(view : View) {
        if(isConfirmPasswordShow){
            viewConfirmNewPassword.setImageResource(R.drawable.ic_eye_hide)
            isConfirmPasswordShow = !isConfirmPasswordShow
            etConfirmPassword.transformationMethod = null
            etConfirmPassword.setSelection(etConfirmPassword.text.trim().length)
        }else{
            viewConfirmNewPassword.setImageResource(R.drawable.ic_eye)
            isConfirmPasswordShow = !isConfirmPasswordShow
            etConfirmPassword.transformationMethod = PasswordTransformationMethod()
            etConfirmPassword.setSelection(etConfirmPassword.text.trim().length)
        }

    }

    // Supplies the layout resource for this screen.
    override fun getLayout(): Int {
        return R.layout.activity_create_password
    }

}
