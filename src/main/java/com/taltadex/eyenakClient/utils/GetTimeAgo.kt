/*
 * Turns an epoch time into a localized relative phrase. It compares the time with the device clock
 * and picks one string resource per band of elapsed time.
 */
package com.taltadex.eyenakClient.utils

import android.content.Context
import com.taltadex.eyenakClient.R

/**
 * Relative times such as "5 minutes ago" for post, reply and notification rows.
 */
object GetTimeAgo {

    private const val SECOND_MILLIS = 1000L
    private const val MINUTE_MILLIS = 60 * SECOND_MILLIS
    private const val HOUR_MILLIS = 60 * MINUTE_MILLIS
    private const val DAY_MILLIS = 24 * HOUR_MILLIS

    /**
     * Text for the time since time (epoch milliseconds); 0 (an unparsable date) gives "".
     */
    fun getTimeAgo(time: Long, context: Context): String {
        if (time <= 0) return ""
        val diff = System.currentTimeMillis() - time
        return when {
            // A time in the future gives a negative diff and so lands here.
            diff < MINUTE_MILLIS -> context.getString(R.string.time_just_now)
            diff < 2 * MINUTE_MILLIS -> context.getString(R.string.time_a_minute_ago)
            // Counts are floored. A diff of 49 minutes 59 seconds gives 49 minutes, and anything
            // from 50 to 89 minutes reads as a single hour.
            diff < 50 * MINUTE_MILLIS ->
                context.getString(R.string.time_minutes_ago, (diff / MINUTE_MILLIS).toInt())
            diff < 90 * MINUTE_MILLIS -> context.getString(R.string.time_an_hour_ago)
            // Floored hours, e.g. 100 minutes gives 1 and 23.9 hours gives 23.
            diff < 24 * HOUR_MILLIS ->
                context.getString(R.string.time_hours_ago, (diff / HOUR_MILLIS).toInt())
            diff < 48 * HOUR_MILLIS -> context.getString(R.string.time_yesterday)
            else -> context.getString(R.string.time_days_ago, (diff / DAY_MILLIS).toInt())
        }
    }
}
