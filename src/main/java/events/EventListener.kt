package events

import adverts.Event
import disposal.Disposer

/** Receives an advert provider's events, the handles of what it plays, and what undoes its work. */
interface EventListener {
    fun onEvent(event: Event)
    fun onEventHandle(handle: EventHandle?)
    fun addDisposable(disposer: Disposer)
}
