package com.renvolia.templateapp.core.startup

/**
 * The station configuration served by the feed server: the stations and their features, and
 * where the styles and strings are.
 */
class Startup {
    var stations: List<Station>? = null
    var stylesUrl: String? = null
    var languagesUrl: String? = null
    var privacyPolicyHeader: String? = null

    enum class FeatureType {
        HOME, SCHEDULE, TRACK, FAVOURITES, WEB, STATIONS, SOCIAL, SOCIAL_BELT, SLEEP_TIMER, SETTINGS,
        PRIVACY, TERMS, MGS, FREQUENCIES, ALARM, ADVERT_INTERNAL
    }

    class Station {
        var stationId: String? = null
        var name: String? = null
        var styleId: String? = null
        var features: List<Feature>? = null

        class Feature {
            var id: String? = null
            var type: FeatureType? = null
            var title: String? = null
            var url: String? = null

            /** Whether the feature's last load failed */
            @Transient
            private var failed = false

            fun setFailed(failed: Boolean) {
                this.failed = failed
            }
        }
    }
}
