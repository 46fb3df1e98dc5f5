/*
 * Collects a company subdomain, email and password, validates them in order and asks
 * LoginViewModel to log in with the device's Firebase messaging token. Results come back through
 * two observed streams. On success, the token, computed expiry and user details are stored in
 * AppPreferences and AppSession and the home screen opens on its projects tab; on error, the
 * message is shown as a toast. Both paths dismiss the progress dialog shown on submit. A language
 * row toggles AppSession.locale between Arabic and English, persists it and restarts this screen
 * in a fresh task.
 */
package com.taltadex.eyenakClient.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import com.google.firebase.iid.FirebaseInstanceId
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.base.BaseDarkActivity
import com.taltadex.eyenakClient.databinding.ActivityLoginBinding
import com.taltadex.eyenakClient.models.LoginApiResponse
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.AppSession
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.RegExp
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.LoginViewModel
import kotlinx.android.synthetic.main.activity_login.*
import java.util.Locale

class LoginActivity : BaseDarkActivity<ActivityLoginBinding, LoginViewModel>(LoginViewModel::class.java),
    View.OnClickListener {
    private val currActivity: Activity = this

    private var strCompanyName: String = ""
    private var strEmail: String = ""
    private var strPassword: String = ""
    /**
     * Starts empty and is filled only when the asynchronous token request in getFcmToken succeeds,
     * so a login submitted before then, or after a failed request, passes an empty string.
     */
    private var fcmId: String = ""
    /**
     * true means the password is currently masked; the first tap on the eye reveals it and sets
     * this to false.
     */
    private var isPasswordShow=true
    /**
     * getLayout returns this field, so a value passed to setLayout replaces the default
     * activity_login layout for any later getLayout call.
     */
    private var layout = R.layout.activity_login

    override fun getLayout(): Int {
        return layout
    }
    fun setLayout(layout: Int) {
        this.layout = layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.loginViewModel = viewModel
        binding.loginActivity=this
        // The label names the language the toggle switches to: the "en" locale offers Arabic, and
        // any other value offers English.
        if(AppSession.locale == "en") {
            tvLang.text = getString(R.string.arabic)
        }
        else{
            tvLang.text = getString(R.string.english)
        }
        setListener()
        getFcmToken()
        viewModelInitialize()
    }

    private fun viewModelInitialize() {

        observerViewModel(this, viewModel.loginApiResponse) {
            onHandleLoginApi(it)
        }
        observerViewModel(this, viewModel.errorRes) { onHandleErrorResponse(it) }
    }

    fun onHandleErrorResponse(error: String) {
        progressDialog?.dismiss()
        DialogUtils.showToast(this, error, true)
    }





    fun onHandleLoginApi(loginApiResponse: LoginApiResponse) {

        progressDialog?.dismiss()
        // The token is kept both in preferences and in AppSession.userToken before the full user
        // details are saved.
        AppPreferences.getInstance(this).saveInPreference(Constants.KEY_TOKEN, loginApiResponse.token)
        AppSession.userToken = loginApiResponse.token
        val token_refresh_time = System.currentTimeMillis()
        // Expiry is set 10 seconds before the server's expires_in, converted to milliseconds from
        // now: expires_in 3600 at time T gives T + 3,590,000.
        val token_exp_time = (loginApiResponse.expires_in.toInt() - 10) * 1000 + token_refresh_time
        loginApiResponse.userTokenExpireTime = token_exp_time
        loginApiResponse.tokenRefreshtime = token_refresh_time
        AppPreferences.getInstance(this).saveUserDetails(loginApiResponse)
        // Flag 1 opens HomeActivity on the projects tab, and its clear-task flags remove this
        // screen from the back stack.
        HomeActivity.open(currActivity,1)

    }

    private fun setListener() {
        btnLogin.setOnClickListener(this)
        consrt_lang.setOnClickListener(this)
        tvForgetPassword.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // The progress dialog and request start only when every field passes; otherwise
            // checkValidation has already shown the first error.
            R.id.btnLogin -> if (checkValidation()) {
                btnLogin.isPressed = true
                progressDialog?.show()
                viewModel.executeLogin(fcmId)
            }
            R.id.tvForgetPassword -> ForgetPasswordActivity.open(currActivity)
            R.id.consrt_lang ->  switchLang()
        }
    }

    private fun checkValidation(): Boolean {
        strCompanyName =etCompany.text.toString().trim()
        // The subdomain is lower-cased with the device locale before it is validated, so "Acme" is
        // checked as "acme".
        strCompanyName = strCompanyName.toLowerCase(Locale.getDefault());
        strEmail = etEmail.text.toString().trim()
        strPassword = etPassword.text.toString().trim()
        var check = true
        var str=""
        // Checks run top to bottom and stop at the first failure, so only one message shows at a
        // time, always in tvCompanyDomainError; that view is hidden only when all six checks pass.
        if (RegExp.chkEmpty(strCompanyName)) {
            check = false
            str = getString(R.string.subdomain_error)
            DialogUtils.showCustomSnackbar(currActivity,tvCompanyDomainError, str)
        }
        else if (!RegExp.isValidSUBDOMAIN(strCompanyName)) {
            check = false
            str = getString(R.string.subdomain_invalid)
            DialogUtils.showCustomSnackbar(currActivity,tvCompanyDomainError, str)
        }
        else if (RegExp.chkEmpty(strEmail)) {
            check = false
            str = getString(R.string.email_required)
            DialogUtils.showCustomSnackbar(currActivity, tvCompanyDomainError,str)
        }
        else if (!RegExp.isValidEmail(strEmail)) {
            check = false
            str = getString(R.string.email_invalid)
            DialogUtils.showCustomSnackbar(currActivity,tvCompanyDomainError, str)
        }

        else if (RegExp.chkEmpty(strPassword)) {
            check = false
            str = getString(R.string.password_required)
            DialogUtils.showCustomSnackbar(currActivity, tvCompanyDomainError,str)
        }
        else if (!RegExp.isValidPASSWORD(strPassword)) {
            check = false
            str = getString(R.string.password_invalid)
            DialogUtils.showCustomSnackbar(currActivity, tvCompanyDomainError,str)
        } else {
            check = true
            tvCompanyDomainError.visibility= View.GONE
        }

        return check
    }

    private fun switchLang() {
        // Only "ar" switches to English; "en" or any other value switches to Arabic.
        if (AppSession.locale == "ar") {
            AppSession.locale = "en"
            AppPreferences.getInstance(currActivity).saveInPreference(Constants.KEY_PREF_USER_LANGUAGE, AppSession.locale)
            AppSession.localeEnglish = true
            // Restarting through open clears the task and recreates this screen, discarding
            // anything typed.
            LoginActivity.open(currActivity)

        } else {
            AppSession.locale = "ar"
            AppPreferences.getInstance(currActivity).saveInPreference(Constants.KEY_PREF_USER_LANGUAGE, AppSession.locale)
            AppSession.localeEnglish = false
            LoginActivity.open(currActivity)
        }

    }

    private fun getFcmToken() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("", "getInstanceId failed", task.exception)
                return@addOnCompleteListener
            }
            // Get new Instance ID token
            val token = task.result?.token!!

            fcmId = token
            AppPreferences.getInstance(applicationContext).saveInPreference(Constants.KEY_FCM_TOKEN, fcmId)
        }
    }
    fun showHidePassword(view: View){
        if(isPasswordShow){
            view_password.setImageResource(R.drawable.ic_eye_hide)
            isPasswordShow=false
            etPassword.setTransformationMethod(null)
            // Moves the cursor to the end of the trimmed text, so with trailing spaces it lands
            // before them.
            etPassword.setSelection(etPassword.getText().trim().toString().length)
        }
        else{
            view_password.setImageResource(R.drawable.ic_eye)
            isPasswordShow=true
            etPassword.setTransformationMethod(PasswordTransformationMethod())
            etPassword.setSelection(etPassword.getText().trim().toString().length)
        }
    }
    companion object {

        fun open(currActivity: Activity) {

            val intent = Intent(currActivity, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            currActivity.startActivity(intent)
        }
    }
}
