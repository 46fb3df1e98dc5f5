/*
 * Fullscreen, light-mode splash screen that asks SplashViewModel for the current app version and
 * acts on the result. A server version string that sorts after "2.0" shows a non-cancelable update
 * dialog. Otherwise, after three seconds, it opens HomeActivity when a user is stored in
 * AppPreferences, or LoginActivity if not, and then finishes. The pending move is held in route on
 * a Handler, so onStop cancels it and onStart posts it again with the full delay. Errors dismiss
 * the progress dialog and show a toast.
 */
package com.taltadex.eyenakClient.activities

import android.app.AlertDialog
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.ContextThemeWrapper
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.activity.HomeActivity
import com.taltadex.eyenakClient.activity.LoginActivity
import com.taltadex.eyenakClient.base.BaseActivity
import com.taltadex.eyenakClient.databinding.ActivitySplashBinding
import com.taltadex.eyenakClient.models.AppVersion
import com.taltadex.eyenakClient.models.Notification
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.SplashViewModel

@Suppress("UNREACHABLE_CODE")
class SplashActivity : BaseActivity<ActivitySplashBinding, SplashViewModel>(SplashViewModel::class.java) {

    private var currActivity: Activity = this
    private var fcmId = ""
    private var notificationModel: Notification? = null
    private val handler = Handler()
    // The pending move on from the splash, kept so that leaving cancels it and coming back posts it
    // again.
    private var route: Runnable? = null

    override fun getLayout(): Int = R.layout.activity_splash

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        getExtra()
        viewModel.fetchAppVersion()
        observerViewModel(viewModel.liveCurrentVersionApiResponse, ::onHandleCurrentVersionResp)
        observerViewModel(viewModel.errorRes, ::onHandleErrorRes)

    }

    fun getExtra() {
        if (intent.hasExtra("notification_data")) {
            notificationModel = intent.getSerializableExtra("notification_data") as Notification
        }
    }

    private fun onHandleCurrentVersionResp(data: AppVersion) {
        getProgressDialog()?.dismiss()


        val app_version = data.app_version
        try {
            // Versions are compared as plain strings, character by character. For example, "2.1"
            // sorts after "2.0" and shows the update dialog, while an equal "2.0" gives 0 and goes
            // on to routing.
            if ("2.0".compareTo(app_version) < 0) {
                showForceUpdateDialog()
            } else {
                // The stored user is read once, when the response arrives, so the choice between
                // Home and Login is fixed before the delay starts.
                var currentUser = AppPreferences.getInstance(currActivity).userDetails
                route = Runnable {

                    if (currentUser != null) {
                            HomeActivity.open(currActivity, 1)
                    } else {
                        LoginActivity.open(currActivity)
                    }

                    // The slide transition is set right after the next activity starts. finish()
                    // then removes the splash from the back stack, so Back does not return to it.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
                    finish()
                }
                handler.postDelayed(route!!, 3000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onStart() {
        super.onStart()
        // Back on the splash: the full delay runs again before it moves on.
        route?.let { handler.postDelayed(it, 3000) }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the splash cancels the move on, so nothing opens after the user has left.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Because the dialog is not cancelable, Back and outside touches leave it open. The Update
     * button opens the store listing for this package and then cancels the dialog. If no activity
     * can handle the link, the exception is swallowed.
     */
    private fun showForceUpdateDialog() {
        val alertDialog = AlertDialog.Builder(
            ContextThemeWrapper(
                currActivity,
                theme
            )
        )
        alertDialog.setTitle(currActivity.getString(R.string.youAreNotUpdatedTitle))
        alertDialog.setMessage(currActivity.getString(R.string.youAreNotUpdatedMessage))
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(
            R.string.update
        ) { dialog, which ->
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "http://play.google.com/store/apps/details?id=" + currActivity.packageName
                        )
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
            }
            dialog.cancel()
        }
        alertDialog.show()
    }

    /**
     * Dismisses any progress dialog, prints the message to standard output and shows it as a
     * toast. No route is scheduled here, so the splash stays open.
     */
    private fun onHandleErrorRes(errorRes: String) {
        getProgressDialog()?.dismiss()
        println(errorRes)
        DialogUtils.showToast(currActivity, errorRes, true)
    }


}
