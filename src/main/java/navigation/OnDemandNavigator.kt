package navigation

import com.renvolia.templateapp.core.startup.Startup

/** The on-demand screen's navigator: its pages move within the screen. */
object OnDemandNavigator : Navigator {

    override fun setDestination(destination: Navigator.Destination, feature: Startup.Station.Feature?, feed: Any?, data: Any?) {}

    override fun navigateTo(destination: Navigator.Destination?, feature: Startup.Station.Feature?, feed: Any?, data: Any?) {}
}
