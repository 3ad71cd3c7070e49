/*
 * Told of a social row's taps, shares and menus, and handed the disposers of its work.
 */
package listeners

import com.renvolia.templateapp.core.social.SocialItem
import disposal.Disposer
import hero.HeroCardState
import hero.ItemAction

interface SocialItemListener {
    fun onShare(socialItem: SocialItem)
    fun onMetadata(metadata: HeroCardState, actions: List<ItemAction>)
    fun onItemClick(item: SocialItem)
    fun onSubscribe(disposer: Disposer)
}
