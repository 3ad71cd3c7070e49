package host

/** A screen's page container, as the pages navigate in it. */
interface NavigationHost : FragmentHostAdapter
