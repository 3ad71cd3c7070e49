/*
 * Backs the frequencies screen. start() sets the navigator destination, registers the model with
 * LocationTracker and tells the view it is ready. onLoad() then publishes the repo's frequency
 * list and asks the view to run the shared location request. Location events come back through
 * onLocationEvent and fill separate LiveData fields. A real fix sets location, while a failure or
 * a denied permission sets the default latitude and longitude instead. release() removes the
 * listener that start() added, so the two calls come in pairs.
 */
package com.renvolia.templateapp.viewmodel.fragment.frequencies

import android.location.Location
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import session.AppSession
import com.renvolia.templateapp.core.startup.Startup
import geo.LocationEvent
import geo.LocationListener
import geo.LocationRequest
import geo.LocationRequestType
import listing.FrequenciesCallback
import listing.FrequencyItem
import base.BaseViewModel
import permissions.PermissionRationale
import navigation.Navigator
import tracking.LocationTracker
import frequencies.FrequenciesRepo

class FrequenciesFragmentVM : BaseViewModel<FrequenciesFragmentVM.FrequenciesView>(), LocationListener, FrequenciesCallback {

    // -------------------------------------- == items == --------------------------------------- //

    val items = MutableLiveData<List<FrequencyItem>>()

    // ------------------------------------ == ui data == --------------------------------------- //

    val location = MutableLiveData<Location>()
    /**
     * Filled only from the repo defaults after a failure. A real fix goes into location instead,
     * so observers have to watch both.
     */
    val latitude = MutableLiveData<Double>()
    val longitude = MutableLiveData<Double>()
    /**
     * Nothing here ever sets this to false. It stays unset until permission is reported as
     * granted.
     */
    val permissionGranted = MutableLiveData<Boolean>()
    /**
     * A single request object is built for each view model and passed again on every onLoad().
     */
    private val locationRequest = LocationRequest(
        LocationRequestType.CURRENT_LOCATION, Bundle().also {
            it.putFloat("gs_min_displacement_meters", 0.0F)
            it.putFloat("android_min_displacement_meters", 0.0F)
        },
        "Requesting location...",
        PermissionRationale("I need location, are you sure", "I'm sure", "Retry"),
        true,
        1
    )

    // ------------------------------------- == start == ---------------------------------------- //

    fun start(navigator: Navigator?) {
        // first() throws NoSuchElementException when there is no FREQUENCIES feature.
        navigator?.setDestination(
            Navigator.Destination.FREQUENCIES,
            AppSession.getFeatures(Startup.FeatureType.FREQUENCIES).first()
        )

        // LocationTracker keeps this listener until release() removes it. Without that call,
        // events would keep arriving after the screen is gone.
        LocationTracker.addListener(this)

        // tell the view to use us
        view?.onViewModelReady(this)
    }

    // ----------------------------------- == location stuff == --------------------------------- //

    override fun onLoad() {
        // Assigning value is a main-thread setter on LiveData, so onLoad has to run on the main
        // thread.
        items.value = FrequenciesRepo.getFrequencies()
        view?.requestLocation(locationRequest)
    }

    override fun onLocationEvent(evt: LocationEvent) {
        when (evt.type) {
            LocationEvent.Type.UPDATED -> {
                location.value = evt.location
            }
            // A failed request and a denied permission are handled the same way, both using the
            // repo's fallback coordinates.
            LocationEvent.Type.REQUEST_FAILED, LocationEvent.Type.PERMISSION_DENIED -> {
                // fall back to the default coordinates
                latitude.value = FrequenciesRepo.getDefaultLatitude()
                longitude.value = FrequenciesRepo.getDefaultLongitude()
            }
            LocationEvent.Type.PERMISSION_GRANTED -> {
                permissionGranted.value = true
            }
            else -> { }
        }
    }

    // ----------------------------------- == view model stuff == ------------------------------- //

    interface FrequenciesView : BaseViewModel.BaseView<FrequenciesFragmentVM> {
        fun requestLocation(locationRequest: LocationRequest)
    }

    override fun release() {
        super.release()
        LocationTracker.removeListener(this)
    }
    // endregion
}
