package cache

import androidx.core.content.edit
import com.renvolia.templateapp.core.startup.Startup
import app.ContextHolder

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

    private const val TOPICS = "push_topics"
    private const val PERSONALISED = "personalised"
    private const val CMP_CONSENT = "cmp_consent"

    private val prefs get() = ContextHolder.current()?.preferences()

    /** The push topics the user follows */
    fun getPushTopics(): List<String>? = prefs?.getStringSet(TOPICS, null)?.toList()

    fun clearTopics() {
        prefs?.edit { remove(TOPICS) }
    }

    /** Whether the user agreed to personalised adverts */
    fun hasConsent(): Boolean = prefs?.getBoolean(PERSONALISED, false) == true

    fun setPersonalised(personalised: Boolean) {
        prefs?.edit { putBoolean(PERSONALISED, personalised) }
    }

    /** Whether the consent-management platform holds the user's consent */
    fun hasCmpConsent(): Boolean = prefs?.getBoolean(CMP_CONSENT, false) == true

    fun clear() {
        cachedFeature = null
    }

    fun remove(feature: CachedFeature) {
        if (cachedFeature == feature) cachedFeature = null
    }
}
