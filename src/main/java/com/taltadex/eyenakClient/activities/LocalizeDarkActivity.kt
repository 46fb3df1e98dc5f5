/*
 * Base activity that, on creation, draws content behind a transparent status bar with dark status
 * icons and applies the stored language to the base context's resources. It also records the
 * device's Android ID in AppSession. It hides the soft keyboard when a touch lands outside the
 * focused text field. Its socket listeners log their first argument on the UI thread, and the
 * disconnect listener can also reconnect AppSession's shared socket.
 */
package com.taltadex.eyenakClient.activities

import android.app.UiModeManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.github.nkzawa.emitter.Emitter
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.AppSession
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.Constants
import java.util.Locale

open class LocalizeDarkActivity : AppCompatActivity() {
    var mWakeLock: PowerManager.WakeLock? = null
    private var uiModeManager: UiModeManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //***Change Status Bar Text Color***
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        //***Change Status Bar Background Color***
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }
        setLocale()
    }
    /**
     * A null preference leaves the configuration unchanged. "en" selects English, and any other
     * value, "ar" included, selects Arabic and sets localeEnglish to false. The device ID is
     * stored before this check, so it is set even when no language was saved.
     */
    private fun setLocale() {
        val res = baseContext.resources
        val dm = res.displayMetrics
        val conf = res.configuration
        val locale = AppPreferences.getInstance(this).getFromPreference(Constants.KEY_PREF_USER_LANGUAGE)
        AppSession.deviceId=Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        if (locale != null) {
            if (locale == "en") {
                conf.setLocale(Locale("en"))
                AppSession.locale = "en"
                AppSession.localeEnglish=true
            } else if (locale == "ar") {
                conf.setLocale(Locale("ar"))
                AppSession.locale = "ar"
                AppSession.localeEnglish=false
            } else {
                conf.setLocale(Locale("ar"))
                AppSession.locale = "ar"
                AppSession.localeEnglish=false
            }
            res.updateConfiguration(conf, dm)
        }
    }

    private val onConnected = Emitter.Listener {
        // Only the first event argument is logged; an empty argument array gives null, and nothing
        // is logged.
        val data = if (it.isEmpty()) null else it[0]?.toString()
        runOnUiThread {
            if (data != null) {
                Log.e("onConnected", data)
            }
        }
    }

    private val onConnectError = Emitter.Listener {
        val data = if (it.isEmpty()) null else it[0]?.toString()
        runOnUiThread {
            if (data != null) {
                Log.e("onConnectError", data)
            }
        }
    }

    private val onDisconnect = Emitter.Listener {
        try {
            val data = if (it.isEmpty()) null else it[0]?.toString()
            runOnUiThread {
                if (data != null) {
                    Log.e("onDisconnect", data)
                    // Reconnect the shared socket if it dropped
                    if (AppSession.mSocket != null && !AppSession.mSocket!!.connected()) {
                        AppSession.mSocket!!.on("connect", onConnected)
                        AppSession.mSocket!!.connect()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * On an up or move event while an EditText outside android.webkit has focus, the raw touch
     * point is shifted into the field's parent coordinates as rawX plus left minus screen x. For
     * example, a field with left 20 at screen x 20 maps rawX 300 to 300, which is past a right
     * edge of 280, so the keyboard is hidden. The event always goes on to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val view = currentFocus
        if (view != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && view is EditText && !view.javaClass.name.startsWith(
                "android.webkit."
            )
        ) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)

            val x = ev.rawX + view.left - location[0]
            val y = ev.rawY + view.top - location[1]

            if (x < view.left || x > view.right || y < view.top || y > view.bottom) {
                DialogUtils.hideKeyboard(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
