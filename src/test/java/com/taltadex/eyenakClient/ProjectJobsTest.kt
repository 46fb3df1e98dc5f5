/*
 * Robolectric tests for the project screens: the Home tabs, the project list, recent updates,
 * project detail, team and guest lists, files, and post replies. They sign in, launch or build
 * activities, wait with idleUntil for lists to reach known sizes, and then check rows, started
 * intents, dialogs, the download queue and the server's own view of posts, which serverPost reads
 * through the app's API client. bindInTurn binds one row holder to several items in a row so tests
 * can check that a reused row drops the state of its previous item. Some tests push an empty page
 * straight into a view model's LiveData to check the empty view without a server round trip.
 */
package com.taltadex.eyenakClient

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.taltadex.eyenakClient.activity.FilesActivity
import com.taltadex.eyenakClient.activity.HomeActivity
import com.taltadex.eyenakClient.activity.NotificationActivity
import com.taltadex.eyenakClient.activity.PostReplyActivity
import com.taltadex.eyenakClient.activity.ProfileActivity
import com.taltadex.eyenakClient.activity.ProjectDetailActivity
import com.taltadex.eyenakClient.activity.SubscribersActivity
import com.taltadex.eyenakClient.activity.TeamMembersActivity
import com.taltadex.eyenakClient.adapters.ProjectAdapters
import com.taltadex.eyenakClient.adapters.ReplyAdapter
import com.taltadex.eyenakClient.adapters.UpdateAdapters
import com.taltadex.eyenakClient.fragments.ProjectDetailFragment
import com.taltadex.eyenakClient.fragments.ProjectsFragment
import com.taltadex.eyenakClient.fragments.UpdatesFragment
import com.taltadex.eyenakClient.models.Files
import com.taltadex.eyenakClient.models.ListData
import com.taltadex.eyenakClient.models.Post
import com.taltadex.eyenakClient.models.ProjectDetail
import com.taltadex.eyenakClient.netUtils.APIClient
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.Constants
import droidninja.filepicker.FilePickerActivity
import droidninja.filepicker.FilePickerConst
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_post_reply.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

class ProjectJobsTest : AppTest() {

    /**
     * Finds a list by id under the given root, using the common recycler id unless another is
     * passed.
     */
    private fun list(root: View, id: Int = R.id.recycler) = root.findViewById<RecyclerView>(id)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The posts the server lists for the signed-in guest, as the app's client reads them. */
    private fun serverPost(projectId: Int, id: Int): Post = runBlocking { APIClient.getClient().postDetailsAsync(projectId, id)!!.await().body()!!.data }

    /** [post] with one mp3 attachment, typed as the server types it. */
    private fun withMp3(post: Post) = post.copy(files = arrayListOf(Files().apply { actualName = "song.mp3"; mimeType = "audio/mpeg" }))

    /** A first list page holding [data], absent by default. */
    private fun <T> page(data: ArrayList<T>? = null) = ListData(1, data, "", 0, 1, "", "", "", 10, "", 0, 0)

    /** One new row of [adapter] bound to each item of [items] in turn, as a recycled row is. */
    @Suppress("UNCHECKED_CAST")
    private fun bindInTurn(adapter: RecyclerView.Adapter<*>, parent: RecyclerView, vararg items: Int): View {
        // The unchecked cast lets onCreateViewHolder and onBindViewHolder be called with a plain
        // ViewHolder whatever the adapter's own holder type is.
        val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // View type 0 is always requested, so an adapter with several view types gets the layout
        // for type 0.
        val holder = a.onCreateViewHolder(parent, 0)
        // The same holder is bound to each position in order, as recycling does; with items 0 and
        // 6, anything row 0 turned on, such as images, must be turned off again when row 6 is
        // bound.
        items.forEach { a.onBindViewHolder(holder, it) }
        return holder.itemView
    }

    @Test
    fun homeShowsThePhotoSwapsTheTabsAndOpensProfileAndNotifications() {
        val home = signIn()
        val placeholder = ContextCompat.getDrawable(home, R.drawable.ic_user)!!.constantState
        // Drawables are compared by constantState because each getDrawable call returns a new
        // instance; the wait ends when the photo replaces the ic_user placeholder.
        idleUntil { home.ivUser.drawable != null && home.ivUser.drawable.constantState != placeholder }
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.container) is ProjectsFragment)

        // Tapping the updates tab replaces the container fragment and swaps the tab text colours:
        // the selected tab uses colorPrimary and the other uses white.
        home.rlRecentUpdates.performClick()
        idleUntil { home.supportFragmentManager.findFragmentById(R.id.container) is UpdatesFragment }
        assertEquals(ContextCompat.getColor(home, R.color.colorPrimary), home.tvUpdates.currentTextColor)
        assertEquals(ContextCompat.getColor(home, R.color.colorWhite), home.tvProjects.currentTextColor)
        home.rlProjects.performClick()
        idleUntil { home.supportFragmentManager.findFragmentById(R.id.container) is ProjectsFragment }

        // The user photo opens the profile screen and imageView opens the notifications screen.
        home.ivUser.performClick()
        follow(home, ProfileActivity::class.java)
        home.imageView.performClick()
        follow(home, NotificationActivity::class.java)
    }

    @Test
    fun projectsTabListsProjectsWithTheirTeamAndOpensDetailAndFiles() {
        val home = signIn()
        val rv = list(home.window.decorView)
        idleUntil { rv.adapter!!.itemCount == 2 }
        val villa = row(rv, 0)
        assertEquals("Villa Al Noor", text(villa, R.id.tvProjectName))
        // The first project shows 12 updates and a team list of 4 rows; the fourth row shows
        // rlMore. On the second project's team list, the third row hides rlMore.
        assertEquals("12", text(villa, R.id.tvTotalUpdates))
        val team = villa.findViewById<RecyclerView>(R.id.rvTeamMembers)
        assertEquals(4, team.adapter!!.itemCount)
        assertEquals(View.VISIBLE, row(team, 3).findViewById<View>(R.id.rlMore).visibility)
        val tower = row(rv, 1)
        assertEquals(View.GONE, row(tower.findViewById(R.id.rvTeamMembers), 2).findViewById<View>(R.id.rlMore).visibility)

        // The spinner is set by hand because onRefresh is called directly and not through a pull
        // gesture; its turning off marks the end of the reload, after which the list still holds 2
        // projects.
        home.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        (home.supportFragmentManager.findFragmentById(R.id.container) as ProjectsFragment).onRefresh()
        idleUntil { !home.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing }
        assertEquals(2, rv.adapter!!.itemCount)

        row(rv, 1).performClick()
        // A tapped project is passed whole as the serializable "projects" extra; row 1 carries id
        // "2", while the files link on row 0 passes project_id "1" as a string.
        val detail = follow(home, ProjectDetailActivity::class.java)
        val shown = detail.intent.getSerializableExtra("projects") as ProjectDetail
        assertEquals("2", shown.id)
        row(rv, 0).findViewById<View>(R.id.llFiles).performClick()
        assertEquals("1", follow(home, FilesActivity::class.java).intent.getStringExtra("project_id"))

        // A row reused for a project without users shows no team; a page without data shows the empty view.
        val reused = bindInTurn(ProjectAdapters(home, arrayListOf(shown, shown.copy(users = page(arrayListOf())))), rv, 0, 1)
        // The elvis accepts both an unset adapter and an empty one as showing no team.
        assertEquals(0, reused.findViewById<RecyclerView>(R.id.rvTeamMembers).adapter?.itemCount ?: 0)
        (home.supportFragmentManager.findFragmentById(R.id.container) as ProjectsFragment).viewModel.liveDataProjectDetailList.value = page()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_empty).visibility)
    }

    @Test
    fun projectsTabShowsTheEmptyViewWithoutProjects() {
        // This second account has no projects, so the empty view appears with the no_projects
        // message.
        val home = signIn("nour@acme.test")
        val empty = home.findViewById<LinearLayout>(R.id.ll_empty)
        idleUntil { empty.visibility == View.VISIBLE }
        assertEquals(home.getString(R.string.no_projects), text(empty, R.id.tvNomsg))
    }

    @Test
    fun recentUpdatesPageLikeShowLikersAndOpenReplies() {
        // The activity is built through a controller, not launched, so the test can later drive it
        // through pause, stop and resume. Flag 2 opens the recent-updates tab.
        val screen = Robolectric.buildActivity(HomeActivity::class.java, signIn().intent.putExtra("flag", 2)).setup()
        val home = screen.get()
        val rv = list(home.window.decorView)
        idleUntil { rv.adapter!!.itemCount == 10 }
        // Reaching index 9 is followed by a second page of 5 more posts (10 to 15); the list then
        // goes back to the top before the app is left.
        row(rv, 9)
        idleUntil { rv.adapter!!.itemCount == 15 }
        row(rv, 0)
        screen.pause().stop().restart().start().resume() // leave the app and come back: page 1 anew, not page 2 again
        idleUntil { rv.adapter!!.itemCount != 15 }
        // After coming back, the list is reloaded from page 1 and holds 10 again, not 15.
        assertEquals(10, rv.adapter!!.itemCount)

        // A row reused for a post with only a document shows no images; an mp3 is listed as a file, not shown as video.
        val updates = home.supportFragmentManager.findFragmentById(R.id.container) as UpdatesFragment
        val reused = bindInTurn(rv.adapter!!, rv, 0, 6)
        assertEquals("Lobby layout attached.", text(reused, R.id.tvMessage))
        assertEquals(View.GONE, reused.findViewById<View>(R.id.rvImagePost).visibility)
        // An adapter holding one post with an mp3 attachment must hide the video view and show the
        // file list.
        val song = bindInTurn(UpdateAdapters(home, arrayListOf(withMp3(serverPost(1, 12))), updates), rv, 0)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.vvPost, R.id.rvFiles).map { song.findViewById<View>(it).visibility })

        val first = row(rv, 0)
        assertEquals("Roof slab cast today.", text(first, R.id.tvMessage))
        assertEquals(2, first.findViewById<RecyclerView>(R.id.rvImagePost).adapter!!.itemCount)
        first.findViewById<View>(R.id.likeButton).performClick()
        // Post 12 starts liked with 2 likes. The first tap shows 1 like and the server reports it
        // unliked; the second tap brings back 2 and liked. Each wait checks both the row and the
        // server.
        idleUntil { text(row(rv, 0), R.id.tvCountLike) == "1" && serverPost(1, 12).is_liked == 0 }
        row(rv, 0).findViewById<View>(R.id.likeButton).performClick()
        idleUntil { text(row(rv, 0), R.id.tvCountLike) == "2" && serverPost(1, 12).is_liked == 1 }

        row(rv, 0).findViewById<View>(R.id.tvCountLike).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val guests = dialog.findViewById<RecyclerView>(R.id.rvGuests)
        idleUntil { guests.adapter!!.itemCount == 2 }
        // Tapping the like count opens a dialog listing the 2 likers in the order the server gives
        // them.
        assertEquals(listOf("Rana Farah", "Ahmad Mansour"), (0..1).map { text(row(guests, it), R.id.tvMemberName) })
        dialog.dismiss()

        row(rv, 0).findViewById<View>(R.id.replyButton).performClick()
        val reply = follow(home, PostReplyActivity::class.java)
        // The reply button passes the whole post as the serializable "post" extra.
        assertEquals(12, (reply.intent.getSerializableExtra("post") as Post).id)

        updates.viewModel.liveDataRecentPostResp.value = page()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_empty).visibility)
    }

    @Test
    fun projectDetailShowsTabsPagesPostsAndItsMenuOpensTeamGuestsAndFiles() {
        val home = signIn()
        val projects = list(home.window.decorView)
        idleUntil { projects.adapter!!.itemCount == 2 }
        row(projects, 0).performClick()
        // The click starts the detail screen asynchronously, so the test waits for the intent and
        // then builds the activity from that same intent.
        idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(ProjectDetailActivity::class.java.name, opened.component!!.className)
        val screen = Robolectric.buildActivity(ProjectDetailActivity::class.java, opened).setup()
        val detail = screen.get()
        // The project switcher lists both projects passed along with the tapped one.
        assertEquals(2, list(detail.window.decorView, R.id.rvProjectsList).adapter!!.itemCount)
        val posts = list(detail.window.decorView)
        idleUntil { posts.adapter!!.itemCount == 10 }
        row(posts, 9)
        // Reaching index 9 loads 2 more posts (10 to 12); after leaving and returning, page 1 is
        // loaded again, giving 10.
        idleUntil { posts.adapter!!.itemCount == 12 }
        row(posts, 0)
        screen.pause().stop().restart().start().resume() // leave the app and come back: page 1 anew, not page 2 again
        idleUntil { posts.adapter!!.itemCount != 12 }
        assertEquals(10, posts.adapter!!.itemCount)
        val reused = bindInTurn(posts.adapter!!, posts, 0, 6) // a row reused for a post with only a document
        assertEquals("Revised ground floor plan attached.", text(reused, R.id.tvMessage).trim())
        assertEquals(View.GONE, reused.findViewById<View>(R.id.rvImagePost).visibility)
        val post = row(posts, 4)
        post.findViewById<View>(R.id.likeButton).performClick()
        // Row 4 of the first project is post 8, and its like must reach the server.
        idleUntil { serverPost(1, 8).is_liked == 1 }

        // Choosing the second project in the switcher reloads the post list with that project's 3
        // posts.
        row(list(detail.window.decorView, R.id.rvProjectsList), 1).performClick()
        idleUntil { list(detail.window.decorView).adapter!!.itemCount == 3 }
        assertEquals("Please share the parking plan.", text(row(list(detail.window.decorView), 0), R.id.tvMessage).trim())

        // Each menu entry of the options dialog must open its screen with project_id "2", the
        // project now selected; screen here is the loop variable and hides the controller of the
        // same name.
        for ((item, screen) in listOf(R.id.tvTeam to TeamMembersActivity::class.java, R.id.tvGuestUser to SubscribersActivity::class.java, R.id.tvFiles to FilesActivity::class.java)) {
            detail.findViewById<View>(R.id.ivOptions).performClick()
            ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(item).performClick()
            assertEquals("2", follow(detail, screen).intent.getStringExtra("project_id"))
        }

        // With a project list holding only the current project, the switcher is hidden.
        val single = launch(ProjectDetailActivity::class.java, Intent().putExtra("projectList", arrayListOf(detail.intent.getSerializableExtra("projects"))).putExtra("projects", detail.intent.getSerializableExtra("projects")))
        assertEquals(View.GONE, single.findViewById<View>(R.id.rvProjectsList).visibility)

        // A project gone from the server: its failed refresh stops the spinner; a page without data shows the empty view.
        val gone = ProjectDetailFragment.create((single.intent.getSerializableExtra("projects") as ProjectDetail).copy(id = "99"))
        single.supportFragmentManager.beginTransaction().replace(R.id.container, gone).commitNow()
        val spinner = gone.requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
        spinner.isRefreshing = true
        gone.onRefresh()
        idleUntil { !spinner.isRefreshing }
        gone.viewModel.liveDataProjectPostList.value = page()
        assertEquals(View.VISIBLE, gone.requireView().findViewById<View>(R.id.ll_empty).visibility)
    }

    @Test
    fun teamAndSubscribersListTheProjectsPeople() {
        signIn()
        val team = launch(TeamMembersActivity::class.java, Intent().putExtra("project_id", "2"))
        // adapter?. is used because the adapter may not be set before the first response arrives.
        idleUntil { list(team.window.decorView).adapter?.itemCount == 2 }
        assertEquals("Omar Nasser", text(row(list(team.window.decorView), 0), R.id.tvMemberName))
        val guests = launch(SubscribersActivity::class.java, Intent().putExtra("project_id", "1"))
        idleUntil { list(guests.window.decorView).adapter?.itemCount == 3 }
        assertEquals("Rana Farah", text(row(list(guests.window.decorView), 1), R.id.tvMemberName))

        // With the server stopped, each of the three screens is launched inside showsTheFailure.
        server.stop()
        for (screen in listOf(TeamMembersActivity::class.java, SubscribersActivity::class.java, FilesActivity::class.java)) {
            showsTheFailure { launch(screen, Intent().putExtra("project_id", "2")) }
        }
    }

    @Test
    fun filesOpenImagesFullScreenAndDownloadDocuments() {
        signIn()
        val files = launch(FilesActivity::class.java, Intent().putExtra("project_id", "2"))
        val rv = list(files.window.decorView)
        idleUntil { rv.adapter!!.itemCount == 3 }
        // Rows are found by MIME type, not by fixed position, so the test does not depend on the
        // order the server returns files in.
        val names = (0 until 3).map { files.arrFiles[it].mimeType }
        row(rv, names.indexOf("image/png")).performClick()
        // An image opens in a popup window, while the PDF enqueues exactly one download whose URI
        // ends in the file name.
        assertTrue(shadowOf(app).latestPopupWindow.isShowing)
        shadowOf(app).latestPopupWindow.dismiss()
        row(rv, names.indexOf("application/pdf")).performClick()
        val downloads = (files.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).query(DownloadManager.Query())
        assertEquals(1, downloads.count)
        downloads.moveToFirst()
        assertTrue(downloads.getString(downloads.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)).endsWith("/plan.pdf"))

        val prefs = AppPreferences.getInstance(app)
        val token = prefs.getFromPreference(Constants.KEY_TOKEN)
        // A refresh with the token set to "expired" fails, yet must still turn the spinner off; a
        // page with null data then shows the empty view.
        prefs.saveInPreference(Constants.KEY_TOKEN, "expired")
        val refresh = files.findViewById<SwipeRefreshLayout>(R.id.refresh)
        refresh.isRefreshing = true
        files.onRefresh()
        idleUntil { !refresh.isRefreshing }
        prefs.saveInPreference(Constants.KEY_TOKEN, token)
        files.onHandleFilesListResp(ListData(1, null, "", 0, 1, "", "", "", 10, "", 0, 0))
        assertEquals(View.VISIBLE, files.findViewById<View>(R.id.ll_empty).visibility)

        // With the stored user cleared, tapping the PDF adds no download and the count stays at 1.
        AppPreferences.getInstance(app).clearUserDetails() // without a stored guest a tap opens nothing
        row(rv, names.indexOf("application/pdf")).performClick()
        assertEquals(1, (files.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).query(DownloadManager.Query()).count)
    }

    @Test
    fun postRepliesLikesAttachesAndSendsAReply() {
        signIn()
        val post = serverPost(1, 5)
        val reply = launch(PostReplyActivity::class.java, Intent().putExtra("projectId", 1).putExtra("post", post))
        // Post 5 starts with 3 replies and 2 likes; liking moves the server total to 3 and
        // unliking moves it back to 2.
        idleUntil { reply.rvReply.adapter!!.itemCount == 3 }
        assertEquals("Agreed.", text(row(reply.rvReply, 2), R.id.tvReplyMessage))

        reply.ivLike.performClick()
        idleUntil { serverPost(1, 5).total_likes == 3 }
        reply.ivLike.performClick()
        idleUntil { serverPost(1, 5).total_likes == 2 }
        val like = row(reply.rvReply, 0).findViewById<View>(R.id.ivReplyLike)
        like.performClick(); like.performClick() // the second tap comes before the list is laid out again
        // Two quick taps on the first reply's like end with reply 13 not liked on the server.
        idleUntil { serverPost(1, 13).is_liked == 0 }

        // The picker is expected to offer this file first, since attach always chooses the first
        // entry in its list.
        val doc = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.pdf")
        doc.parentFile!!.mkdirs(); doc.writeText("%PDF-1.4 notes")
        reply.ivAttachments.performClick()
        val ask = shadowOf(reply).lastRequestedPermission
        assertEquals(3, ask.requestedPermissions.size)
        // An empty permission result does not open the chooser; only results of 0 after granting
        // do.
        reply.onRequestPermissionsResult(ask.requestCode, arrayOf(), intArrayOf())
        shadowOf(app).grantPermissions(*ask.requestedPermissions)
        reply.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(0, 0, 0))
        // Opens the picker from the chooser dialog, runs the real picker activity, passes its
        // result back, and waits until the reply holds one attachment.
        fun attach() {
            ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.llDelete).performClick()
            val pick = shadowOf(reply).nextStartedActivityForResult
            val picker = launch(FilePickerActivity::class.java, pick.intent)
            val choices = picker.findViewById<android.widget.ListView>(android.R.id.list)
            choices.performItemClick(choices, 0, 0)
            shadowOf(reply).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            idleUntil { reply.rvAttachmentFiles.adapter!!.itemCount == 1 }
        }
        attach()
        val close = row(reply.rvAttachmentFiles, 0).findViewById<View>(R.id.ivClose)
        // Two quick taps on close must leave 0 attachments and not fail on the second tap.
        close.performClick(); close.performClick() // the second tap comes before the list is laid out again
        assertEquals(0, reply.rvAttachmentFiles.adapter!!.itemCount)
        reply.ivAttachments.performClick()
        attach()

        reply.etReply.setText("See the notes")
        reply.btnSend.performClick()
        // The sent reply is shown at once, as the 4th row, before the server's count of 4 is
        // confirmed.
        assertEquals(4, reply.rvReply.adapter!!.itemCount)
        idleUntil { serverPost(1, 5).total_replies == 4 }
        idleUntil { reply.rvReply.adapter!!.itemCount == 4 && text(row(reply.rvReply, 3), R.id.tvReplyMessage) == "See the notes" }
        // The server's last reply on post 5 carries the attached file under its original name.
        assertEquals("notes.pdf", runBlocking { APIClient.getClient().postReplyListSync(1, "5", "1")!!.await().body()!!.data.data!!.last().files[0].displayName })
        // A row reused from a reply with an image for one with a document shows no image; an mp3 is listed as a file, not shown as video.
        idleUntil { row(reply.rvReply, 3).findViewById<View>(R.id.rvFiles).visibility == View.VISIBLE }
        // Binding one holder to reply 1 and then reply 3 (the one with the document) must hide the
        // image view shown for reply 1.
        assertEquals(View.GONE, bindInTurn(reply.rvReply.adapter!!, reply.rvReply, 1, 3).findViewById<View>(R.id.ivReplyPostImage).visibility)
        val song = bindInTurn(ReplyAdapter(reply, listOf(withMp3(serverPost(1, 14))), reply), reply.rvReply, 0)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.vvPost, R.id.rvFiles).map { song.findViewById<View>(it).visibility })

        reply.tvTotalLikes.performClick()
        val likers = ShadowAlertDialog.getLatestAlertDialog().findViewById<RecyclerView>(R.id.rvUsers)
        idleUntil { likers.adapter!!.itemCount == 1 }

        // Opened with only a postId, as from a notification, the screen loads post 9 itself, shows
        // its text and one reply, and can like it.
        val fromNotice = launch(PostReplyActivity::class.java, Intent().putExtra("projectId", 1).putExtra("postId", 9))
        idleUntil { fromNotice.tvMessage.text.toString() == "When will the roof slab be cast?" }
        idleUntil { fromNotice.rvReply.adapter!!.itemCount == 1 }
        fromNotice.ivLike.performClick()
        idleUntil { serverPost(1, 9).is_liked == 1 }

        // Seven more replies posted through the client bring post 5 to 11 replies before the
        // screen is opened.
        runBlocking { repeat(7) { APIClient.getClient().postReply("1", "More", hashMapOf(), "5")!!.await() } }
        val long = launch(PostReplyActivity::class.java, Intent().putExtra("projectId", 1).putExtra("post", serverPost(1, 5)))
        idleUntil { long.rvReply.adapter!!.itemCount == 11 }
        long.etReply.setText("Last")
        long.btnSend.performClick()
        idleUntil { long.tvTotalReply.text.toString() == "12" }
        // After the 12th reply is sent and the total shows 12, the list is allowed to settle and
        // must still hold exactly 12 rows, so the sent reply appears only once.
        settle(1500)
        assertEquals(12, long.rvReply.adapter!!.itemCount)
    }
}
