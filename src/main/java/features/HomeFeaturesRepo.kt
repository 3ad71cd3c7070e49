package features

import androidx.lifecycle.MutableLiveData
import com.renvolia.templateapp.core.startup.Startup
import session.AppSession

/** The features the home page shows as belts: the home feature's belt features of the current station. */
object HomeFeaturesRepo {

    private val features = MutableLiveData<List<Startup.Station.Feature>>()

    fun getFeatures(): MutableLiveData<List<Startup.Station.Feature>> {
        val ids = AppSession.homeFeature?.belts.orEmpty()
        features.value = ids.mapNotNull { AppSession.getFeatureById(it) }
        return features
    }
}
