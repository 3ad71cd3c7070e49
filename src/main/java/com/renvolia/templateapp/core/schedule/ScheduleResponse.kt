package com.renvolia.templateapp.core.schedule

import app.TemplateAppCore

import com.renvolia.templateapp.core.languages.Languages

import java.util.Calendar
import java.util.Date
import java.util.Locale

import util.formatDate
import util.timeStr

/**
 * Builds a label of the form "<day>, <start> - <end>", where the day is yesterday, today,
 * tomorrow, or a formatted date.
 */
fun Episode.getDateTime(strings: Languages.Language.Strings): String {
    val todayDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
    // Only day-of-year is compared and the year is ignored. A null start time is read as epoch 0.
    val episodeDay = Calendar.getInstance().apply { time = Date(startTimeMs ?: 0L) }.get(Calendar.DAY_OF_YEAR)
    return "${
    when (episodeDay) {
        todayDay - 1 -> strings.day_yesterday
        todayDay -> strings.day_today
        todayDay + 1 -> strings.day_tomorrow
        else -> startTimeMs?.let { Date(it).formatDate(Locale.forLanguageTag(TemplateAppCore.getLanguageCode()), "EEE dd MMM") }
    }
    }, ${getTime()}"
}

/**
 * Either time may be null, and the template then inserts the text "null".
 */
fun Episode.getTime(): String = "${startTimeMs?.let { Date(it).timeStr() }} - ${endTimeMs?.let { Date(it).timeStr() }}"
