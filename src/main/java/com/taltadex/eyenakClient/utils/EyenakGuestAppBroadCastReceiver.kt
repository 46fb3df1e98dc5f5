/*
 * Signs the user out when a broadcast arrives: unless the intent's TOKEN_EXPIRED extra is
 * "expired", it clears stored user details and the FCM token, then opens LoginActivity.
 */
package com.taltadex.eyenakClient.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.taltadex.eyenakClient.activity.LoginActivity

class EyenakGuestAppBroadCastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        println("Broadcast received")
        // An "expired" extra only prints a message and clears nothing.
        if (intent?.getStringExtra("TOKEN_EXPIRED") == "expired") {
            println("Token has been expired")
        } else {
            AppPreferences.getInstance(context!!).clearUserDetails()
            AppPreferences.getInstance(context).clearUserDetails()
            AppPreferences.getInstance(context).clearPreference(Constants.KEY_FCM_TOKEN)
            val loginIntent = Intent(context, LoginActivity::class.java)
            // NEW_TASK lets a receiver's non-activity context start LoginActivity.
            loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(loginIntent)
        }
    }
}
