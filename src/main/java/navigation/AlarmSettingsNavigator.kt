package navigation

import com.renvolia.templateapp.core.startup.Startup

/** The alarm screen's navigator: the screen has no other pages. */
object AlarmSettingsNavigator : Navigator {

    override fun setDestination(destination: Navigator.Destination, feature: Startup.Station.Feature?, feed: Any?, data: Any?) {}

    override fun navigateTo(destination: Navigator.Destination?, feature: Startup.Station.Feature?, feed: Any?, data: Any?) {}
}
