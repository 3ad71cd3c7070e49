package cache

import com.renvolia.templateapp.core.startup.Startup

/** Keeps an item the user asked for before the app was ready (a news item or a web link), to open after home. */
object FeatureCache {

    /** A cached item: "rss" with a feed and item id, or "web" with a url. */
    class CachedFeature(
        val type: String,
        val feedId: String? = null,
        val itemId: String? = null,
        val title: String? = null,
        val subtitle: String? = null,
        val url: String? = null,
        val feature: Startup.Station.Feature? = null
    )

    var cachedFeature: CachedFeature? = null
        private set

    /** Caches [feature] to be opened later. */
    fun restore(feature: CachedFeature) {
        cachedFeature = feature
    }

    fun remove(feature: CachedFeature) {
        if (cachedFeature == feature) cachedFeature = null
    }
}
