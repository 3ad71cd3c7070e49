/*
 * Holds one social post as read from JSON by Gson, which fills its mutable fields directly.
 * getTimeFromNow parses a timestamp string, pairs it with the current time in two calendars, and
 * passes both to getDifferenceString. That method reduces the gap to a single abbreviated unit.
 */
package com.renvolia.templateapp.core.social

import com.renvolia.templateapp.core.languages.Languages

import java.util.Calendar
import java.util.Date

import com.google.gson.annotations.SerializedName

import util.parseDate

/**
 * A social feed item
 */
class SocialItem {
    var caption: String? = null
    var fromAccount: String? = null
    var fromName: String? = null
    var id: String? = null
    var imageUrl: String? = null
    var linkUrl: String? = null
    /**
     * Kept as raw text; it is only turned into a date when a caller passes it to getTimeFromNow.
     */
    var publishTime: String? = null
    var text: String? = null
    var thumbnailUrl: String? = null
    /**
     * An unknown type name in the JSON leaves this null, since Gson matches only the three
     * serialized names.
     */
    var type: SocialType? = null

    /**
     * The social item type
     */
    enum class SocialType {
        @SerializedName("facebook")
        FACEBOOK, @SerializedName("twitter") TWITTER, @SerializedName("instagram") INSTAGRAM
    }

    /**
     * Gets a shortened string of the largest whole unit between [calendarFrom] and [calendarTo]
     */
    fun getDifferenceString(calendarFrom: Calendar, calendarTo: Calendar, strings: Languages.Language.Strings): String {

        // The clamp makes times later than calendarTo show as zero seconds rather than a negative
        // count.
        var diff = calendarTo.timeInMillis - calendarFrom.timeInMillis
        if (diff < 0) {
            diff = 0
        }

        val seconds = diff / 1000
        val minutes = seconds / 60
        val hours = minutes / 60
        val days = hours / 24
        // The largest non-zero unit wins. For example, 5,400,000 ms gives 5400 s, 90 min, 1 h and
        // 0 days, so the result is 1 followed by the hour abbreviation.
        return when {
            (days > 0) -> "${days}${strings.time_abbrev_day}"
            (hours > 0) -> "${hours}${strings.time_abbrev_hour}"
            (minutes > 0) -> "${minutes}${strings.time_abbrev_minute}"
            else -> "${seconds}${strings.time_abbrev_second}"
        }
    }

    /**
     * Gets a shortened difference string between time now and [dateString]
     */
    fun getTimeFromNow(dateString: String, strings: Languages.Language.Strings): String {
        // A string that fails to parse falls back to now, so the result reads as zero seconds.
        val dateFrom = dateString.parseDate() ?: Date()
        val calendarFrom = Calendar.getInstance().apply { time = dateFrom }
        val calendarTo = Calendar.getInstance()
        return getDifferenceString(calendarFrom, calendarTo, strings)
    }
}
