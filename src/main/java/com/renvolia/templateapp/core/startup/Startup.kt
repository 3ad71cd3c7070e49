package com.renvolia.templateapp.core.startup

import playback.PlaybackManager
import playback.StationService

/**
 * The station configuration served by the feed server: the stations and their features, and
 * where the styles and strings are.
 */
class Startup {
    var stations: List<Station>? = null
    var stylesUrl: String? = null
    var languagesUrl: String? = null
    var privacyPolicyHeader: String? = null
    var layoutType: LayoutType? = null
    var rating: Rating? = null
    var userSelectDefaultStationDefinition: UserSelectDefaultStationDefinition? = null
    var areas: List<Area>? = null
    var categories: List<Category>? = null
    var cmp: Cmp? = null
    var pushNotification: PushNotification? = null
    var areaConfig: AreaConfig? = null
    var premiumAvailable: Boolean = false

    enum class CMPType { DIDOMI }

    class Cmp {
        var type: CMPType? = null
    }

    /** The push notifications the app offers */
    class PushNotification {
        var productSubscription: Boolean = false
        var legacySubscription: Boolean = false
        var legacyRefreshRequired: Boolean = false
        var displayPushTopicsScreen: Boolean = false
        var pushTopicsScreenTitle: String? = null
    }

    class AreaConfig {
        var title: String? = null
    }

    class Category {
        var id: String? = null
        var name: String? = null
    }

    /** An area the user can choose, which the app shows things of. */
    class Area {
        var id: String? = null
        var name: String? = null
    }

    enum class FeatureType {
        HOME, SCHEDULE, TRACK, FAVOURITES, WEB, STATIONS, SOCIAL, SOCIAL_BELT, SLEEP_TIMER, SETTINGS,
        PRIVACY, TERMS, MGS, FREQUENCIES, ALARM, ADVERT_INTERNAL, RSS, ON_DEMAND, YOUTUBE, CONTACTS, OTHER_APPS
    }

    /** The kind of card a hero slide shows */
    enum class HeroType {
        NOW_PLAYING_THEME_1, NOW_PLAYING_THEME_2, NOW_PLAYING_THEME_3, HOME_TWO_NOW_PLAYING, TRACKS_THEME_1,
        SCHEDULE_THEME_1, WEBLINK_THEME_1, IMAGE_THEME_1, VIDEO_THEME_1, LATEST_PODCAST_THEME_1, PODCASTS_THEME_1
    }

    enum class LayoutType { THEME_ONE, THEME_TWO, THEME_THREE, LIST_NO_IMAGES, THEME_ONE_NOIMAGES }

    enum class AdvertType { BANNER, MPU, AUDIO_PREROLL, ADSWIZZ_SERVER_SIDE }

    enum class AdvertSource { DFP, ADMOB, AIM_AD_SERVER, TRITON, ADSWIZZ_SDK }

    /** Whether the user is asked to choose a default station at the start, and the words for it. */
    class UserSelectDefaultStationDefinition {
        var enabled: Boolean = false
        var title: String? = null
        var description: String? = null
    }

    /** When the app asks the user to rate it: after this many starts. */
    class Rating {
        var launchesBeforePrompt: Int = 0
    }

    class Advert {
        var type: AdvertType? = null
        var source: AdvertSource? = null
        var publisherId: String? = null
        var customParameters: List<CustomParameter>? = null
        var serverHost: String? = null
        var displayZone: String? = null

        class CustomParameter {
            var key: String? = null
            var value: String? = null
        }
    }

    class Station {
        var stationId: String? = null
        var name: String? = null
        var subtitle: String? = null
        var color: String? = null
        var styleId: String? = null
        var streamUrl: String? = null
        var features: List<Feature>? = null
        var adverts: List<Advert>? = null
        var hqTritonSDKConfig: TritonConfig? = null
        var shareLink: String? = null
        var shareImageUrl: String? = null
        var nowPlayingOverlayColor: String? = null
        var frequencies: Frequencies? = null
        var phone: String? = null
        var email: String? = null
        var emailAddresses: List<String>? = null
        var sms: String? = null
        var whatsApp: String? = null
        var recordMessageLinks: List<String>? = null
        var contactLink: String? = null
        var contactLogo: String? = null
        var secondaryLink: String? = null
        var contacts: List<contact.Contact>? = null
        var apps: List<App>? = null

        /** Another app of the station, and where to get it */
        class App {
            var name: String? = null
            var url: String? = null
        }

        /** Where the station is heard, and the place the list starts from without the user's location. */
        class Frequencies {
            var defaultLatitude: Double = 0.0
            var defaultLongitude: Double = 0.0
            var items: List<listing.FrequencyItem>? = null
        }

        /** Plays the station's live stream. */
        fun play() = PlaybackManager.play(StationService(this))

        class TritonConfig {
            var bannerSize: Size? = null

            class Size {
                var width: Int = 0
                var height: Int = 0
            }
        }

        class Feed {
            var id: String? = null
            var title: String? = null
            var url: String? = null
            var color: String? = null
            var description: String? = null
            var thumbnailImageUrl: String? = null
        }

        class Link {
            var url: String? = null
        }

        class Feature {
            var id: String? = null
            var type: FeatureType? = null
            var title: String? = null
            var url: String? = null
            var color: String? = null
            var showOnMenu: Boolean = false
            var menuImageUrl: String? = null
            var menuAlarmEnabledIconUrl: String? = null
            var menuAlarmDisabledIconUrl: String? = null
            var feeds: List<Feed>? = null
            var subtitle: String? = null
            var imageUrl: String? = null
            var heroSlides: List<HeroSlide>? = null

            /** The ids of the features the home feature shows as belts */
            var belts: List<String>? = null

            /** A slide of the home feature's hero: its card type, image and link */
            class HeroSlide {
                var heroType: HeroType? = null
                var title: String? = null
                var url: String? = null
                var linkUrl: String? = null
            }

            /** Where the server searches the feature's items; the query is added at the end */
            var searchUrl: String? = null

            /** Whether the feature is only for signed-in users */
            var loginRequired: Boolean = false

            /** Whether the feature's last load failed */
            @Transient
            private var failed = false

            fun setFailed(failed: Boolean) {
                this.failed = failed
            }

            /** Whether the feature is listed for a user who is signed in or not. */
            fun shouldShowForLoginState(loggedIn: Boolean): Boolean = loggedIn || !loginRequired

            fun getFeedById(feedId: String): Feed? = feeds?.firstOrNull { it.id == feedId }

            /** Whether the feature's items are locked for a user who is signed in or not. */
            fun shouldLockForLoginState(loggedIn: Boolean): Boolean = loginRequired && !loggedIn
        }
    }
}
