/*
 * Builds the adapter for a list of news items. Each binding creates a NewsListItemVM as a child of
 * the parent, binds it with the item, its position and possibly an advert, then copies the item's
 * texts into the row. The locked marker follows that item's LiveData. All rows share one
 * AdvertEvents, so every advert disposer reaches onDisposable.
 */
package com.renvolia.templateapp.view.fragment.news

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import base.BaseViewModel
import base.ViewModelFactory
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.viewmodel.adapter.news.NewsListItemVM
import disposal.Disposer
import events.AdvertEvents
import session.AppSession
import templateapp.R

/**
 * The rows of a news list: title, date and lock of each item, the station's MPU advert under every
 * fifth; a tap goes to [onClick] unless the item is locked.
 */
fun newsRows(owner: LifecycleOwner, parent: BaseViewModel<*>, onDisposable: (Disposer) -> Unit, onClick: (NewsItem) -> Unit): ItemAdapter<NewsItem> {
    // Shared by every row, so all advert disposers reach the same callback.
    val adverts = AdvertEvents(onDisposable)
    // lateinit lets the binder read rows.items; the binder runs only after rows is assigned.
    lateinit var rows: ItemAdapter<NewsItem>
    rows = ItemAdapter(R.layout.item_news) { row, item ->
        val position = rows.items.indexOf(item)
        // A new child view model is made on every bind, including when a recycled row is bound
        // again.
        val rowVM = ViewModelFactory.create(NewsListItemVM::class.java).also { parent.addChild(it) }
        rowVM.setView(object : NewsListItemVM.NewsListItemNavigator {
            override fun onNewsItemClicked(newsItem: NewsItem) = onClick(newsItem)
        })
        // Only positions 4, 9, 14 and so on (the 5th, 10th, 15th item) get the station's first MPU
        // advert; the others get null.
        val advert = AppSession.getAdverts(Startup.AdvertType.MPU).firstOrNull()?.takeIf { position % 5 == 4 }
        // Falls back to THEME_ONE when startup has no layout type.
        rowVM.bind(AppSession.startup.value?.layoutType ?: Startup.LayoutType.THEME_ONE, item, advert, position)
        val itemVM = rowVM.newsItemVM
        row.findViewById<TextView>(R.id.tv_title)!!.text = itemVM.title
        row.findViewById<TextView>(R.id.tv_date)!!.text = itemVM.date
        // When present, trackingId is used as the background colour of the v_theme view.
        itemVM.trackingId?.let { row.findViewById<View>(R.id.v_theme)!!.setBackgroundColor(it) }
        val locked = row.findViewById<TextView>(R.id.tv_locked)!!
        // The lock marker shows only for true; false or null hides it.
        itemVM.lockedLiveData.observe(owner) { locked.isVisible = it == true }
        // Taps go through the row view model, which decides whether onClick is reached.
        row.findViewById<View>(R.id.item)!!.setOnClickListener { rowVM.onClick() }
        val slot = row.findViewById<ViewGroup>(R.id.advert_slot)!!
        // Emptied on every bind so that a recycled row does not keep an earlier advert.
        slot.removeAllViews()
        // An advert is drawn only when this position got one and its view model has a spec.
        if (advert != null) rowVM.advertVM.spec?.let { it.provider.show(it, slot, adverts) }
    }
    return rows
}
