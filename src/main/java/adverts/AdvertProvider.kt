package adverts

import android.view.ViewGroup
import events.EventListener

/** An advert network: shows the advert of a spec in a slot and tells the listener what happened. */
interface AdvertProvider {
    fun show(spec: AdvertSpec, slot: ViewGroup, listener: EventListener)
}
