package social

/** A social network profile of the station, and its link. */
class SocialProfile {
    var network: String? = null
    var link: String? = null
}
