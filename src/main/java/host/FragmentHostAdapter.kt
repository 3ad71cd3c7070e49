package host

import androidx.fragment.app.Fragment

/** A screen's page container: shows a page over the current one and tells which is shown. */
interface FragmentHostAdapter {
    fun push(fragment: Fragment)
    fun currentFragment(): Fragment?
}
