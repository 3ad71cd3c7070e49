package navigation

import com.renvolia.templateapp.core.startup.Startup

/** A home screen's navigation: the host that shows its pages. */
class FeatureInfo(val host: Host) {

    /** Shows the page for a destination or a feature. */
    fun interface Host {
        fun showPage(destination: Navigator.Destination?, feature: Startup.Station.Feature?, feed: Any?, data: Any?)
    }
}
