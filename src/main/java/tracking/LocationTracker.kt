/*
 * Gets one location fix and reports it, along with permission outcomes, as events to every
 * registered listener. A fragment first calls register, which sets up the permission request and
 * returns a function. Calling that function with a request locates at once when fine location is
 * granted, asks for the permission when the request allows it, and otherwise reports a denial.
 * Locating takes the first enabled provider, GPS before network, and reports its last known fix if
 * there is one; otherwise it waits for a single update and then stops listening.
 */
package tracking

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import geo.LocationEvent
import geo.LocationListener
import geo.LocationRequest

/** Finds the device's location with Android's LocationManager, asking for the permission first. */
object LocationTracker {

    private val listeners = mutableListOf<LocationListener>()

    fun addListener(listener: LocationListener) {
        // Duplicates are ignored, so a listener gets each event once.
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeListener(listener: LocationListener) {
        listeners.remove(listener)
    }

    /**
     * Iterates over a copy, so a listener may add or remove listeners while it is being told.
     */
    private fun tell(event: LocationEvent) = listeners.toList().forEach { it.onLocationEvent(event) }

    /** Registers [fragment]'s permission request; call before the fragment is started. */
    fun register(fragment: Fragment): (LocationRequest) -> Unit {
        val ask = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                tell(LocationEvent(LocationEvent.Type.PERMISSION_GRANTED))
                locate(fragment.requireContext())
            } else {
                tell(LocationEvent(LocationEvent.Type.PERMISSION_DENIED))
            }
        }
        return { request ->
            val context = fragment.requireContext()
            when {
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED -> locate(context)
                request.askPermission -> ask.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                else -> tell(LocationEvent(LocationEvent.Type.PERMISSION_DENIED))
            }
        }
    }

    @Suppress("MissingPermission")
    private fun locate(context: Context) {
        val manager = context.getSystemService(LocationManager::class.java)!!
        // With neither provider enabled, listeners get REQUEST_FAILED and no updates are
        // requested.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstOrNull { manager.isProviderEnabled(it) }
            ?: return tell(LocationEvent(LocationEvent.Type.REQUEST_FAILED))
        manager.getLastKnownLocation(provider)?.let { return tell(LocationEvent(LocationEvent.Type.UPDATED, it)) }
        manager.requestLocationUpdates(provider, 0L, 0f, object : android.location.LocationListener {
            override fun onLocationChanged(location: android.location.Location) {
                // Removing the listener before reporting makes this a single-shot request.
                manager.removeUpdates(this)
                tell(LocationEvent(LocationEvent.Type.UPDATED, location))
            }
        }, Looper.getMainLooper())
    }
}
