package com.renvolia.templateapp.core.youtube

import com.renvolia.templateapp.core.startup.Startup

/** A video of a YouTube feed. */
class YouTubeItem {
    var id: String? = null
    var title: String? = null
    var description: String? = null
    var publishDate: String? = null
    var videoUrl: String? = null

    @Transient
    lateinit var feed: Startup.Station.Feed

    @Transient
    lateinit var feature: Startup.Station.Feature

    /** A page of a YouTube feed: its videos and where the next page is. */
    class Page {
        var items: List<YouTubeItem>? = null
        var nextPageUrl: String? = null
    }
}
