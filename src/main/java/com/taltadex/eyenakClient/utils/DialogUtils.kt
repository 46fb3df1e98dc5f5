/*
 * Gathers shared UI helpers for activities: a loader overlay that plays an animated GIF, red and
 * custom-layout snackbars, styled toasts, a connectivity check that offers Wi-Fi or mobile-data
 * settings, and keyboard hiding. showProgress and createProgress both build the same loader dialog
 * and return it, and the caller keeps it and later passes it to hideProgress. createProgress
 * leaves showing to the caller. isInternetOn calls dialogInternet, which shares the private dialog
 * field across calls, so a new no-connection prompt first dismisses the one it replaces.
 */
package com.taltadex.eyenakClient.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.taltadex.eyenakClient.R

object DialogUtils {
    /**
     * While this stays false, printLog discards every message, including the one hideKeyboard
     * writes when it catches an exception.
     */
    val isAppDebug: Boolean = false

    fun printLog(tag: String, message: String) {
        if (isAppDebug) Log.d(tag, message)
    }

    fun showProgress(activity: Activity): Dialog {
        val dialog = Dialog(activity, android.R.style.Theme_Panel)
        dialog.setContentView(
            activity.layoutInflater.inflate(
                R.layout.dialog_progress, null
            )
        )
        // Taps outside the loader do not close it, so it stays up until hideProgress dismisses it
        // or the back key cancels it.
        dialog.setCanceledOnTouchOutside(false)
        val imageViewTarget = dialog.findViewById<ImageView>(R.id.ivLoader)
        // Loading as a GIF makes the loader animate instead of showing a single still frame.
        Glide.with(activity).asGif().load(R.drawable.eyenak_loader).into(imageViewTarget)

        // Showing a window for an activity that is finishing can fail because its window is going
        // away, so the dialog is returned unshown and hideProgress on it does nothing.
        if (!activity.isFinishing)
            dialog.show()
        return dialog
    }

    /**
     * Builds the same loader as showProgress but returns it unshown, so the caller chooses when to
     * call show().
     */
    fun createProgress(activity: Activity): Dialog {
        val dialog = Dialog(activity, android.R.style.Theme_Panel)
        dialog.setContentView(
            activity.layoutInflater.inflate(
                R.layout.dialog_progress, null
            )
        )
        dialog.setCanceledOnTouchOutside(false)
        val imageViewTarget = dialog.findViewById<ImageView>(R.id.ivLoader)
        Glide.with(activity).asGif().load(R.drawable.eyenak_loader).into(imageViewTarget)

        return dialog
    }

    fun hideProgress(overlayDialog: Dialog) {
        // The isShowing check lets callers pass a dialog that was never shown or is already
        // dismissed.
        if (overlayDialog.isShowing)
            overlayDialog.dismiss()
    }

    fun showSnackBar(activity: Activity, textView: TextView, message: String) {
        // Uses a 1000 ms duration instead of one of the LENGTH_ constants.
        val snackbar = Snackbar.make(textView, message, 1000)
        val view = snackbar.view
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorTextRed))
        // snackbar_text is Material's own message view, recolored here to white on the red
        // background.
        view.findViewById<TextView>(R.id.snackbar_text).setTextColor(ContextCompat.getColor(activity, R.color.colorWhite))
        snackbar.show()
    }

    fun showCustomSnackbar(activity: Activity, view: View, string: String) {
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)
        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        val textView = snackbarLayout.findViewById<View>(R.id.snackbar_text) as TextView
        // The built-in message is hidden rather than removed, so the custom layout carries the
        // text.
        textView.visibility = View.INVISIBLE
        val snackView = activity.layoutInflater.inflate(R.layout.layout_snackbar, null)
        snackView.findViewById<TextView>(R.id.tvMsg).text = string
        snackbarLayout.setPadding(0, 0, 0, 0)
        // Index 0 puts the custom view before the snackbar's own children, and the zero padding
        // lets it reach the edges.
        snackbarLayout.addView(snackView, 0)
        snackbar.show()
    }

    fun showToast(activity: Activity?, message: String, isError: Boolean) {

        // A null activity shows nothing.
        if (activity != null) {
            val toast = Toast(activity)
            val v: View =
                LayoutInflater.from(activity).inflate(R.layout.toast_view, null, false)
            (v.findViewById(R.id.tvToast) as TextView).text = message
            // Errors get the error background with white text, and everything else gets the
            // success background with primary-colored text.
            if (isError) {
                (v.findViewById(R.id.tvToast) as TextView).background =
                    ContextCompat.getDrawable(activity, R.drawable.bg_toast_error)
                (v.findViewById(R.id.tvToast) as TextView).setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.colorWhite
                    )
                )
            } else {
                (v.findViewById(R.id.tvToast) as TextView).background =
                    ContextCompat.getDrawable(activity, R.drawable.bg_toast_success)
                (v.findViewById(R.id.tvToast) as TextView).setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.colorPrimary
                    )
                )

            }
            toast.view = v
            toast.duration = Toast.LENGTH_SHORT
            toast.show()
        }

    }

    //pass the activity and fragment(if needed)
    // request code is needed to handle the activity results
    fun isInternetOn(activity: Activity, fragment: Fragment?, requestCode: Int): Boolean {

        // get Connectivity Manager object to check connection
        val cm: ConnectivityManager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        //Check for network connections
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.state ==
            NetworkInfo.State.CONNECTED ||
            cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.CONNECTING ||
            cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.state == NetworkInfo.State.CONNECTING ||
            cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.CONNECTED
        ) {

            // Mobile or Wi-Fi, connected or connecting, counts as online.
            return true

        } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.state ==
            NetworkInfo.State.DISCONNECTED ||
            cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.DISCONNECTED
        ) {
            // Reached only when neither network is connected or connecting and at least one
            // reports DISCONNECTED. For example, mobile DISCONNECTED with Wi-Fi null returns false
            // and opens the prompt.
            dialogInternet(activity, fragment, requestCode)

            return false
        }

        // Any other states, such as both networks returning null or being SUSPENDED, return false
        // without a prompt.
        return false
    }

    /**
     * Holds the last no-connection prompt so that the next call can dismiss it before building
     * another.
     */
    private var dialog: Dialog? = null
    private fun dialogInternet(activity: Activity, fragment: Fragment?, requestCode: Int) {
        if (dialog != null && dialog!!.isShowing)
            dialog!!.dismiss()
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(activity.getString(R.string.noConnection))
        builder.setMessage(activity.getString(R.string.turnOnInternet))
        builder.setNegativeButton(activity.getString(R.string.mobileData)) { _, _ ->
            val intentset = Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
            // With a fragment, the settings result is delivered to the fragment's onActivityResult
            // with requestCode instead of the activity's.
            if (fragment == null)
                activity.startActivityForResult(intentset, requestCode)
            else
                fragment.startActivityForResult(intentset, requestCode)

        }
        builder.setPositiveButton(activity.getString(R.string.wifi)) { _, _ ->
            val intentSet = Intent(Settings.ACTION_WIFI_SETTINGS)
            if (fragment == null)
                activity.startActivityForResult(intentSet, requestCode)
            else
                fragment.startActivityForResult(intentSet, requestCode)

        }
        // builder.show() creates and displays the dialog, and keeping it lets a later call dismiss
        // it.
        dialog = builder.show()
    }

    //hide keyboard
    fun hideKeyboard(activity: Activity?) {
        // Missing activity, focus or window token each mean there is no keyboard to hide, and the
        // method returns silently.
        if (activity != null)
            if (activity.currentFocus != null)
                if (activity.currentFocus?.windowToken != null) {
                    val imm: InputMethodManager =
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    try {
                        imm.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
                    } catch (e: NullPointerException) {
                        // The exception is swallowed, and its log line only appears when
                        // isAppDebug is true.
                        printLog("null", "null")
                    }
                }
    }
}
