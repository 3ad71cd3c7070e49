/*
 * Told when a track row is shared or its menu shown, and handed its disposers.
 */
package listeners

import com.renvolia.templateapp.core.tracks.TrackType
import disposal.Disposer
import hero.HeroCardState
import hero.ItemAction

interface TrackItemListener {
    fun onShareTrack(track: TrackType)
    fun onShowMetadata(metadata: HeroCardState, actions: List<ItemAction>)
    fun onDisposerCreated(disposer: Disposer)
}
