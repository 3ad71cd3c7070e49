package listing

/** Where the station is heard on a frequency. */
class FrequencyItem {
    var area: String? = null
    var frequency: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
