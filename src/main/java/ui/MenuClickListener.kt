/*
 * Callbacks for a tapped menu item and for a created Disposer.
 */
package ui

import disposal.Disposer
import menu.MenuItem

interface MenuClickListener {
    fun onDisposerCreated(disposer: Disposer)
    fun onMenuItemClick(menuItem: MenuItem)
}
