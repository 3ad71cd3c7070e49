/*
 * Stand-in for the advert networks' SDKs (AdManager, AdMob, Triton, Adswizz, Aim): every provider
 * shows a plain placeholder in the advert's slot and answers that it has no real ad.
 */
package adverts

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import disposal.Disposer
import events.EventListener

abstract class PlaceholderAdverts(private val network: String) : AdvertProvider {

    override fun show(spec: AdvertSpec, slot: ViewGroup, listener: EventListener) {
        val placeholder = TextView(slot.context).apply {
            text = "$network advert (${spec.placement.name.lowercase()})"
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.LTGRAY)
            minHeight = (50 * resources.displayMetrics.density).toInt()
        }
        slot.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        listener.addDisposable(Disposer { slot.removeView(placeholder) })
        listener.onEvent(Event(spec, Event.Type.NO_FILL))
    }
}
