/*
 * Stores the default station's id in the current context's preferences and resolves it through the
 * session's station list. Listeners observe a live value that is refreshed on each change, so
 * setDefaultStation must run on the main thread.
 */
package stations

import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.renvolia.templateapp.core.startup.Startup
import app.ContextHolder
import session.AppSession

/** Keeps the user's default station on the device; the app starts on it. */
object StationManager {

    private const val DEFAULT_STATION = "default_station"

    /**
     * Holds nothing until the first setDefaultStation call, so new observers get no value before
     * then.
     */
    private val defaultStationData = MutableLiveData<Startup.Station>()

    fun defaultStation(): Startup.Station? =
        AppSession.getStation(ContextHolder.current()?.preferences()?.getString(DEFAULT_STATION, null))

    fun setDefaultStation(stationId: String?) {
        ContextHolder.current()?.preferences()?.edit { putString(DEFAULT_STATION, stationId) }
        defaultStationData.value = defaultStation()
    }

    fun addListener(observer: Observer<Startup.Station>) = defaultStationData.observeForever(observer)

    fun removeListener(observer: Observer<Startup.Station>) = defaultStationData.removeObserver(observer)
}
