/*
 * Robolectric tests for the notification list and the profile screen. Each test signs in, launches
 * an activity, waits with idleUntil for the list or image to reach a known state, then acts
 * through clicks, Robolectric shadows and a reflective call into the swipe handler, checking
 * views, started intents, stored preferences and what the server returns. The AppPreferences
 * singleton is shared state: tests change the stored token or language and then relaunch or act
 * again. swipe and the row lookups assume openNotifications has already waited for the first page
 * of 10 rows.
 */
package com.taltadex.eyenakClient

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.taltadex.eyenakClient.activity.ChangePasswordActivity
import com.taltadex.eyenakClient.activity.HomeActivity
import com.taltadex.eyenakClient.activity.NotificationActivity
import com.taltadex.eyenakClient.activity.PostReplyActivity
import com.taltadex.eyenakClient.activity.ProfileActivity
import com.taltadex.eyenakClient.models.ListData
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.SwipeToDeleteCallback
import com.theartofdev.edmodo.cropper.CropImageActivity
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_profile.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class NotificationProfileJobsTest : AppTest() {

    /**
     * Blocks until the adapter holds exactly 10 rows, the first page, so callers can index rows 0
     * to 9 at once; it returns the list as well so tests can read adapter data or find rows.
     */
    private fun openNotifications(): Pair<NotificationActivity, RecyclerView> {
        signIn()
        val screen = launch(NotificationActivity::class.java)
        val rv = screen.findViewById<RecyclerView>(R.id.recycler)
        idleUntil { rv.adapter!!.itemCount == 10 }
        return screen to rv
    }

    /** Swipes those rows away, one right after another. */
    private fun swipe(rv: RecyclerView, vararg rows: Int) {
        // The ItemTouchHelper is an ItemDecoration and is expected to be the list's first
        // decoration; the cast fails if any other decoration is added ahead of it.
        val helper = rv.getItemDecorationAt(0) as ItemTouchHelper
        // The swipe callback is held in a private field, so it is read by reflection and onSwiped
        // is called directly instead of faking a drag gesture.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as SwipeToDeleteCallback
        // All view holders are looked up before any swipe, so every position refers to the list as
        // it was before the first deletion; swipe(rv, 3, 1) removes the rows that were at
        // positions 3 and 1 at that moment.
        rows.map { rv.getChildViewHolder(row(rv, it)) }.forEach { callback.onSwiped(it, ItemTouchHelper.LEFT) }
    }

    /**
     * Reads the fill colour of a row's llAll container; the cast fails unless that background is a
     * plain ColorDrawable.
     */
    private fun background(view: View) = ((view.findViewById<View>(R.id.llAll).background) as ColorDrawable).color

    @Test
    fun notificationsPageShowTheirTextTimeAndUnreadColour() {
        val (screen, rv) = openNotifications()
        val newest = row(rv, 0)
        assertEquals("New recent update in Villa Al Noor", newest.findViewById<TextView>(R.id.tvNotificationDesc).text.toString())
        assertTrue(newest.findViewById<TextView>(R.id.tvNotificationTime).text.isNotEmpty())
        // The newest notification is drawn on colorBackground, while the row at index 11 on the
        // second page is drawn on white.
        assertEquals(ContextCompat.getColor(screen, R.color.colorBackground), background(newest))
        // Reaching index 9, the last row of the first page, is followed by the list growing to 12,
        // which means a second page of 2 rows.
        row(rv, 9)
        idleUntil { rv.adapter!!.itemCount == 12 }
        assertEquals(ContextCompat.getColor(screen, R.color.colorWhite), background(row(rv, 11)))

        // The same first notification must come back with its Arabic description once the stored
        // language is "ar" and the screen is launched again.
        AppPreferences.getInstance(app).saveInPreference(Constants.KEY_PREF_USER_LANGUAGE, "ar")
        val arabic = launch(NotificationActivity::class.java).findViewById<RecyclerView>(R.id.recycler)
        idleUntil { arabic.adapter!!.itemCount == 10 }
        assertEquals("تحديث حديث في مشروع فيلا النور", row(arabic, 0).findViewById<TextView>(R.id.tvNotificationDesc).text.toString())
    }

    @Test
    fun swipingDeletesThatNotificationOnlyAndClearAllEmptiesTheList() {
        val (screen, rv) = openNotifications()
        val second = screen.notificationAdapter.getData()[1].id
        swipe(rv, 1)
        idleUntil { rv.adapter!!.itemCount == 9 }
        // The ids run 12, 11, 10, 9, … so removing position 1 deletes id 11 and moves 10 and 9 up
        // one place.
        assertEquals(listOf(12, 10, 9), screen.notificationAdapter.getData().take(3).map { it.id })
        assertEquals(11, second)
        // The list is now [12, 10, 9, 8, …]: position 3 holds id 8 and position 1 holds id 10. The
        // check that id 9 survives shows the second swipe removed its own row and not a neighbour
        // shifted by the first deletion.
        swipe(rv, 3, 1)
        idleUntil { screen.notificationAdapter.getData().none { it.id == 8 } }
        settle()
        assertTrue(screen.notificationAdapter.getData().any { it.id == 9 })

        screen.findViewById<View>(R.id.tvClearAll).performClick()
        // Clear all does nothing until the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { screen.findViewById<View>(R.id.ll_empty).visibility == View.VISIBLE }
        // A fresh launch also shows the empty view with 0 rows, so the clearing reached the server
        // and was not only a local change.
        val again = launch(NotificationActivity::class.java)
        idleUntil { again.findViewById<View>(R.id.ll_empty).visibility == View.VISIBLE }
        assertEquals(0, again.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
        // A response page whose data is null must leave the empty view showing and not fail.
        again.onHandleNotificationListRes(ListData(1, null, "", 0, 1, "", "", "", 10, "", 0, 0))
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.ll_empty).visibility)
    }

    @Test
    fun aPageThatFailedToLoadIsAskedForAgain() {
        val (screen, rv) = openNotifications()
        // Pending loads are allowed to finish before the token is swapped, so only the next-page
        // request runs with the bad token.
        settle()
        val prefs = AppPreferences.getInstance(app)
        val token = prefs.getFromPreference(Constants.KEY_TOKEN)
        // With the token set to "expired" the next-page request fails, and the wait on a toast
        // confirms the failure was reported.
        prefs.saveInPreference(Constants.KEY_TOKEN, "expired")
        row(rv, 9)
        idleUntil { ShadowToast.getLatestToast() != null }
        prefs.saveInPreference(Constants.KEY_TOKEN, token)
        // Once the token is restored, deleting the last loaded row (id 3) leads the list to load
        // again until it is back at 10 rows, so the page that failed is requested again and not
        // skipped.
        swipe(rv, 9)
        idleUntil { screen.notificationAdapter.getData().none { it.id == 3 } }
        idleUntil { rv.adapter!!.itemCount == 10 }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_empty).visibility)
    }

    @Test
    fun aTapOpensHomeOnItsTabOrTheRepliedPost() {
        val (screen, rv) = openNotifications()
        // Each tap is checked through the next started activity: row 0 opens Home with flag 2 (the
        // value the updates test uses to open the recent-updates tab), row 1 opens Home with flag
        // 1, and row 3 opens the reply screen for post 9 of project 1.
        row(rv, 0).performClick()
        assertEquals(2, follow(screen, HomeActivity::class.java).intent.getIntExtra("flag", 0))
        row(rv, 1).performClick()
        assertEquals(1, follow(screen, HomeActivity::class.java).intent.getIntExtra("flag", 0))
        row(rv, 3).performClick()
        val reply = follow(screen, PostReplyActivity::class.java)
        assertEquals(9, reply.intent.getIntExtra("postId", 0))
        assertEquals(1, reply.intent.getIntExtra("projectId", 0))
    }

    @Test
    fun profileShowsTheUserAndOpensChangePasswordAndNotifications() {
        signIn()
        val profile = launch(ProfileActivity::class.java)
        assertEquals("Ahmad Mansour", profile.tvUserName.text.toString())
        assertEquals(GUEST, profile.tvUserEmail.text.toString())
        assertEquals("2.0", profile.tvVersion.text.toString())
        // Drawables are compared by constantState because every getDrawable call returns a new
        // instance; the wait ends only when something other than the ic_user placeholder is shown.
        val placeholder = ContextCompat.getDrawable(profile, R.drawable.ic_user)!!.constantState
        idleUntil { profile.ivUserProfiles.drawable != null && profile.ivUserProfiles.drawable.constantState != placeholder }
        profile.llChangePassword.performClick()
        follow(profile, ChangePasswordActivity::class.java)
        profile.llNotification.performClick()
        follow(profile, NotificationActivity::class.java)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aNewPhotoFromCameraOrGalleryIsCroppedUploadedAndShown() {
        signIn()
        val profile = launch(ProfileActivity::class.java)
        profile.ivCamera.performClick()
        // The camera icon first asks for three permissions.
        val ask = shadowOf(profile).lastRequestedPermission
        assertEquals(3, ask.requestedPermissions.size)
        // Neither an empty result nor three denials (-1) leads to a second request: the last
        // requested permission is still the same object.
        profile.onRequestPermissionsResult(100, arrayOf(), intArrayOf())
        profile.onRequestPermissionsResult(100, ask.requestedPermissions, intArrayOf(-1, -1, -1))
        assertTrue(ask === shadowOf(profile).lastRequestedPermission)
        shadowOf(app).grantPermissions(*ask.requestedPermissions)
        // The chooser dialog appears only after the permissions are granted in the shadow app and
        // results of 0 are delivered for request code 100.
        profile.onRequestPermissionsResult(100, ask.requestedPermissions, intArrayOf(0, 0, 0))

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llCamera).performClick()
        val camera = shadowOf(profile).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The capture intent names the file the camera should write to. The test writes a 300 by
        // 200 PNG there itself and then returns RESULT_OK, and the next activity started must be
        // the cropper.
        val shot = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(shot)!!.use { picture(300, 200).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals(CropImageActivity::class.java.name, shadowOf(profile).nextStartedActivityForResult.intent.component!!.className)

        profile.ivCamera.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llGallery).performClick()
        val gallery = shadowOf(profile).nextStartedActivityForResult
        // The gallery path gets a file URI to a 200 by 400 PNG. Here the crop activity is really
        // run, and its result code and intent are passed back to the profile screen.
        val picked = File(app.cacheDir, "picked.png").apply { outputStream().use { picture(200, 400).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = shadowOf(profile).nextStartedActivityForResult
        val cropper = launch(CropImageActivity::class.java, crop.intent)
        cropper.cropAndFinish()
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        val before = "avatar2.png"
        // The upload is complete only when the stored profile_image differs from the previous
        // name.
        idleUntil { AppPreferences.getInstance(app).userDetails!!.user.profile_image != before }
        val photo = AppPreferences.getInstance(app).userDetails!!.user.profile_image
        val served = URL(Constants.USER_IMAGE_URL + photo).openConnection() as HttpURLConnection
        assertEquals(200, served.responseCode)
        val image = android.graphics.BitmapFactory.decodeStream(served.inputStream)
        // Both source pictures were not square, so equal width and height in the served image show
        // that the cropped image, not the original, was uploaded.
        assertEquals(image.width, image.height)
        assertNotEquals(before, photo)

        // Home opened with flag 1 must also show the new photo in place of the placeholder.
        val home = launch(HomeActivity::class.java, Intent().putExtra("flag", 1))
        val placeholder = ContextCompat.getDrawable(home, R.drawable.ic_user)!!.constantState
        idleUntil { home.ivUser.drawable != null && home.ivUser.drawable.constantState != placeholder }
    }

    /**
     * A bitmap of the given size filled with a single colour, so it compresses to a valid PNG.
     */
    private fun picture(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
}
