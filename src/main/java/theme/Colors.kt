package theme

import android.graphics.Color
import session.AppSession
import util.parseColor

private fun resolve(hex: String?, default: Int): Int = hex?.let { parseColor(it) } ?: default

/** The current style's accent colour. */
class AccentColor {
    fun resolve(): Int = resolve(AppSession.currentStyle.accentColor, Color.BLUE)
}

class PrimaryTextColor {
    fun resolve(): Int = resolve(AppSession.currentStyle.primaryTextColor, Color.BLACK)
}

class SecondaryTextColor {
    fun resolve(): Int = resolve(AppSession.currentStyle.secondaryTextColor, Color.DKGRAY)
}

/** A feature's own colour, else the accent colour. */
class FeatureColor(private val featureId: String) {
    fun resolve(): Int = resolve(AppSession.getFeatureById(featureId)?.color, AccentColor().resolve())
}

/** A station's own colour, else the accent colour. */
class StationColor(private val stationId: String) {
    fun resolve(): Int = resolve(AppSession.getStation(stationId)?.color, AccentColor().resolve())
}
