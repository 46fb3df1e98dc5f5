package com.taltadex.eyenakClient

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taltadex.eyenakClient.activity.HomeActivity
import com.taltadex.eyenakClient.activity.LoginActivity
import com.taltadex.eyenakClient.utils.AppSession
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

/**
 * Runs the app under Robolectric against a fresh stub server for each test (on one port, since
 * the app's client keeps its base URL).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        if (port != 0) shared.stop()
        shared = StubServer.start(port)
        port = shared.port()
        server = shared
        System.setProperty("eyenak.server", server.baseUrl())
        AppSession.locale = "en"
        AppSession.localeEnglish = true
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-device")
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Lets the main looper and the app's requests run until [done] holds. */
    fun idleUntil(seconds: Long = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Lets requests finish: idles for a while. */
    fun settle(millis: Long = 600) {
        val end = System.currentTimeMillis() + millis
        idleUntil { System.currentTimeMillis() > end }
    }

    /** Scrolls [rv] to row [i] and returns its view. */
    fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i)
        idleUntil { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Waits for [from] to start an activity, checks it is [type] and starts it. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return launch(type, intent)
    }

    /** Signs in through the login screen, which stores the user and opens Home. */
    fun signIn(email: String = GUEST, password: String = PASSWORD): HomeActivity {
        val login = launch(LoginActivity::class.java)
        login.etCompany.setText("acme")
        login.etEmail.setText(email)
        login.etPassword.setText(password)
        login.btnLogin.performClick()
        return follow(login, HomeActivity::class.java)
    }

    /** Runs [act] against a stopped server and checks that the screen shows why it failed. */
    fun showsTheFailure(act: () -> Unit) {
        ShadowToast.reset()
        act()
        idleUntil { ShadowToast.getLatestToast() != null }
        settle()
        assertTrue(lastToast(), lastToast().startsWith("Failed to connect"))
    }

    fun lastToast(): String = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToast).text.toString()

    /** Every visible text of the activity's window, snackbars included. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        const val GUEST = "guest@acme.test"
        const val PASSWORD = "Secret@123"
        private var port = 0
        private lateinit var shared: StubServer
    }
}
