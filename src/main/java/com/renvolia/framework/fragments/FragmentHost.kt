package com.renvolia.framework.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import host.NavigationHost

/**
 * Hosts an activity's pages in a container: on first use it shows the [count] pages that
 * [factory] makes, each over the one before; [push] shows another page, which back removes.
 */
class FragmentHost(
    private val activity: FragmentActivity,
    private val count: Int,
    private val containerId: Int,
    private val factory: (Int) -> Fragment
) : NavigationHost {

    fun attach() {
        if (currentFragment() != null) return
        activity.supportFragmentManager.beginTransaction().add(containerId, factory(0)).commit()
        (1 until count).forEach { push(factory(it)) }
    }

    override fun push(fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit()
    }

    override fun currentFragment(): Fragment? = activity.supportFragmentManager.findFragmentById(containerId)
}

object FragmentHosts {
    /** The activity's page host, made and shown on first use. */
    fun create(activity: FragmentActivity, count: Int, containerId: Int, factory: (Int) -> Fragment): Lazy<FragmentHost> =
        lazy { FragmentHost(activity, count, containerId, factory).also { it.attach() } }
}
