package theme

import com.renvolia.templateapp.core.startup.Startup
import session.AppSession

/** The theme colour of a station's hero card of a type: the station's colour. */
class NowPlayingThemeRequest(private val stationId: String, private val theme: Startup.HeroType) {
    fun build(): Int = StationColor(stationId).resolve()
}
