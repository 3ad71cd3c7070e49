package frequencies

import listing.FrequencyItem
import session.AppSession

/** The current station's frequencies and default coordinates, from the configuration. */
object FrequenciesRepo {
    fun getFrequencies(): List<FrequencyItem> = AppSession.currentStation()?.frequencies?.items.orEmpty()

    fun getDefaultLatitude(): Double? = AppSession.currentStation()?.frequencies?.defaultLatitude

    fun getDefaultLongitude(): Double? = AppSession.currentStation()?.frequencies?.defaultLongitude
}
