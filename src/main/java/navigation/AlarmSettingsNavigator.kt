package navigation

import com.renvolia.templateapp.core.startup.Startup

/** The alarm screen's navigator: it reports the page shown; the screen has no other pages. */
object AlarmSettingsNavigator : Navigator {

    var currentDestination: Navigator.Destination? = null
        private set

    override fun setDestination(destination: Navigator.Destination, feature: Startup.Station.Feature?, feed: Any?, data: Any?) {
        currentDestination = destination
    }

    override fun navigateTo(destination: Navigator.Destination?, feature: Startup.Station.Feature?, feed: Any?, data: Any?) {}
}
