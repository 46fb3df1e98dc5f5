/*
 * Runs the email-code check step of a password reset: it reads the email and token passed in by
 * open, shows the email in the prompt, and sends the typed code to the UtilityViewModel once the
 * code is complete. LiveData observers registered in onCreate route the outcomes. A verify success
 * goes on to CreatePasswordActivity with the same token, an error shows a toast, and a resend
 * success restarts the timer. A two-minute countdown keeps the resend link hidden until it ends.
 */
package com.taltadex.eyenakClient.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.base.BaseDarkActivity
import com.taltadex.eyenakClient.base.BaseResponse
import com.taltadex.eyenakClient.databinding.ActivityForgetPasswordBinding
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.UtilityViewModel
import com.mukesh.OtpView
import java.util.concurrent.TimeUnit

class CheckEmailActivity : BaseDarkActivity<ActivityForgetPasswordBinding, UtilityViewModel>(UtilityViewModel::class.java), View.OnClickListener {
    private var currActivity: Activity = this
    private var strEmail: String = ""
    private var hash_token : String = ""
    private var id = 0
    private var timer: CountDownTimer? = null


    companion object{
        /**
         * The extra keys "email", "id" and "token" must match the keys read in getExtra, or the
         * non-null assertions there throw.
         */
        fun open(currActivity: Activity, email: String, id : Int , hashToken : String){
            currActivity.startActivity(
                Intent(currActivity, CheckEmailActivity::class.java).apply {
                    putExtra("email", email)
                    putExtra("id", id)
                    putExtra("token", hashToken)
                }
            )
        }
    }

    override fun getLayout(): Int = R.layout.activity_check_email

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setListener()
        // Observers are attached before getExtra sets the OTP listener, so a verify result can
        // never arrive without a handler.
        observerViewModel(this, viewModel.liveDataVerifyResp, ::onHandleVerifyEmailResp)
        observerViewModel(this, viewModel.errorRes, ::handleOnErrorResponse)
        observerViewModel(this, viewModel.successResponse, ::onHandleResendOtp)

        getExtra()
        countDownTimer()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.check_your_email)

    }

    private fun countDownTimer() {

        findViewById<TextView>(R.id.tvTimer).visibility = View.VISIBLE
        // Counts down 120 seconds, ticking once per second; each call replaces the timer field,
        // which onDestroy cancels.
        timer = object : CountDownTimer(120000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                var mins = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                var seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                // Gives the seconds left within the current minute, so 95000 ms gives mins 1 and
                // countDownSecs 95 - 60 = 35, shown as "01 : 35 ".
                var countDownSecs =
                    seconds - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                findViewById<TextView>(R.id.tvTimer).setText(
                    "" + String.format(
                        "%02d : %02d ",
                        mins,
                        countDownSecs
                    )
                )

            }

            // The resend link only appears once the countdown has finished.
            override fun onFinish() {
                findViewById<TextView>(R.id.tvTimer).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llResendOtp).visibility = View.VISIBLE
            }

        }.start()
    }

    override fun onDestroy() {
        // Cancelling stops later ticks from touching the views of a destroyed activity.
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Runs after a resend succeeds: it starts a fresh two-minute countdown and hides the link
     * again.
     */
    private fun onHandleResendOtp(res: Any) {
        progressDialog?.dismiss()
        countDownTimer()
        findViewById<LinearLayout>(R.id.llResendOtp).visibility = View.GONE
    }

    private fun handleOnErrorResponse(error: String) {
        progressDialog?.dismiss()
        DialogUtils.showToast(this, error, true)
    }

    private fun onHandleVerifyEmailResp(res: BaseResponse<Any>) {
        progressDialog?.dismiss()
        DialogUtils.showToast(this, res.message, false)
        // The token from the intent, not the response, is handed to the next screen.
        CreatePasswordActivity.open(currActivity, hash_token)

    }

    private fun getExtra() {
        if (intent != null) {
            // Both string extras are asserted non-null, so starting this activity without open's
            // extras crashes here.
            strEmail = intent.getStringExtra("email")!!
            id = intent.getIntExtra("id", 0)
            hash_token = intent.getStringExtra("token")!!
            var strVerificationMsg = getString(R.string.verify_code_msg)
            // Put the e-mail address in place of the "[x]" marker
            strVerificationMsg =
                strVerificationMsg.replace(strVerificationMsg, strVerificationMsg.replace("[x]", strEmail))
            findViewById<TextView>(R.id.tvVerifyMsg).text = Html.fromHtml(strVerificationMsg)
            findViewById<OtpView>(R.id.otpView).setOtpCompletionListener { otp ->
                if (otp != "") {
                    viewModel.executeVerifyEmail(hash_token, otp)
                }
            }

        }
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llResendOtp).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The view is asserted non-null, and ids other than the two registered in setListener are
        // ignored.
        when (v!!.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
            R.id.llResendOtp -> {
                // With no connection, no request is sent and no progress dialog is shown.
                if (checkInternetConnection()) {
                    progressDialog?.show()
                    viewModel.executeResendOtp(hash_token)
                }

            }


        }
    }
}
