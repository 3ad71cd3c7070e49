package session

import analytics.AnalyticsController
import android.app.Application
import android.content.Context
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.applyDynamicUrlParameters
import com.renvolia.framework.feed.GsonFeed
import com.renvolia.framework.lifecycle.AppLifecycleManager
import com.renvolia.templateapp.core.languages.LanguagesFeedRepo
import com.renvolia.templateapp.core.news.NewsFeedRepo
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.od.ODFeedRepo
import com.renvolia.templateapp.core.youtube.YouTubeFeedRepo
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.social.SocialFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import cache.FeatureCache
import app.ContextHolder
import login.LoginManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.logE
import playback.PlaybackManager
import playback.StationService
import player.NowPlayingEvent
import player.PlayerEvent
import player.PlayerListener
import player.Service
import stations.StationManager
import util.parseColor
import templateapp.R
import java.net.URL

/**
 * The app's session: the station configuration loaded from the config url setting, the current
 * station and its features, and the current style.
 */
object AppSession {

    private const val AREA = "area"
    private const val LOCATION = "location_enabled"
    private const val OFFLINE = "offline_enabled"

    private lateinit var context: Context

    /** The station configuration; null until it has loaded. */
    val startup = MutableLiveData<Startup?>()

    private var styles: List<Styles.Style> = emptyList()

    private var currentStationId: String? = null

    val stations: List<Startup.Station>
        get() = startup.value?.stations ?: emptyList()

    val currentStyle: Styles.Style
        get() = styles.firstOrNull { it.id == currentStation()?.styleId } ?: styles.firstOrNull() ?: Styles.Style()

    val stationCount: Int
        get() = stations.size

    /** The current station's features */
    val features: List<Startup.Station.Feature>
        get() = currentStation()?.features ?: emptyList()

    val homeFeature: Startup.Station.Feature?
        get() = getFeatures(Startup.FeatureType.HOME).firstOrNull()

    val title: String?
        get() = currentStation()?.name

    val subtitle: String?
        get() = currentStation()?.subtitle

    val isThemeEnabled: Boolean
        get() = startup.value?.layoutType != null

    val fontFamily: String?
        get() = currentStyle.fontFamily

    val fontName: String?
        get() = currentStyle.fontName

    val rating: Startup.Rating?
        get() = startup.value?.rating

    val packageName: String
        get() = context.packageName

    val userSelectDefaultStationDefinition: Startup.UserSelectDefaultStationDefinition?
        get() = startup.value?.userSelectDefaultStationDefinition

    val privacyPolicyHeader: String?
        get() = startup.value?.privacyPolicyHeader

    val logoResId: Int = R.drawable.logo

    val primaryColorHex: String?
        get() = currentStyle.primaryColor

    /** Starts the app's session: nothing is loaded or chosen yet. */
    fun init(context: Context) {
        this.context = context
        startup.value = null
        currentStationId = null
        AppLifecycleManager.init(context as Application)
        AnalyticsController.init(context)
        ContextHolder.init(context)
        load()
    }

    /** Loads the configuration, then its styles and strings, then the stations' feeds. */
    fun load() {
        CoroutineScope(Dispatchers.Main).launch {
            val url = URL(context.getString(R.string.config_url)).applyDynamicUrlParameters()
            val result = GsonFeed<Startup>("startup", url, Startup::class.java).load()
            val config = result.data ?: return@launch logE(result.exception, "Problem loading the configuration")
            config.stylesUrl?.let { GsonFeed<Styles>("styles", it, Styles::class.java).load().data?.styles }?.let { styles = it }
            config.languagesUrl?.let { LanguagesFeedRepo.load(it) }
            SocialFeedRepo.init(config)
            NewsFeedRepo.init(config)
            ODFeedRepo.init(config)
            YouTubeFeedRepo.init(config)
            ScheduleFeedRepo.init(config)
            startup.value = config
        }
    }

    /** The station chosen in this session, else the default station, else the first. */
    fun currentStation(): Startup.Station? = getStation(currentStationId) ?: StationManager.defaultStation() ?: stations.firstOrNull()

    /** Makes the station of [stationId] the current one. */
    fun changeStation(stationId: String?) {
        currentStationId = stationId
    }

    fun getStation(stationId: String?): Startup.Station? = stations.firstOrNull { it.stationId == stationId }

    /** The current station's live stream */
    fun getStationService(): StationService? = currentStation()?.let { StationService(it) }

    fun getFeatureById(featureId: String?): Startup.Station.Feature? = features.firstOrNull { it.id == featureId }

    private fun stationFeature(stationId: String, featureId: String) = getStation(stationId)?.features?.firstOrNull { it.id == featureId }

    /** The title of the current station's first feature of [type] */
    fun featureTitle(type: Startup.FeatureType): String? = getFeatures(type).firstOrNull()?.title

    /** The colour of the current station's first feature of [type] */
    fun featureColor(type: Startup.FeatureType): Int? = getFeatures(type).firstOrNull()?.color?.let { parseColor(it) }

    /** Reloads a news feed from the server; [onDone] runs when it has arrived. */
    fun loadFeedItems(stationId: String, featureId: String, feedId: String, onDone: () -> Unit) {
        val feature = stationFeature(stationId, featureId) ?: return
        val feed = feature.getFeedById(feedId) ?: return
        NewsFeedRepo.load(feature, feed) { onDone() }
    }

    /** Asks the server for the news feature's items that match [query]; gives the feed that holds them. */
    fun searchNews(stationId: String, featureId: String, query: String, onDone: (List<NewsItem>?) -> Unit): Startup.Station.Feed? {
        val feature = stationFeature(stationId, featureId) ?: return null
        return NewsFeedRepo.search(feature, query, onDone)
    }

    /** Reloads a social feature's feed from the server; [onDone] runs when it has arrived. */
    fun loadSocialFeed(stationId: String, featureId: String, onDone: () -> Unit) {
        val url = stationFeature(stationId, featureId)?.url?.let { URL(it).applyDynamicUrlParameters() }
        val feed = SocialFeedRepo.getFeedsForStation(stationId)?.firstOrNull { it.feedConfig.handlers.providerConfig.url == url } ?: return onDone()
        CoroutineScope(Dispatchers.Main).launch {
            feed.refresh().join()
            onDone()
        }
    }

    /** Adds the next page of a YouTube feed from the server; [onDone] runs when it has arrived. */
    fun loadYouTubeItems(stationId: String, featureId: String, feedId: String, onDone: () -> Unit) {
        val feature = stationFeature(stationId, featureId) ?: return onDone()
        YouTubeFeedRepo.loadMore(feature, feature.getFeedById(feedId) ?: return onDone(), onDone)
    }

    private val nowPlayingEvents = MutableLiveData<NowPlayingEvent>()

    /** The observer is told whenever the player's service or state changes. */
    fun observeNowPlaying(observer: Observer<NowPlayingEvent>) {
        if (!nowPlayingEvents.hasObservers()) PlaybackManager.addListener(nowPlayingListener)
        nowPlayingEvents.observeForever(observer)
    }

    fun stopObservingNowPlaying(observer: Observer<NowPlayingEvent>) {
        nowPlayingEvents.removeObserver(observer)
        if (!nowPlayingEvents.hasObservers()) PlaybackManager.removeListener(nowPlayingListener)
    }

    private val nowPlayingListener = object : PlayerListener {
        override fun onServiceChanged(service: Service?) {
            nowPlayingEvents.value = NowPlayingEvent(service)
        }

        override fun onPlayerEvent(event: PlayerEvent?) {
            nowPlayingEvents.value = NowPlayingEvent(PlaybackManager.currentService)
        }
    }

    fun featureSubtitle(type: Startup.FeatureType): String? = getFeatures(type).firstOrNull()?.subtitle

    /** The image of the current station's first feature of [type] */
    fun featureUrl(type: Startup.FeatureType): String? = getFeatures(type).firstOrNull()?.imageUrl

    /** The icon of the current station's features of [type], when it has one */
    fun featureIconId(type: Startup.FeatureType): Int? = R.drawable.logo.takeIf { getFeatures(type).isNotEmpty() }

    private fun heroSlide(type: Startup.HeroType) = homeFeature?.heroSlides?.firstOrNull { it.heroType == type }

    /** The image of the home hero's slide of [type] */
    fun defaultHeroImage(type: Startup.HeroType): String? = heroSlide(type)?.url

    fun heroLabel(type: Startup.HeroType): String? = heroSlide(type)?.title

    fun heroIconResId(type: Startup.HeroType): Int? = R.drawable.logo.takeIf { heroSlide(type) != null }

    fun phone(): String? = currentStation()?.phone

    fun email(): String? = currentStation()?.email

    fun getEmailAddresses(): Array<String> = currentStation()?.emailAddresses.orEmpty().toTypedArray()

    fun sms(): String? = currentStation()?.sms

    fun whatsApp(): String? = currentStation()?.whatsApp

    fun recordMessageLinks(): List<String>? = currentStation()?.recordMessageLinks

    fun getContactLink(): String? = currentStation()?.contactLink

    fun getContactLogo(): String? = currentStation()?.contactLogo

    fun getSecondaryLink(): String? = currentStation()?.secondaryLink

    /** Whether there is another station the user could make the default */
    fun canSetDefaultStation(): Boolean = stationCount > 1

    /** The area the user chose, if any */
    fun currentArea(): Startup.Area? {
        val id = ContextHolder.current()?.preferences()?.getString(AREA, null)
        return startup.value?.areas?.firstOrNull { it.id == id }
    }

    fun setCurrentArea(areaId: String?) {
        ContextHolder.current()?.preferences()?.edit { putString(AREA, areaId) }
    }

    fun getShareLink(): String? = currentStation()?.shareLink

    fun getCmp(): Startup.Cmp? = startup.value?.cmp

    fun getPushNotification(): Startup.PushNotification? = startup.value?.pushNotification

    fun getAreaConfig(): Startup.AreaConfig? = startup.value?.areaConfig

    fun isProductSubscriptionEnabled(): Boolean = getPushNotification()?.productSubscription == true

    fun isLegacySubscriptionEnabled(): Boolean = getPushNotification()?.legacySubscription == true

    fun isLegacyRefreshRequired(): Boolean = getPushNotification()?.legacyRefreshRequired == true

    fun isSubscriptionAvailable(): Boolean = isProductSubscriptionEnabled() || isLegacySubscriptionEnabled()

    fun isSubscriptionConfigured(): Boolean = getPushNotification() != null

    fun isLocationAvailable(): Boolean = getFeatures(Startup.FeatureType.FREQUENCIES).isNotEmpty()

    fun isOfflineAvailable(): Boolean = getFeatures(Startup.FeatureType.ON_DEMAND).isNotEmpty()

    fun isAlarmEnabled(): Boolean = getFeatures(Startup.FeatureType.ALARM).isNotEmpty()

    fun isPremiumAvailable(): Boolean = startup.value?.premiumAvailable == true

    fun canSignOut(): Boolean = LoginManager.loggedIn

    fun isLocationEnabled(): Boolean = ContextHolder.current()?.preferences()?.getBoolean(LOCATION, true) == true

    fun setLocationEnabled(enabled: Boolean) {
        ContextHolder.current()?.preferences()?.edit { putBoolean(LOCATION, enabled) }
    }

    fun setOfflineEnabled(enabled: Boolean) {
        ContextHolder.current()?.preferences()?.edit { putBoolean(OFFLINE, enabled) }
    }

    /** What the privacy and terms pages are opened with: the station */
    fun getLegalPageArgs(): Map<String, String?> = mapOf("station" to currentStation()?.stationId)

    /** Forgets the session's choices: the station chosen now */
    fun clearState() {
        currentStationId = null
    }

    /** Forgets what the session cached: the item kept to open later */
    fun clearCache() {
        FeatureCache.clear()
    }

    fun getShareImageUrl(): String? = currentStation()?.shareImageUrl

    fun getNowPlayingOverlayColor(): String? = currentStation()?.nowPlayingOverlayColor

    /** The number of the current station's first feature of [type]: its place among the features */
    fun getFeatureId(type: Startup.FeatureType): Int? = features.indexOfFirst { it.type == type }.takeIf { it >= 0 }

    fun getAdverts(type: Startup.AdvertType): List<Startup.Advert> = currentStation()?.adverts?.filter { it.type == type } ?: emptyList()

    /** The current station's features of [type]. */
    fun getFeatures(type: Startup.FeatureType): List<Startup.Station.Feature> =
        features.filter { it.type == type }

    fun getPrivacyPolicyUrl(): String? = getFeatures(Startup.FeatureType.PRIVACY).firstOrNull()?.url

    fun getTermsAndConditionsUrl(): String? = getFeatures(Startup.FeatureType.TERMS).firstOrNull()?.url

    fun showPrivacy(): Boolean = getPrivacyPolicyUrl() != null

    fun showTerms(): Boolean = getTermsAndConditionsUrl() != null
}
