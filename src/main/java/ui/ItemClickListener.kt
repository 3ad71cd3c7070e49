/*
 * Callbacks for a tapped YouTube item and for a created Disposer.
 */
package ui

import com.renvolia.templateapp.core.youtube.YouTubeItem
import disposal.Disposer

interface ItemClickListener {
    fun onItemClick(item: YouTubeItem)
    fun onDisposerCreated(disposer: Disposer)
}
