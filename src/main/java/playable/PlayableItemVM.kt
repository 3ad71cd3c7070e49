package playable

import base.BaseViewModel
import player.Service

/** Presents one playable item of a playlist: whether it is the one playing, and its playback. */
open class PlayableItemVM : BaseViewModel<Any>() {

    private var service: Service? = null

    fun getService(): Service? = service

    /** Whether [service], the one the player is on, is this item. */
    open fun isActive(service: Service?): Boolean = service != null && service.id == this.service?.id
}
