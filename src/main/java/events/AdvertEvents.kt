package events

import adverts.Event
import disposal.Disposer

/** Listens to the adverts of a page's rows: hands on what undoes them; their events need nothing. */
class AdvertEvents(private val onDisposable: (Disposer) -> Unit) : EventListener {
    override fun onEvent(event: Event) {}
    override fun onEventHandle(handle: EventHandle?) {
        handle?.close()
    }
    override fun addDisposable(disposer: Disposer) = onDisposable(disposer)
}
