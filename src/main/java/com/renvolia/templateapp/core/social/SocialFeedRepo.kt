package com.renvolia.templateapp.core.social

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import app.applyDynamicUrlParameters

import com.renvolia.templateapp.core.startup.Startup

import feedmodel.FeedConfig

import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

import logging.logD
import logging.logE
import logging.logI
import logging.logThrowable
import logging.logW

import provider.FeedHandler
import provider.ProviderConfig

/**
 * A common place to store all social feeds
 */
object SocialFeedRepo {

    /** Used to associate social items to a feature id */
    internal val featureSocialItemsMap: HashMap<String, MutableLiveData<List<SocialItem>>> = HashMap()

    /** Used to associate social features to station id */
    private val featuresByStationId = HashMap<String, MutableList<Startup.Station.Feature>>()

    /** Used to store social feeds by station id */
    private val feedsByStationId: HashMap<String, ArrayList<SocialFeed>> = HashMap()

    /**
     * Gets all social features for the given [station]
     */
    private fun getFeatures(station: Startup.Station): List<Startup.Station.Feature> =
            station.features
                    ?.filter {
                        // Only SOCIAL features are kept. A station with no feature list gives an
                        // empty list.
                        it.type == Startup.FeatureType.SOCIAL
                    }
                    ?: mutableListOf<Startup.Station.Feature>()

    /**
     * Clears all stored feeds and features and resets the social items of every feature
     */
    fun clearDown() {
        // Lists are emptied in place, so the station keys remain in both maps.
        feedsByStationId.values.forEach { it.clear() }
        featuresByStationId.values.forEach { it.clear() }
        // Each LiveData instance is kept rather than removed, so observers already attached stay
        // registered.
        featureSocialItemsMap.values.forEach {
            it.value = null
        }
    }

    /**
     * Creates a [SocialFeed] using the given [station] and [feature]
     */
    fun createFeed(station: Startup.Station, feature: Startup.Station.Feature): SocialFeed? {
        // A feed needs a station id, a feature id and a url. If any is missing, no feed is made.
        val stationId: String = station.stationId ?: return null
        val featureId: String = feature.id ?: return null
        // A null title shows up as "null" in the provider name and log lines.
        val title: String? = feature.title
        val url: String = feature.url
                ?: return null
        var finalUrl: String = url
        // If the url is malformed, the raw url is used unchanged.
        try {
            finalUrl = URL(url).applyDynamicUrlParameters()
        } catch (e: MalformedURLException) {
            logThrowable(e, "Could not apply dynamic url parameters")
        }
        val providerConfig: ProviderConfig = ProviderConfig(
                title + " : SocialFeed",
                finalUrl
        )
        val feedConfig = FeedConfig(
                handlers = FeedHandler(providerConfig)
        )
        val feed = SocialFeed(feedConfig)
        // Results are collected on the main thread until the subscription closes.
        CoroutineScope(Dispatchers.Main).launch {
            feed.openSubscription().consumeEach { result ->
                feature.setFailed(result.success != true)
                if (result.success == true) {
                    logI("$title : SocialFeed refreshed successfully")
                    result.data?.let { socialItems ->
                        val items = socialItems.toList()
                        items.logD("num of items : ${items.size}")
                        // Items reach only features whose LiveData was registered in init. For any
                        // other feature id they are dropped.
                        featureSocialItemsMap[featureId]?.value = items
                    }
                } else {
                    // The exception is logged when there is one; otherwise a warning is logged.
                    result.exception?.let { exception ->
                        exception.logE(exception, "Problem loading $title : SocialFeed")
                    } ?: logW("Problem loading $title : SocialFeed")
                }
            }
        }
        return feed
    }

    /**
     * Initiates this class using the passed [startup]
     */
    fun init(startup: Startup) {
        logD("init")
        startup.stations?.let { stations ->
            if (stations.isEmpty()) return

            stations.forEach { station ->
                val stationId = station.stationId ?: return@forEach
                val features = getFeatures(station)
                // This replaces any list stored for this station by an earlier init.
                featuresByStationId[stationId] = features.toMutableList()
                val feeds = ArrayList<SocialFeed>()
                features.forEach { feature ->
                    val featureId = feature.id
                    // Features without an id get no LiveData, and createFeed then returns null for
                    // them. Calling init again swaps in a new LiveData, and observers on the old
                    // one get no further updates.
                    if (featureId != null) {
                        featureSocialItemsMap[featureId] = MutableLiveData<List<SocialItem>>()
                    }
                    val feed = createFeed(station, feature) ?: return@forEach
                    feeds.add(feed)
                }
                /**
                 * Store the social feeds of this station
                 */
                feedsByStationId[stationId] = feeds
            }
        }
    }

    /**
     * Get all feeds for the given [stationId]
     */
    fun getFeedsForStation(stationId: String): List<SocialFeed>? = feedsByStationId[stationId]

    /**
     * Get the [MutableLiveData] list for the given [featureId]
     */
    fun getObservableSocialItemsForFeature(featureId: String): MutableLiveData<List<SocialItem>> = featureSocialItemsMap[featureId]
            ?: MutableLiveData<List<SocialItem>>()

    /**
     * Get the list of social items for the given [featureId]
     */
    fun getSocialItemsForFeature(featureId: String): List<SocialItem> = featureSocialItemsMap[featureId]?.value
            ?: emptyList<SocialItem>()

    /**
     * Starts observing the observable [MutableLiveData] list for the given [featureId]
     */
    fun startObservingSocialItemsForFeature(observer: Observer<List<SocialItem>>, featureId: String) {
        // An unknown feature id attaches nothing. observeForever stays active until
        // stopObservingSocialItemsForFeature is called with the same observer.
        featureSocialItemsMap[featureId]?.observeForever(observer)
    }

    /**
     * Stops observing the observable [MutableLiveData] list for the given [featureId]
     */
    fun stopObservingSocialItemsForFeature(observer: Observer<List<SocialItem>>, featureId: String) {
        featureSocialItemsMap[featureId]?.removeObserver(observer)
    }
}
