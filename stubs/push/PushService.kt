/*
 * Stand-in for the push-notification service: a subscription is kept here, on the device; no
 * notification is ever sent.
 */
package push

import androidx.lifecycle.MutableLiveData

/** A push subscription: whether the device is subscribed. */
open class PushSubscription {
    private val state = MutableLiveData(false)

    fun getState(): MutableLiveData<Boolean> = state

    fun start(silent: Boolean) {
        state.value = true
    }

    fun reset() {
        state.value = false
    }
}

/** The product's push subscription */
object ProductSubscription : PushSubscription()

/** The older push subscription */
object LegacySubscription : PushSubscription()
