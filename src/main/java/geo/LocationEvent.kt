package geo

import android.location.Location

/** What happened to a location request; [location] with UPDATED. */
class LocationEvent(val type: Type, val location: Location? = null) {
    enum class Type { UPDATED, REQUEST_FAILED, PERMISSION_GRANTED, PERMISSION_DENIED }
}
