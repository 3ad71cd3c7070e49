package alarm

import host.NavigationHost

/** The alarm screen: it has a cast button and hosts the alarm pages. */
interface MediaRouterHost {
    val navigationHost: NavigationHost
}
