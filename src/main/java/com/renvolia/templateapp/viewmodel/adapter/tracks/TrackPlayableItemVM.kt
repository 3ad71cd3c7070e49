package com.renvolia.templateapp.viewmodel.adapter.tracks

import playable.PlayableItemVM
import player.Service

class TrackPlayableItemVM : PlayableItemVM() {

    /**
     * With no service bound, only the base rule applies.
     */
    override fun isActive(service: Service?): Boolean {
        val item = getService()
        return when (item) {
            null -> super.isActive(service)
            // Also active when this item's player is currently on the same service
            else -> super.isActive(service) ||
                    getService()?.id?.equals(item.player.currentService?.id) == true
        }
    }

}
