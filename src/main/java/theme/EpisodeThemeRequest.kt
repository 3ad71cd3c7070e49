package theme

/** The theme colour of a station's episodes: the schedule feature's colour. */
class EpisodeThemeRequest(private val stationId: String, private val featureId: String) {
    fun build(): Int = FeatureColor(featureId).resolve()
}
