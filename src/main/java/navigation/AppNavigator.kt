package navigation

import com.renvolia.templateapp.core.startup.Startup

/** The navigator the pages are given: the active home screen's host shows each page. */
object AppNavigator : Navigator {

    var activeFeatureInfo: FeatureInfo? = null

    override fun setDestination(destination: Navigator.Destination, feature: Startup.Station.Feature?, feed: Any?, data: Any?) {}

    override fun navigateTo(destination: Navigator.Destination?, feature: Startup.Station.Feature?, feed: Any?, data: Any?) {
        activeFeatureInfo?.host?.showPage(destination, feature, feed, data)
    }

    fun clear() {
        activeFeatureInfo = null
    }
}
