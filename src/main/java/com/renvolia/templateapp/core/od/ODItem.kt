package com.renvolia.templateapp.core.od

import com.renvolia.templateapp.core.startup.Startup
import player.Service
import player.ServiceType
import util.parseDate

/** An on-demand item of a channel (a feed of an on-demand feature); it plays. */
class ODItem : Service {
    override var id: String? = null
    override var title: String? = null
    override var description: String? = null
    override var imageUrl: String? = null
    var publishDate: String? = null
    var audioUrl: String? = null

    @Transient
    lateinit var feed: Startup.Station.Feed

    @Transient
    lateinit var feature: Startup.Station.Feature

    /** The title a download of the item is stored under */
    val downloadTitle: String?
        get() = listOfNotNull(feed.title, title).joinToString(" - ")

    val publishDateMs: Long
        get() = publishDate?.parseDate()?.time ?: 0

    override val streamUrl: String?
        get() = audioUrl

    override val serviceType: ServiceType
        get() = ServiceType.IP_OD
}
