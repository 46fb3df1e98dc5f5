package com.taltadex.eyenakClient.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates as the server writes them: UTC in the form "2021-03-04T05:06:07.890Z".
 */
object DateUtils {

    private const val MONGO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /**
     * A new formatter each call, because SimpleDateFormat is not thread-safe.
     */
    private fun utcFormat(pattern: String): SimpleDateFormat {
        val format = SimpleDateFormat(pattern, Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format
    }

    /**
     * Epoch milliseconds of a server timestamp, or 0 when it cannot be parsed.
     */
    fun convertDatetimeToTimeStamp(date: String): Long {
        return try {
            utcFormat(MONGO_FORMAT).parse(date)?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }

    /**
     * The current time, UTC, in the server's format.
     */
    fun getCurrentTimeInMongoFormat(): String {
        return utcFormat(MONGO_FORMAT).format(Date())
    }
}
