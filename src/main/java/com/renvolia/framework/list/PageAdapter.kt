/*
 * Shows a fixed list in a ViewPager: for each position it inflates the layout, fills it with the
 * caller's bind function and adds it to the container.
 */
package com.renvolia.framework.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** Shows [items] in a pager, each in a page of [layoutId] that [bind] fills. */
class PageAdapter<T>(private val layoutId: Int, private val items: List<T>, private val bind: (View, T) -> Unit) : PagerAdapter() {
    override fun getCount() = items.size
    /**
     * The inflated view is itself the page's key object, so a page matches only its own view.
     */
    override fun isViewFromObject(view: View, item: Any) = view == item
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        LayoutInflater.from(container.context).inflate(layoutId, container, false).also {
            bind(it, items[position])
            container.addView(it)
        }
}
