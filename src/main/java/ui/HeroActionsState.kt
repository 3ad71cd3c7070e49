package ui

/** The hero's action buttons, and those of them that go in the overflow menu. */
data class HeroActionsState(val actions: List<NavigationEvent>, val overflowActions: List<NavigationEvent>)
