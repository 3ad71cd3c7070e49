package com.renvolia.templateapp.core.youtube

import androidx.lifecycle.MutableLiveData
import com.renvolia.framework.feed.GsonFeed
import com.renvolia.templateapp.core.startup.Startup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.logE

/** The YouTube features' feeds, page by page, by feed id. */
object YouTubeFeedRepo {

    private val itemsByFeedId = HashMap<String, MutableLiveData<List<YouTubeItem>>>()
    private val nextPageByFeedId = HashMap<String, String?>()

    /** Loads the first page of every feed of the stations' YouTube features. */
    fun init(startup: Startup) {
        itemsByFeedId.clear()
        nextPageByFeedId.clear()
        startup.stations?.flatMap { it.features.orEmpty() }?.filter { it.type == Startup.FeatureType.YOUTUBE }?.forEach { feature ->
            feature.feeds?.forEach { feed -> feed.id?.let { nextPageByFeedId[it] = feed.url; loadMore(feature, feed) } }
        }
    }

    /** Adds the feed's next page from the server; [onDone] runs when it has arrived or there is none. */
    fun loadMore(feature: Startup.Station.Feature, feed: Startup.Station.Feed, onDone: () -> Unit = {}) {
        val feedId = feed.id ?: return onDone()
        val url = nextPageByFeedId[feedId] ?: return onDone()
        val items = itemsByFeedId.getOrPut(feedId) { MutableLiveData() }
        CoroutineScope(Dispatchers.Main).launch {
            val result = GsonFeed<YouTubeItem.Page>("youtube", url, YouTubeItem.Page::class.java).load()
            val page = result.data
            if (page == null) {
                logE(result.exception, "Problem loading ${feed.title}")
            } else {
                page.items?.forEach {
                    it.feed = feed
                    it.feature = feature
                }
                nextPageByFeedId[feedId] = page.nextPageUrl
                items.value = items.value.orEmpty() + page.items.orEmpty()
            }
            onDone()
        }
    }

    fun getYouTubeItemsFor(feedId: String): MutableLiveData<List<YouTubeItem>>? = itemsByFeedId[feedId]
}
