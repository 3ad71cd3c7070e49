/*
 * Builds the display text for an episode's scheduled slot. getDateTime names the start day as
 * yesterday, today or tomorrow when it falls next to the device's current local day. Otherwise it
 * formats the date in the app's language, and it always appends the range from getTime.
 */
package com.renvolia.templateapp.core.schedule

import android.text.format.DateUtils

import app.TemplateAppCore

import com.renvolia.templateapp.core.languages.Languages

import java.util.Date
import java.util.Locale
import java.util.TimeZone

import util.formatDate
import util.timeStr

fun Episode.getDateTime(strings: Languages.Language.Strings): String {
    // Days since the epoch in local time, so the year counts too. A null start time is read as
    // epoch 0.
    fun localDay(ms: Long) = Math.floorDiv(ms + TimeZone.getDefault().getOffset(ms), DateUtils.DAY_IN_MILLIS)
    // Each instant uses the zone offset in force at that instant, so a daylight-saving change
    // between now and the episode still lands on the right local day.
    val todayDay = localDay(System.currentTimeMillis())
    val episodeDay = localDay(startTimeMs ?: 0L)
    return "${
    when (episodeDay) {
        todayDay - 1 -> strings.day_yesterday
        todayDay -> strings.day_today
        todayDay + 1 -> strings.day_tomorrow
        else -> startTimeMs?.let { Date(it).formatDate(Locale.forLanguageTag(TemplateAppCore.getLanguageCode()), "EEE dd MMM") }
    }
    }, ${getTime()}"
}

fun Episode.getTime(): String = "${startTimeMs?.let { Date(it).timeStr() }} - ${endTimeMs?.let { Date(it).timeStr() }}"
