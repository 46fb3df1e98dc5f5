/*
 * Shows a list of notifications in a RecyclerView, one row_notifications row per entry, and opens
 * a screen when a row is tapped. Binding colours each row by its read state, fills the text from
 * the HTML message for the session locale, and shows the creation time as a relative time. The
 * list passed in is held by reference and shared with callers through getData. removeItem changes
 * that list and tells the RecyclerView in the same call, so the rows and the list stay in step.
 */
package com.taltadex.eyenakClient.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.activity.HomeActivity
import com.taltadex.eyenakClient.activity.PostReplyActivity
import com.taltadex.eyenakClient.models.Notification
import com.taltadex.eyenakClient.utils.AppSession
import com.taltadex.eyenakClient.utils.DateUtils
import com.taltadex.eyenakClient.utils.GetTimeAgo
import org.jsoup.Jsoup

class NotificationAdapter(private val curr_activity: Activity, private val arr_Notifications: ArrayList<Notification>) : RecyclerView.Adapter<NotificationAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        init {
            itemView.setOnClickListener {

                // Position is read at click time, so a click resolves to the row now at that
                // position after removals. A tap on a row being removed has no position and does
                // nothing.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val model = arr_Notifications[adapterPosition]
                // Types 6 and 7 open HomeActivity with different numbers, and type 10 opens the
                // reply screen for the guest project and parent post. Any other type does nothing
                // on tap. Type 10 needs guestProjectId set, or the !! throws.
                when (model.notificationType) {
                    6 -> HomeActivity.open(curr_activity, 1)

                    7 -> HomeActivity.open(curr_activity, 2)

                    10 -> {
                        PostReplyActivity.open(curr_activity, model.guestProjectId!!, null, model.guest_project_post_parent_id, 1001)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return MyViewHolder(inflater.inflate(R.layout.row_notifications, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = arr_Notifications[position]

        // Only isRead equal to 1 counts as read and gets the white background; null or any other
        // value gets colorBackground.
        if (model.isRead == null || model.isRead != 1) {
            holder.itemView.findViewById<LinearLayout>(R.id.llAll).setBackgroundColor(curr_activity.resources.getColor(R.color.colorBackground))
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.llAll).setBackgroundColor(curr_activity.resources.getColor(R.color.colorWhite))
        }
        // Arabic uses message, every other locale uses enMessage. Jsoup reduces the HTML to plain
        // text, and a null message empties the text.
        if (AppSession.getLocale() == "ar") {
            if (model.message != null) {
                val doc = Jsoup.parse(model.message)
                holder.itemView.findViewById<TextView>(R.id.tvNotificationDesc).text = doc.text()
            } else holder.itemView.findViewById<TextView>(R.id.tvNotificationDesc).text = ""
        } else {
            if (model.enMessage != null) {
                val doc = Jsoup.parse(model.enMessage)
                holder.itemView.findViewById<TextView>(R.id.tvNotificationDesc).text = doc.text()
            } else holder.itemView.findViewById<TextView>(R.id.tvNotificationDesc).text = ""
        }
        // createdAt must not be null here, because the !! throws during binding.
        holder.itemView.findViewById<TextView>(R.id.tvNotificationTime).text = GetTimeAgo.getTimeAgo(DateUtils.convertDatetimeToTimeStamp(model.createdAt!!), curr_activity)
    }

    override fun getItemCount(): Int {
        return arr_Notifications.size
    }

    /**
     * The item is removed from the list before notifyItemRemoved, so getItemCount already matches
     * the new rows. A position outside the list throws from removeAt.
     */
    fun removeItem(position: Int) {
        arr_Notifications.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show only after a
     * notify call.
     */
    fun getData(): ArrayList<Notification> {
        return arr_Notifications
    }
}
