/*
 * Shows a paged list of notifications with pull-to-refresh, loading of further pages on scroll,
 * swipe-to-delete per item and a confirmed delete-all. Every request goes through the view model.
 * Results come back through the four live data streams observed in setListener, whose handlers
 * update arrNotification (the list the adapter shows) and the empty-state views. The scroll
 * listener, refresh and the list handler share page, isLoading and totalCount: an answer for page
 * 1 replaces the list, and any other page is appended to it. Swiped items wait in a queue until
 * their delete answer arrives.
 */
package com.taltadex.eyenakClient.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.adapters.NotificationAdapter
import com.taltadex.eyenakClient.base.BaseActivity
import com.taltadex.eyenakClient.databinding.ActivityNotificationBinding
import com.taltadex.eyenakClient.models.ListData
import com.taltadex.eyenakClient.models.Notification
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.LoadMoreScrollListener
import com.taltadex.eyenakClient.utils.SwipeToDeleteCallback
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.NotificationViewModel

class NotificationActivity :
    BaseActivity<ActivityNotificationBinding, NotificationViewModel>(NotificationViewModel::class.java),
    View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built in initRecycler over arrNotification, so it may only be touched after onCreate has
     * called initRecycler.
     */
    lateinit var notificationAdapter: NotificationAdapter
    private var isLoading = false
    /**
     * Server total from the latest list answer; loading more stops once arrNotification holds this
     * many rows.
     */
    private var totalCount = 0
    /**
     * Last requested page, starting at 1 and sent to the view model as a string.
     */
    private var page = 1
    /**
     * Adapter position of the most recent swipe, used at once to pick the swiped item.
     */
    var position: Int = 0
    // The swiped notifications, oldest first, whose delete answers have not arrived yet.
    private val swiped = ArrayList<Notification>()
    private val currActivity: Activity = this
    /**
     * The same list object is handed to the adapter, so edits here show once the adapter is
     * notified.
     */
    private val arrNotification = ArrayList<Notification>()
    private var isProgressBar: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.notification)
        setListener()
        initRecycler()

        // Without a connection no first request is made and the list stays empty until the user
        // pulls to refresh.
        if (checkInternetConnection()) {
            getProgressDialog()?.show()
            viewModel.fetchNotificationList("$page")
        }
    }

    private fun initRecycler() {
        val layoutManager = LinearLayoutManager(currActivity)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        notificationAdapter = NotificationAdapter(currActivity, arrNotification)
        findViewById<RecyclerView>(R.id.recycler).adapter = notificationAdapter
        enableSwipeToDeleteAndUndo()

        findViewById<RecyclerView>(R.id.recycler).addOnScrollListener(object : LoadMoreScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // isLoading stops repeated scroll events from asking for the next page again
                // before the answer comes; the list or error handler clears it.
                if (!isLoading) {
                    // For example, with a total of 25 and 20 rows loaded, page goes from 1 to 2
                    // and page 2 is fetched; at 25 rows nothing is asked.
                    if (arrNotification.size < totalCount) {
                        this@NotificationActivity.page++
                        isProgressBar = false
                        isLoading = true
                        viewModel.fetchNotificationList("${this@NotificationActivity.page}")
                    }
                }
            }
        })
    }

    private fun enableSwipeToDeleteAndUndo() {
        // Swiping an item asks the server to delete that notification
        val swipeToDeleteCallback: SwipeToDeleteCallback =
            object : SwipeToDeleteCallback(this) {
                override fun onSwiped(
                    viewHolder: RecyclerView.ViewHolder,
                    i: Int,
                ) {
                    // The swiped notification is queued, so each delete response removes its own
                    // row even when another swipe comes before it arrives.
                    position = viewHolder.adapterPosition
                    val item: Notification = notificationAdapter.getData()[position]
                    // The id must be present, or the non-null assertion throws here.
                    val id: Int = item.id!!
                    swiped.add(item)
                    viewModel.deleteNotification(id)
                }
            }

        val itemTouchhelper = ItemTouchHelper(swipeToDeleteCallback)
        itemTouchhelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler))
    }

    private fun setListener() {
        // Each stream feeds one handler: list pages, errors, single delete and delete-all.
        observerViewModel(this, viewModel.liveDataNotificationList) { onHandleNotificationListRes(it) }
        observerViewModel(this, viewModel.errorResponse) { onHandleErrorRes(it) }
        observerViewModel(this, viewModel.lvDataDeleteNRes) { onHandleNotiDeleteItem(it) }
        observerViewModel(this, viewModel.lvDataDeleteAllNRes) { onHandleDeleteAllNotificationSuccess(it) }
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvClearAll).setOnClickListener(this)
    }


    /**
     * The dialog has already emptied the list before the request, so this clears it again and
     * shows the empty-state view.
     */
    fun onHandleDeleteAllNotificationSuccess(res: Any?) {
        getProgressDialog()?.dismiss()
        arrNotification.clear()
        notificationAdapter.notifyDataSetChanged()
        listIsEmpty()
    }

    fun onHandleNotiDeleteItem(res: Any?) {
        // Removes the oldest swiped row still waiting, wherever it is now, after the server
        // answers. A row already gone (refresh or Clear All) is skipped.
        val index = swiped.removeFirstOrNull()?.let { arrNotification.indexOf(it) } ?: -1
        // A stale item yields -1 from indexOf, so no row is removed, but the adapter is still
        // refreshed and the empty check still runs.
        if (index >= 0) notificationAdapter.removeItem(index)
        notificationAdapter.notifyDataSetChanged()
        listIsEmpty()
        getProgressDialog()?.dismiss()
    }

    private fun listIsEmpty() {
        // Only the empty case is handled here; the views are hidden again by the next list answer
        // that has rows.
        if (arrNotification.size == 0) {
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNomsg).text =
                getString(R.string.no_notification_found)
            findViewById<ImageView>(R.id.ivNoImage).setImageResource(R.drawable.no_notification_new)
        }
    }


    fun onHandleNotificationListRes(res: ListData<Notification>?) {
        res?.let {
            // A page 1 answer comes from the first load or a refresh, so it stops the refresh
            // spinner; later pages hide the load-more footer instead.
            if (page == 1) findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            else findViewById<LinearLayout>(R.id.load_more).visibility = View.GONE

            isLoading = false
            totalCount = res.total
            if (!res.data.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvClearAll).visibility = View.VISIBLE
                // Replacing rather than appending on page 1 keeps a refresh from duplicating rows
                // already shown.
                if (page == 1)
                    arrNotification.clear()
                arrNotification.addAll(res.data)
                notificationAdapter.notifyDataSetChanged()
                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
            } else {
                // An answer with no rows, on any page, hides Clear All and shows the empty-state
                // image and message.
                if (res.data == null || res.data.size <= 0) {
                    findViewById<TextView>(R.id.tvClearAll).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivNoImage).setImageResource(R.drawable.no_notification_new)
                    findViewById<TextView>(R.id.tvNomsg).text =
                        currActivity.getString(R.string.no_notification_found)
                }
            }
        }

        // Dismissed even when res is null, so the progress dialog from onCreate never stays up.
        getProgressDialog()?.dismiss()
    }

    fun onHandleErrorRes(error: String?) {
        getProgressDialog()?.dismiss()
        // A failed load-more gives its page back, so the next one asks for it again, and a failed
        // refresh stops its spinner.
        if (isLoading && page > 1) page--
        isLoading = false
        // Also stops the spinner of a failed first load or refresh.
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        DialogUtils.showToast(this, error!!, true)
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
            R.id.tvClearAll -> openDeleteAllDialog()

        }
    }

    private fun openDeleteAllDialog() {
        val alertDialog = AlertDialog.Builder(currActivity)
        alertDialog.setTitle(getString(R.string.app_name))
        alertDialog.setMessage(getString(R.string.are_you_sure_want_delete_all_notifications))
        // The list is cleared on screen at once, before the server is asked;
        // onHandleDeleteAllNotificationSuccess then shows the empty-state view.
        alertDialog.setPositiveButton(getString(R.string.yes)) { dialog, _ ->
            arrNotification.clear()
            findViewById<TextView>(R.id.tvClearAll).visibility = View.GONE
            notificationAdapter.notifyDataSetChanged()
            dialog.dismiss()
            viewModel.deleteNotificationAll()
        }

        alertDialog.setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
        alertDialog.create().show()
    }

    override fun onRefresh() {
        // Resetting to page 1 makes the answer replace the whole list, and the spinner stops in
        // onHandleNotificationListRes or onHandleErrorRes.
        isProgressBar = false;this.page = 1
        viewModel.fetchNotificationList("${this.page}")
    }

    override fun getLayout(): Int {
        return R.layout.activity_notification
    }

    companion object {
        /**
         * Starts this screen from the given activity with a plain explicit intent and no extras.
         */
        fun open(currActivity: Activity) {
            currActivity.startActivity(
                Intent(
                    currActivity,
                    NotificationActivity::class.java
                )
            )
        }
    }
}
