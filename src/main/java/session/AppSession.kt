package session

import analytics.AnalyticsController
import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.applyDynamicUrlParameters
import com.renvolia.framework.feed.GsonFeed
import com.renvolia.framework.lifecycle.AppLifecycleManager
import com.renvolia.templateapp.core.languages.LanguagesFeedRepo
import com.renvolia.templateapp.core.social.SocialFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.logE
import templateapp.R
import java.net.URL

/**
 * The app's session: the station configuration loaded from the config url setting, the current
 * station and its features, and the current style.
 */
object AppSession {

    private lateinit var context: Context

    /** The station configuration; null until it has loaded. */
    val startup = MutableLiveData<Startup?>()

    private var styles: List<Styles.Style> = emptyList()

    val stations: List<Startup.Station>
        get() = startup.value?.stations ?: emptyList()

    val currentStyle: Styles.Style
        get() = styles.firstOrNull { it.id == currentStation()?.styleId } ?: styles.firstOrNull() ?: Styles.Style()

    val privacyPolicyHeader: String?
        get() = startup.value?.privacyPolicyHeader

    val logoResId: Int = R.drawable.logo

    val primaryColorHex: String?
        get() = currentStyle.primaryColor

    fun init(context: Context) {
        this.context = context
        AppLifecycleManager.init(context as Application)
        AnalyticsController.init(context)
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
            startup.value = config
        }
    }

    fun currentStation(): Startup.Station? = stations.firstOrNull()

    /** The current station's features of [type]. */
    fun getFeatures(type: Startup.FeatureType): List<Startup.Station.Feature> =
        currentStation()?.features?.filter { it.type == type } ?: emptyList()

    fun getPrivacyPolicyUrl(): String? = getFeatures(Startup.FeatureType.PRIVACY).firstOrNull()?.url

    fun getTermsAndConditionsUrl(): String? = getFeatures(Startup.FeatureType.TERMS).firstOrNull()?.url

    fun showPrivacy(): Boolean = getPrivacyPolicyUrl() != null

    fun showTerms(): Boolean = getTermsAndConditionsUrl() != null
}
