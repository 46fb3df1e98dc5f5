/*
 * Robolectric tests that walk the sign-in screens end to end against the test server. They cover
 * splash routing and the version check, login field checks, the English and Arabic switch, forgot
 * password with its OTP and countdown, change password, logout, token refresh, a blacklisted
 * guest, and what each screen does when the server cannot be reached. Each test types and clicks
 * on real activities, then uses follow to take the next started screen and idleUntil or settle to
 * let work finish before asserting. Stored prefs and server state carry across the steps of a
 * test, so a step that signs in or changes a password must come before the steps that rely on it.
 */
package com.taltadex.eyenakClient

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.mukesh.OtpView
import com.taltadex.eyenakClient.activities.SplashActivity
import com.taltadex.eyenakClient.activity.ChangePasswordActivity
import com.taltadex.eyenakClient.activity.CheckEmailActivity
import com.taltadex.eyenakClient.activity.CreatePasswordActivity
import com.taltadex.eyenakClient.activity.ForgetPasswordActivity
import com.taltadex.eyenakClient.activity.HomeActivity
import com.taltadex.eyenakClient.activity.LoginActivity
import com.taltadex.eyenakClient.activity.ProfileActivity
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.AppSession
import com.taltadex.eyenakClient.utils.Constants
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_profile.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class SignInJobsTest : AppTest() {

    /** Asks for a code for the guest and returns Forgot password and the Check email it opens. */
    private fun openCheckEmail(): Pair<ForgetPasswordActivity, CheckEmailActivity> {
        val forgot = launch(ForgetPasswordActivity::class.java)
        forgot.findViewById<EditText>(R.id.etCompanyNames).setText("acme")
        forgot.findViewById<EditText>(R.id.etEmails).setText(GUEST)
        forgot.findViewById<TextView>(R.id.btnContinue).performClick()
        return forgot to follow(forgot, CheckEmailActivity::class.java)
    }

    @Test
    fun splashOpensLoginOrHomeAfterItsDelayAndStopsAnOldVersion() {
        // The splash must wait: after 1000 ms nothing has started, and only later does it open
        // LoginActivity, since no one is signed in.
        val splash = launch(SplashActivity::class.java)
        settle(1000)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        follow(splash, LoginActivity::class.java)

        // This splash is stopped once its version answer has arrived. Four seconds later it still
        // must not have navigated, and resuming it must then open LoginActivity, so the jump waits
        // for the screen to be visible again.
        val left = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleUntil { left.get().viewModel.liveCurrentVersionApiResponse.value != null }
        left.pause().stop()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        assertNull(shadowOf(left.get()).peekNextStartedActivity())
        follow(left.start().resume().get(), LoginActivity::class.java)

        signIn()
        // Once signed in, the splash goes to HomeActivity instead.
        follow(launch(SplashActivity::class.java), HomeActivity::class.java)

        // With the server reporting version 2.1, the splash must show the not-updated dialog and
        // start nothing, even after 4000 ms.
        server.setAppVersion("2.1")
        val old = launch(SplashActivity::class.java)
        settle(4000)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.youAreNotUpdatedTitle), shadowOf(dialog).title)
        assertNull(shadowOf(old).peekNextStartedActivity())
    }

    @Test
    fun loginChecksEachFieldInOrderThenSignsInOrShowsTheServersMessage() {
        val login = launch(LoginActivity::class.java)
        // For an empty form the subdomain error shows first. The check runs on the device, so
        // there is no toast and no navigation.
        login.btnLogin.performClick()
        settle()
        assertTrue(texts(login).contains(app.getString(R.string.subdomain_error)))
        assertNull(ShadowToast.getLatestToast())
        assertNull(shadowOf(login).peekNextStartedActivity())

        // With the company filled in, an email with no dot in its domain is the next check that
        // fails.
        login.etCompany.setText("acme")
        login.etEmail.setText("guest@acme")
        login.etPassword.setText(PASSWORD)
        login.btnLogin.performClick()
        settle()
        assertTrue(texts(login).contains(app.getString(R.string.email_invalid)))
        assertNull(ShadowToast.getLatestToast())

        // A well-formed but wrong password reaches the server, whose message is shown word for
        // word as a toast.
        login.etEmail.setText(GUEST)
        login.etPassword.setText("Wrong@1234")
        login.btnLogin.performClick()
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("The password is incorrect.", lastToast())

        login.etPassword.setText(PASSWORD)
        login.btnLogin.performClick()
        // Success opens HomeActivity with flag 1 and stores the user. The token is also kept under
        // KEY_TOKEN, along with the server's user name, an expiry in the future and a non-empty
        // push token under KEY_FCM_TOKEN.
        val home = follow(login, HomeActivity::class.java)
        assertEquals(1, home.intent.getIntExtra("flag", 0))
        val prefs = AppPreferences.getInstance(app)
        val user = prefs.userDetails!!
        assertEquals(user.token, prefs.getFromPreference(Constants.KEY_TOKEN))
        assertEquals("Ahmad Mansour", user.user.name)
        assertTrue(user.userTokenExpireTime!! > System.currentTimeMillis())
        assertTrue(prefs.getFromPreference(Constants.KEY_FCM_TOKEN)!!.isNotEmpty())
    }

    @Test
    fun languageSwitchesBetweenEnglishAndArabicOnLoginAndProfile() {
        val login = launch(LoginActivity::class.java)
        // The language label names the other language, so on the English login it reads Arabic.
        assertEquals("Arabic", login.tvLang.text.toString())
        login.consrt_lang.performClick()
        // Switching recreates LoginActivity. The stored language becomes ar, the label names
        // English, and the login button holds characters from the Arabic block (U+0600 to U+06FF).
        val arabic = follow(login, LoginActivity::class.java)
        assertEquals("ar", AppPreferences.getInstance(app).getFromPreference(Constants.KEY_PREF_USER_LANGUAGE))
        assertEquals(arabic.getString(R.string.english), arabic.tvLang.text.toString())
        assertTrue(arabic.btnLogin.text.toString().any { it in '\u0600'..'\u06FF' })

        // The stored language stays ar through signIn, so the profile opens in Arabic. Its switch
        // returns to English through HomeActivity and sets AppSession.locale to en.
        signIn()
        val profile = launch(ProfileActivity::class.java)
        assertTrue(profile.tvLanguage.text.toString().any { it in '\u0600'..'\u06FF' })
        profile.llLanguageChange.performClick()
        follow(profile, HomeActivity::class.java)
        assertEquals("en", AppSession.locale)
        assertEquals("Arabic", launch(ProfileActivity::class.java).tvLanguage.text.toString())
    }

    @Test
    fun forgotPasswordMailsAnOtpThatOpensCreatePasswordAndTheNewPasswordSignsIn() {
        val forgot = launch(ForgetPasswordActivity::class.java)
        forgot.findViewById<EditText>(R.id.etCompanyNames).setText("acme")
        // With only the company filled in, the form stops at email_required.
        forgot.findViewById<TextView>(R.id.btnContinue).performClick()
        settle()
        assertTrue(texts(forgot).contains(app.getString(R.string.email_required)))

        forgot.findViewById<EditText>(R.id.etEmails).setText(GUEST)
        forgot.findViewById<TextView>(R.id.btnContinue).performClick()
        // Check email names the address the code went to, and its timer starts between 01 : 50 and
        // 01 : 59.
        val check = follow(forgot, CheckEmailActivity::class.java)
        assertTrue(check.findViewById<TextView>(R.id.tvVerifyMsg).text.contains(GUEST))
        assertTrue(check.findViewById<TextView>(R.id.tvTimer).text.startsWith("01 : 5"))

        val otpView = check.findViewById<OtpView>(R.id.otpView)
        // The wrong code is picked to differ from the real one: 1111 when the server's code is
        // 0000, otherwise 0000. A fourth digit sends the code at once, with no button.
        otpView.setText(if (server.otpFor(GUEST) == "0000") "1111" else "0000")
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("The OTP is invalid.", lastToast())
        assertNull(shadowOf(check).peekNextStartedActivity())
        // The real code opens CreatePasswordActivity.
        otpView.setText(server.otpFor(GUEST))
        val create = follow(check, CreatePasswordActivity::class.java)
        create.findViewById<EditText>(R.id.etPassword).setText("Fresh@2026")
        // A confirm field that differs gives password_match_error, checked on the device.
        create.findViewById<EditText>(R.id.etConfirmPassword).setText("Fresh@2025")
        create.findViewById<View>(R.id.btnSavePassword).performClick()
        settle()
        assertTrue(texts(create).contains(app.getString(R.string.password_match_error)))

        // A matching pair signs the guest in and opens HomeActivity. Clearing the stored user and
        // signing in with the new password shows that the server kept it.
        create.findViewById<EditText>(R.id.etConfirmPassword).setText("Fresh@2026")
        create.findViewById<View>(R.id.btnSavePassword).performClick()
        follow(create, HomeActivity::class.java)
        assertEquals("Ahmad Mansour", AppPreferences.getInstance(app).userDetails!!.user.name)
        AppPreferences.getInstance(app).clearUserDetails()
        signIn(password = "Fresh@2026")
    }

    @Test
    fun checkEmailOffersResendAfterTheCountdownAndRestartsIt() {
        val (_, check) = openCheckEmail()
        val first = server.otpFor(GUEST)
        val resend = check.findViewById<LinearLayout>(R.id.llResendOtp)
        // 121 seconds of looper time covers the whole countdown, after which the resend row shows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(121))
        assertEquals(android.view.View.VISIBLE, resend.visibility)
        // Resending must hide the row, get a new code from the server and restart the timer from
        // 01 : 5x.
        resend.performClick()
        idleUntil { resend.visibility != android.view.View.VISIBLE }
        assertTrue(server.otpFor(GUEST) != first)
        assertTrue(check.findViewById<TextView>(R.id.tvTimer).text.startsWith("01 : 5"))
    }

    @Test
    fun aRequestThatCannotReachTheServerShowsWhyAndGoesNoFurther() {
        // Every screen is opened, and signed in where needed, while the server still runs, because
        // opening them needs it. Only the final actions run with the server down.
        val (forgot, check) = openCheckEmail()
        val create = launch(CreatePasswordActivity::class.java, Intent().putExtra("token", "t"))
        create.findViewById<EditText>(R.id.etPassword).setText("Fresh@2026")
        create.findViewById<EditText>(R.id.etConfirmPassword).setText("Fresh@2026")
        signIn()
        val change = launch(ChangePasswordActivity::class.java)
        for (field in listOf(R.id.etOldPassword, R.id.etPassword, R.id.etConfirmPassword)) change.findViewById<EditText>(field).setText(PASSWORD)
        val profile = launch(ProfileActivity::class.java)
        server.stop()
        // showsTheFailure wraps each action. The splash, forgot password, resend, create password,
        // change password and logout are each expected to show why they failed.
        showsTheFailure { launch(SplashActivity::class.java) }
        showsTheFailure { forgot.findViewById<TextView>(R.id.btnContinue).performClick() }
        val resend = check.findViewById<LinearLayout>(R.id.llResendOtp)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(121))
        showsTheFailure { resend.performClick() }
        // The resend row stays visible so the guest can try again.
        assertEquals(View.VISIBLE, resend.visibility)
        showsTheFailure { create.findViewById<View>(R.id.btnSavePassword).performClick() }
        showsTheFailure { change.findViewById<View>(R.id.btnSavePassword).performClick() }
        showsTheFailure { profile.llLogout.performClick() }
        // A logout that fails keeps the stored user.
        assertNotNull(AppPreferences.getInstance(app).userDetails)
        // None of the screens may have started another one.
        for (screen in listOf(forgot, check, create, change, profile)) assertNull(shadowOf(screen).peekNextStartedActivity())
    }

    @Test
    fun changePasswordChecksTheFieldsAndTheOldPasswordThenSignsInWithTheNewOne() {
        signIn()
        val change = launch(ChangePasswordActivity::class.java)
        change.findViewById<EditText>(R.id.etOldPassword).setText(PASSWORD)
        change.findViewById<EditText>(R.id.etPassword).setText("Better@2026")
        // With the confirm field left empty, the device check reports confirm_password_required
        // before any request is sent.
        change.findViewById<View>(R.id.btnSavePassword).performClick()
        settle()
        assertTrue(texts(change).contains(app.getString(R.string.confirm_password_required)))

        // A wrong old password reaches the server, whose message is shown as a toast.
        change.findViewById<EditText>(R.id.etOldPassword).setText("Wrong@1234")
        change.findViewById<EditText>(R.id.etConfirmPassword).setText("Better@2026")
        change.findViewById<View>(R.id.btnSavePassword).performClick()
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("The old password is incorrect.", lastToast())

        // The right old password opens HomeActivity with the success toast, and the new password
        // then signs in.
        change.findViewById<EditText>(R.id.etOldPassword).setText(PASSWORD)
        change.findViewById<View>(R.id.btnSavePassword).performClick()
        follow(change, HomeActivity::class.java)
        assertEquals(app.getString(R.string.password_changed_successfully), lastToast())
        AppPreferences.getInstance(app).clearUserDetails()
        signIn(password = "Better@2026")
    }

    @Test
    fun logoutEndsTheTokenAndOpensLogin() {
        signIn()
        val token = AppPreferences.getInstance(app).getFromPreference(Constants.KEY_TOKEN)
        val profile = launch(ProfileActivity::class.java)
        profile.llLogout.performClick()
        follow(profile, LoginActivity::class.java)
        assertNull(AppPreferences.getInstance(app).userDetails)
        assertNull(AppPreferences.getInstance(app).getFromPreference(Constants.KEY_TOKEN))
        // The old token is sent over a plain HttpURLConnection, outside the app's client, to show
        // that the server itself now answers 401 for it.
        val status = (java.net.URL(Constants.BASE_URL + "projects/list").openConnection() as java.net.HttpURLConnection)
            .apply { setRequestProperty("Authorization", "Bearer $token") }.responseCode
        assertEquals(401, status)
    }

    @Test
    fun anExpiredTokenIsRefreshedFirstAndABlacklistedGuestIsSignedOut() {
        signIn()
        val prefs = AppPreferences.getInstance(app)
        // An expiry one millisecond in the past makes the stored token count as expired before
        // HomeActivity loads.
        val expired = prefs.userDetails!!.apply { userTokenExpireTime = System.currentTimeMillis() - 1 }
        prefs.saveUserDetails(expired)
        val home = launch(HomeActivity::class.java, Intent().putExtra("flag", 1))
        // Once Home's list has rows, the stored token must have changed, match KEY_TOKEN and carry
        // a future expiry.
        idleUntil { home.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)?.adapter?.itemCount ?: 0 > 0 }
        val renewed = prefs.userDetails!!
        assertTrue(renewed.token != expired.token)
        assertEquals(renewed.token, prefs.getFromPreference(Constants.KEY_TOKEN))
        assertTrue(renewed.userTokenExpireTime!! > System.currentTimeMillis())

        prefs.clearUserDetails()
        // This guest is treated as blacklisted. After signing in, the stored user must clear and
        // LoginActivity must be started through the application context.
        val blocked = signIn(email = "blocked@acme.test")
        idleUntil { prefs.userDetails == null }
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNotNull(blocked)
    }
}
