package theme

import session.AppSession
import util.parseColor

/** The theme colour of a feature's feed: the feed's own colour, else the feature's. */
class FeatureThemeRequest(private val stationId: String, private val featureId: String, private val feedId: String) {
    fun build(): Int = AppSession.getStation(stationId)?.features?.firstOrNull { it.id == featureId }
        ?.getFeedById(feedId)?.color?.let { parseColor(it) } ?: FeatureColor(featureId).resolve()
}
