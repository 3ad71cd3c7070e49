package hero

import ui.NavigationEvent

/** An option of an item's menu: its icon and title, the event it stands for and what it does. */
class ItemAction(val icon: Int, val title: String, val event: NavigationEvent, val action: () -> Unit)
