package hero

import base.BaseViewModel

/** The base of the hero cards: a card tells its state for the options menu. */
abstract class BaseHeroViewModel<V> : BaseViewModel<V>() {
    open fun getCardState(): HeroCardState = HeroCardState(null, null, null, "", "")
}
