/*
 * Chooses an advert spec for a list row from the advert's source. The two Google sources get MPU
 * specs with a medium-rectangle size; the AIM server gets a bare MPU spec.
 */
package com.renvolia.templateapp.viewmodel.view.advert

import adverts.AdvertSpec
import aim.AimAdverts
import base.BaseViewModel
import com.renvolia.framework.adverts.google.admanager.AdManagerAdverts
import com.renvolia.framework.adverts.google.admob.AdMobAdverts
import com.renvolia.templateapp.core.startup.Startup

/** An MPU advert in a list: the spec its row shows, from the configured advert's source. */
class MPUAdvertVM : BaseViewModel<Any>() {

    var spec: AdvertSpec? = null
        private set

    var position: Int = 0
        private set

    fun bind(advert: Startup.Advert, position: Int) {
        this.position = position
        // The publisher id is passed as the ad unit id; the AIM spec takes no params.
        val params = mapOf("ad_unit_id" to advert.publisherId)
        // Any other source sets spec to null, replacing a spec from an earlier bind.
        spec = when (advert.source) {
            Startup.AdvertSource.DFP -> AdvertSpec(AdManagerAdverts, AdManagerAdverts.Placement.MPU, listOf(AdManagerAdverts.Size.MEDIUM_RECTANGLE), params)
            Startup.AdvertSource.ADMOB -> AdvertSpec(AdMobAdverts, AdMobAdverts.Placement.MPU, listOf(AdMobAdverts.Size.MEDIUM_RECTANGLE), params)
            Startup.AdvertSource.AIM_AD_SERVER -> AdvertSpec(AimAdverts, AimAdverts.Placement.MPU)
            else -> null
        }
    }
}
