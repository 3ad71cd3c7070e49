/*
 * A schedule entry that Gson fills and that also plays as a service, streaming its catch-up url.
 * Its start and end times are parsed from strings on every read.
 */
package com.renvolia.templateapp.core.schedule

import player.Service
import player.ServiceType
import util.parseDate

/** A show of the station's schedule; a past one plays its catch-up recording. */
class Episode : Service {
    override var id: String? = null
    override var title: String? = null
    var episodeTitle: String? = null
    var seriesId: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var widescreenImage: String? = null
    var squareImage: String? = null
    var catchupUrl: String? = null
    var episodeDescription: String? = null

    override val imageUrl: String? get() = widescreenImage

    override val description: String? get() = episodeDescription

    val startTimeMs: Long?
        get() = startTime?.parseDate()?.time

    val endTimeMs: Long?
        get() = endTime?.parseDate()?.time

    /** The day of the year the episode starts on */
    val dayOfTheYear: Int
        get() = java.util.Calendar.getInstance().apply { timeInMillis = startTimeMs ?: 0 }.get(java.util.Calendar.DAY_OF_YEAR)

    /**
     * An episode without an end time is never in the past.
     */
    val isInPast: Boolean
        get() = (endTimeMs ?: Long.MAX_VALUE) <= System.currentTimeMillis()

    /**
     * A missing start makes the range begin at Long.MAX_VALUE, and a missing end makes it end at
     * 0, so either gap gives false. For example, start 1000 and end 2000 are on air from 1000
     * through 1999.
     */
    val isOnAir: Boolean
        get() = System.currentTimeMillis() in (startTimeMs ?: Long.MAX_VALUE) until (endTimeMs ?: 0)

    override val streamUrl: String?
        get() = catchupUrl

    override val serviceType: ServiceType
        get() = ServiceType.IP_OD
}
