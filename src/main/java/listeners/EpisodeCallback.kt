/*
 * Told when an episode is tapped, and handed disposers of its work.
 */
package listeners

import com.renvolia.templateapp.core.schedule.Episode
import disposal.Disposer

interface EpisodeCallback {
    fun onItemClicked(item: Episode)
    fun onDisposer(disposer: Disposer)
}
