/*
 * Loads each on-demand channel's JSON into a map keyed by feature id and channel id, and tags
 * every item with its channel and feature. It publishes the current station's newest item through
 * a LiveData. init clears the map and starts one main-thread coroutine per channel, and each
 * completed load refreshes the latest value.
 */
package com.renvolia.templateapp.core.od

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.reflect.TypeToken
import com.renvolia.framework.feed.GsonFeed
import com.renvolia.templateapp.core.startup.Startup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.logE
import session.AppSession

/** The on-demand features' channels and their items, and the current station's latest item. */
object ODFeedRepo {

    private val itemsById = HashMap<Pair<String, String>, List<ODItem>>()
    private val latest = MutableLiveData<ODItem?>()

    /** The current station's newest on-demand item */
    val latestPodcast: ODItem?
        get() = getODItems().maxByOrNull { it.publishDateMs }

    /** Loads every channel of the stations' on-demand features. */
    fun init(startup: Startup) {
        itemsById.clear()
        startup.stations?.flatMap { it.features.orEmpty() }?.filter { it.type == Startup.FeatureType.ON_DEMAND }?.forEach { feature ->
            feature.feeds?.forEach { channel -> load(feature, channel) }
        }
    }

    private fun load(feature: Startup.Station.Feature, channel: Startup.Station.Feed) {
        // A feature or channel without an id, or a channel without a url, is skipped and never
        // loaded.
        val key = (feature.id ?: return) to (channel.id ?: return)
        val url = channel.url ?: return
        CoroutineScope(Dispatchers.Main).launch {
            val result = GsonFeed<List<ODItem>>("on demand", url, object : TypeToken<List<ODItem>>() {}.type).load()
            // A failed load only logs, so after init has cleared the map that channel adds no
            // items.
            val items = result.data ?: return@launch logE(result.exception, "Problem loading ${channel.title}")
            items.forEach {
                it.feed = channel
                it.feature = feature
            }
            itemsById[key] = items
            updateLatest()
        }
    }

    fun getODItemsForId(featureId: String, feedId: String): List<ODItem>? = itemsById[featureId to feedId]

    /** The current station's on-demand items */
    fun getODItems(): List<ODItem> {
        val featureIds = AppSession.getFeatures(Startup.FeatureType.ON_DEMAND).mapNotNull { it.id }
        // This filters by feature id only, so all channels of the current station's on-demand
        // features are merged. For example, two features with two channels each give four lists
        // flattened into one.
        return itemsById.filterKeys { it.first in featureIds }.values.flatten()
    }

    fun startObservingLatestPodcast(observer: Observer<ODItem?>) {
        updateLatest()
        latest.observeForever(observer)
    }

    fun stopObservingLatestPodcast(observer: Observer<ODItem?>) = latest.removeObserver(observer)

    private fun updateLatest() {
        latest.value = latestPodcast
    }
}
