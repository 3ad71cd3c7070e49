package cr

import base.BaseViewModel
import hero.HeroCardState

/** The base of the hero cards: a card tells its state for the options menu. */
abstract class BaseHeroViewModel<V> : BaseViewModel<V>() {
    open fun getCardState(): HeroCardState = HeroCardState(null, null, null, "", "")
}
