package navigation

import com.renvolia.templateapp.core.startup.Startup

/** What the view models call to say which page is shown and to go to another page. */
interface Navigator {

    enum class Destination {
        NOT_DEFINED, HOME, WEB, STATION_CHANGE, STATIONS, SETTINGS, ALARM, NEWS_ITEM_DETAIL, NEWS_FEEDS, NEWS_SEARCH, SCHEDULE, SCHEDULE_DETAIL, ON_DEMAND, ON_DEMAND_DOWNLOADS, SOCIAL, YOU_TUBE_ITEM_DETAIL, FAVOURITE_TRACKS, FREQUENCIES, SLEEP_TIMER, AREA_SETTINGS, CATEGORY_SETTINGS, DEFAULT_STATION_SETTINGS, CMP_PREFERENCES;

        companion object {
            fun from(ordinal: Int): Destination = entries.getOrElse(ordinal) { NOT_DEFINED }
        }
    }

    /** Marks the page now shown. */
    fun setDestination(destination: Destination, feature: Startup.Station.Feature? = null, feed: Any? = null, data: Any? = null)

    /** Goes to the page of [destination], or of the feature's type when no destination is given. */
    fun navigateTo(destination: Destination? = null, feature: Startup.Station.Feature? = null, feed: Any? = null, data: Any? = null)
}
