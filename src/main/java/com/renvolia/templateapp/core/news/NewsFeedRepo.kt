package com.renvolia.templateapp.core.news

import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.renvolia.framework.feed.GsonFeed
import com.renvolia.templateapp.core.startup.Startup
import common.StringUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.logE

/** The news features' feeds and their items, by feed id, and the searches made in them. */
object NewsFeedRepo {

    private val itemsByFeedId = HashMap<String, MutableLiveData<List<NewsItem>>>()
    private val searchFeeds = HashMap<String, Startup.Station.Feed>()

    /** Loads every feed of the stations' news features. */
    fun init(startup: Startup) {
        itemsByFeedId.clear()
        startup.stations?.flatMap { it.features.orEmpty() }?.filter { it.type == Startup.FeatureType.RSS }?.forEach { feature ->
            feature.feeds?.forEach { feed -> load(feature, feed) }
        }
    }

    /** Loads the feed's items from the server; [onDone] runs when they have arrived. */
    fun load(feature: Startup.Station.Feature, feed: Startup.Station.Feed, onDone: (List<NewsItem>?) -> Unit = {}) {
        val feedId = feed.id ?: return
        val url = feed.url ?: return
        val items = itemsByFeedId.getOrPut(feedId) { MutableLiveData() }
        CoroutineScope(Dispatchers.Main).launch {
            val result = GsonFeed<List<NewsItemData>>("news", url, object : TypeToken<List<NewsItemData>>() {}.type).load()
            val loaded = result.data?.map { NewsItem(it, feed, feature) }
            if (loaded == null) logE(result.exception, "Problem loading ${feed.title}") else items.value = loaded
            onDone(loaded)
        }
    }

    /** Asks the server for the feature's items that match [query]; they are kept under the search feed given back. */
    fun search(feature: Startup.Station.Feature, query: String, onDone: (List<NewsItem>?) -> Unit): Startup.Station.Feed {
        val feed = Startup.Station.Feed().apply {
            id = "search:${feature.id}:$query"
            title = query
            url = feature.searchUrl + StringUtils.encode(query)
        }
        searchFeeds[feed.id!!] = feed
        load(feature, feed, onDone)
        return feed
    }

    fun getNewsItemsForFeed(feedId: String): MutableLiveData<List<NewsItem>>? = itemsByFeedId[feedId]

    fun getNewsItemForId(feedId: String?, itemId: String?): NewsItem? =
        itemsByFeedId[feedId]?.value?.firstOrNull { it.item.id == itemId }

    fun getSearchFeed(feedId: String): Startup.Station.Feed? = searchFeeds[feedId]
}
