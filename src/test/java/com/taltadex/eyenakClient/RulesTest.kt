/*
 * Robolectric tests for rules spread across the app: the RegExp checks behind the sign-in form,
 * how EyenakGuestRepo.errorResponse turns an HTTP error into a message, snackbar colours, the
 * stored token expiry, notification paging, how a post's attachments are laid out and how a reply
 * sends its files. The tests use AppTest's helpers against the test server. A test that needs a
 * guest calls signIn() first, drives real screens, and waits with idleUntil or settle so that
 * queued work and requests finish before it asserts.
 */
package com.taltadex.eyenakClient

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.taltadex.eyenakClient.Listeners.OnLikeListener
import com.taltadex.eyenakClient.activity.LoginActivity
import com.taltadex.eyenakClient.activity.NotificationActivity
import com.taltadex.eyenakClient.activity.PostReplyActivity
import com.taltadex.eyenakClient.adapters.UpdateAdapters
import com.taltadex.eyenakClient.base.EyenakGuestRepo
import com.taltadex.eyenakClient.models.Files
import com.taltadex.eyenakClient.models.Guest
import com.taltadex.eyenakClient.models.LoginApiResponse
import com.taltadex.eyenakClient.models.Post
import com.taltadex.eyenakClient.models.User
import com.taltadex.eyenakClient.netUtils.APIClient
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.RegExp
import droidninja.filepicker.FilePickerConst
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_post_reply.*
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import retrofit2.Response
import java.io.File

class RulesTest : AppTest() {

    @Test
    fun signInFormRules() {
        // chkEmpty is expected to treat whitespace-only input as empty: two spaces count as empty,
        // one letter does not.
        assertTrue(RegExp.chkEmpty("  "))
        assertFalse(RegExp.chkEmpty("a"))
        // A subdomain may hold letters, digits and an inner hyphen, but a leading hyphen or a dot
        // fails, so a full host name such as acme.com is not accepted.
        assertTrue(RegExp.isValidSUBDOMAIN("acme-2"))
        assertFalse(RegExp.isValidSUBDOMAIN("-acme"))
        assertFalse(RegExp.isValidSUBDOMAIN("acme.com"))
        // An email needs a dot in its domain part and no space, so guest@acme fails.
        assertTrue(RegExp.isValidEmail("guest@acme.test"))
        assertFalse(RegExp.isValidEmail("guest@acme"))
        assertFalse(RegExp.isValidEmail("guest acme.test"))
        // Each failing password lacks one thing the passing one has: a special character, an
        // upper-case letter, or length (Sec@1 has only five characters).
        assertTrue(RegExp.isValidPASSWORD("Secret@123"))
        assertFalse(RegExp.isValidPASSWORD("Secret123"))
        assertFalse(RegExp.isValidPASSWORD("secret@123"))
        assertFalse(RegExp.isValidPASSWORD("Sec@1"))
    }

    @Test
    fun errorResponsesGiveTheServersFirstMessageAndA403SignsOut() {
        // Wraps a status code and a JSON body in a Retrofit error Response, so errorResponse reads
        // it as it would a real server reply.
        fun error(code: Int, body: String) = EyenakGuestRepo.errorResponse(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))
        // Expected results: a 401 gives the four-letter text null, not a null reference. A 422
        // with an errors object gives the first message of the first field (Taken., not Bad. or
        // Short.). A 422 with only a message also gives null, a 404 with errors behaves like the
        // 422, and a 500 gives an empty string. In none of these cases is the top-level message
        // returned.
        assertEquals("null", error(401, """{"message":"Unauthenticated."}"""))
        assertEquals("Taken.", error(422, """{"errors":{"email":["Taken.","Bad."],"password":["Short."]}}"""))
        assertEquals("null", error(422, """{"message":"Invalid."}"""))
        assertEquals("Not found.", error(404, """{"errors":{"id":["Not found."]}}"""))
        assertEquals("", error(500, """{"message":"Oops"}"""))

        // A 403 needs a signed-in guest to show its effect. It gives an empty string, and the test
        // then waits for the stored user to clear, so the sign-out may finish after errorResponse
        // returns.
        signIn()
        assertEquals("", error(403, """{"message":"Blacklisted."}"""))
        idleUntil { AppPreferences.getInstance(app).userDetails == null }
        // The login screen is read from the application's shadow, not an activity's, so it is
        // expected to be started through the application context.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSnackbarColoursItsOwnTextNotTheViewItHangsOn() {
        val login = launch(LoginActivity::class.java)
        val anchor = login.tvLang
        // The anchor's colour is read before the snackbar appears, so the test can prove
        // showSnackBar leaves the anchor's own text colour alone.
        val colour = anchor.currentTextColor
        DialogUtils.showSnackBar(login, anchor, "Saved")
        idleUntil { login.window.decorView.findViewById<View>(R.id.snackbar_text) != null }
        assertEquals(colour, anchor.currentTextColor)
        // snackbar_text is the Material snackbar's text view, and it must end up colorWhite.
        assertEquals(app.getColor(R.color.colorWhite), login.window.decorView.findViewById<android.widget.TextView>(R.id.snackbar_text).currentTextColor)
    }

    @Test
    fun tokenExpiryIsStoredTenSecondsEarlyAtLoginAndAtRefresh() {
        // Worked number: an expires_in of 3600 seconds is 3,600,000 ms. The stored expiry must be
        // now plus 3,590,000 ms, ten seconds short, bounded by the clock read before and after the
        // call.
        val before = System.currentTimeMillis()
        // onHandleLoginApi gets a hand-built response, so this half needs no network.
        launch(LoginActivity::class.java).onHandleLoginApi(
            LoginApiResponse(3600, "seconds", Guest("g"), "t", "bearer", 0, null, User("n", "e", "p")))
        val expiry = AppPreferences.getInstance(app).userDetails!!.userTokenExpireTime!!
        assertTrue(expiry in before + 3_590_000..System.currentTimeMillis() + 3_590_000)

        signIn()
        val prefs = AppPreferences.getInstance(app)
        // An expiry of 0 makes the token long expired, so the next repository call must refresh it
        // first and store a new expiry with the same ten-second margin.
        prefs.saveUserDetails(prefs.userDetails!!.apply { userTokenExpireTime = 0 })
        val start = System.currentTimeMillis()
        // After the refresh, getProjectTeam is expected to succeed and return a two-member list
        // for project 2.
        val team = runBlocking { EyenakGuestRepo.getProjectTeam("2") }
        assertEquals(2, (team as List<*>).size)
        assertTrue(prefs.userDetails!!.userTokenExpireTime!! in start + 3_590_000..System.currentTimeMillis() + 3_590_000)
    }

    @Test
    fun pagingStopsAtTheServersTotal() {
        signIn()
        // Expected flow: the first page fills 10 rows, and scrolling to row 9 loads 2 more to
        // reach 12. Scrolling past the end must then add nothing.
        val screen = launch(NotificationActivity::class.java)
        val rv = screen.findViewById<RecyclerView>(R.id.recycler)
        idleUntil { rv.adapter!!.itemCount == 10 }
        rv.scrollToPosition(9)
        idleUntil { rv.adapter!!.itemCount == 12 }
        rv.scrollToPosition(11)
        // Settling between scrolls lets any request a scroll starts finish before the count is
        // checked.
        settle()
        rv.scrollBy(0, 50)
        settle()
        assertEquals(12, rv.adapter!!.itemCount)
        // With rows present, the empty placeholder stays hidden and Clear all is offered.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_empty).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvClearAll).visibility)
    }

    @Test
    fun attachmentsAreSortedIntoImagesFilesAndVideoByMimeType() {
        signIn()
        val activity = launch(NotificationActivity::class.java)
        // Builds a one-post UpdateAdapters with one Files entry per MIME type, named f0, f1 and so
        // on. It binds row 0 into a throwaway parent and returns the row view. The like listener
        // does nothing here.
        fun bind(vararg types: String): View {
            val files = ArrayList(types.mapIndexed { i, type -> Files().apply { mimeType = type; actualName = "f$i" } })
            val post = Post("2026-12-01T10:00:00.000Z", "", "1", "", "", "", 1, "", "", "<p>m</p>", "", 0, 0, "", files, 0, 1, null, "")
            val adapter = UpdateAdapters(activity, arrayListOf(post), object : OnLikeListener {
                override fun onLikeClickListener(post: Post, pos: Int) {}
                override fun onLikeCountClickListener(post: Post, pos: Int) {}
            })
            val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
            adapter.onBindViewHolder(holder, 0)
            return holder.itemView
        }
        // Lists which of the four attachment views are VISIBLE, in this fixed order, so each case
        // can assert exactly which one shows.
        fun shown(view: View) = listOf(R.id.ivPostImage, R.id.rvImagePost, R.id.vvPost, R.id.rvFiles).filter { view.findViewById<View>(it).visibility == View.VISIBLE }

        // Expected mapping: one image uses the single image view, two images use the image list,
        // and a video uses the video view.
        assertEquals(listOf(R.id.ivPostImage), shown(bind("image/png")))
        assertEquals(listOf(R.id.rvImagePost), shown(bind("image/jpeg", "image/png")))
        assertEquals(listOf(R.id.vvPost), shown(bind("video/mp4")))
        // Five types with one image among them show only the file list, and that list is expected
        // to hold three of the five entries.
        val mixed = bind("image/png", "application/pdf", "audio/mp3", "text/plain", "")
        assertEquals(listOf(R.id.rvFiles), shown(mixed))
        assertEquals(3, mixed.findViewById<RecyclerView>(R.id.rvFiles).adapter!!.itemCount)
    }

    @Test
    fun aReplySendsEachAttachmentInTheMapAndAsALinkInItsText() {
        signIn()
        // Post 20 of project 2 is fetched straight through APIClient, so the reply screen gets the
        // Post as the server gives it.
        val post = runBlocking { APIClient.getClient().postDetailsAsync(2, 20)!!.await().body()!!.data }
        val reply = launch(PostReplyActivity::class.java, Intent().putExtra("projectId", 2).putExtra("post", post))
        // The permissions are granted up front so the pickers can open without a permission
        // prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Each round picks one file. llEdit in the attachment dialog is answered with photo.png
        // under KEY_SELECTED_MEDIA, and llDelete with spec.pdf under KEY_SELECTED_DOCS.
        for ((item, key, name) in listOf(Triple(R.id.llEdit, FilePickerConst.KEY_SELECTED_MEDIA, "photo.png"), Triple(R.id.llDelete, FilePickerConst.KEY_SELECTED_DOCS, "spec.pdf"))) {
            // Both files get the same PNG bytes, so only the name and the picker key differ
            // between rounds.
            val file = File(app.cacheDir, name).apply { writeBytes(File("stubs/server/files/site1.png").readBytes()) }
            reply.ivAttachments.performClick()
            ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(item).performClick()
            val pick = shadowOf(reply).nextStartedActivityForResult
            shadowOf(reply).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().putStringArrayListExtra(key, arrayListOf(file.path)))
            // The attachment list must grow to one entry after the first round and to two after
            // the second.
            idleUntil { reply.rvAttachmentFiles.adapter!!.itemCount == if (name == "photo.png") 1 else 2 }
        }
        reply.etReply.setText("Two files")
        reply.btnSend.performClick()
        idleUntil { runBlocking { APIClient.getClient().postDetailsAsync(2, 20)!!.await().body()!!.data }.total_replies == 2 }
        // The newest reply is taken as the last entry of page 1 of post 20's replies.
        val sent = runBlocking { APIClient.getClient().postReplyListSync(2, "20", "1")!!.await().body()!!.data }.data!!.last()
        assertEquals(listOf("photo.png", "spec.pdf"), sent.files.map { it.displayName })
        // Expected message shape: the typed text, a newline, then a link per file. The image link
        // holds an img tag. The document link carries its stored name in data-file_name and its
        // display name in data-file, and its link text is the stored name.
        assertTrue(sent.message.startsWith("Two files\n<a href=\""))
        assertTrue(sent.message.contains("<img class=\"task-message-img-file\""))
        assertTrue(sent.message.contains("data-file_name=\"${sent.files[1].actualName}\" data-file=\"spec.pdf\""))
        assertTrue(sent.message.endsWith(">${sent.files[1].actualName}</a>"))
        // imageMap is private, so it is read by reflection. Its first thumb_name must equal the
        // stored name the server gave the photo.
        val map = PostReplyActivity::class.java.getDeclaredField("imageMap").apply { isAccessible = true }.get(reply) as Map<*, *>
        assertEquals(sent.files[0].actualName, map["attachments[0][thumb_name]"])
    }
}
