package com.renvolia.templateapp.databinding

import android.view.View
import androidx.core.view.ViewCompat
import androidx.mediarouter.app.MediaRouteButton
import templateapp.R

/** The views of toolbar_actions: the cast button. */
class ToolbarActionsBinding(val root: View) {
    val mediaRouterButton: MediaRouteButton = ViewCompat.requireViewById(root, R.id.media_router_button)
}
