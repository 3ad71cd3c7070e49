/*
 * Stand-in for the cast framework's manager: this host has no cast devices, so an attached
 * button shows but stays disabled, and a refresh finds none.
 */
package cast

import androidx.core.view.isVisible
import androidx.mediarouter.app.MediaRouteButton

class CastManager {

    private val buttons = mutableListOf<MediaRouteButton>()

    /** The cast devices found; none on this host */
    val devices: List<String> = emptyList()

    fun attachMediaRouteButton(button: MediaRouteButton) {
        if (button !in buttons) buttons.add(button)
        button.isVisible = true
        refresh()
    }

    fun refresh() = buttons.forEach { it.isEnabled = devices.isNotEmpty() }
}
