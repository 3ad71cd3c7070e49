/*
 * Resolves the feature, feed and item list that a news detail pager needs from string ids, then
 * hands itself to the view through onViewModelReady. loadFeed must run before the view reads
 * feature, feed, newsItems or startIndex. A disposer passed in through disposerListener is held
 * until onCleared disposes it.
 */
package com.renvolia.templateapp.viewmodel.fragment.news.newsdetail

import session.AppSession
import com.renvolia.templateapp.core.news.NewsFeedRepo
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import cache.FeatureCache
import disposal.Disposer
import base.BaseViewModel
import listeners.DisposerCallback

class NewsDetailPagerFragmentVM : BaseViewModel<NewsDetailPagerFragmentVM.NewsDetailPagerView>() {

    interface NewsDetailPagerView : BaseView<NewsDetailPagerFragmentVM>

    var feature: Startup.Station.Feature? = null
        private set
    var feed: Startup.Station.Feed? = null
        private set
    var newsItems: List<NewsItem>? = null
        private set
    var startIndex: Int? = null
        private set

    lateinit var style: Styles.Style

    private var disposable: Disposer? = null

    val disposerListener = object : DisposerCallback {
        override fun onDisposer(disposer: Disposer) {
            // Only the latest disposer is held, so a new one replaces the reference to any earlier
            // one.
            disposable = disposer
        }
    }

    override fun onStart() {
        super.onStart()
    }

    fun loadFeed(feature: String?, feed: String?, startIndex: Int?) {
        // A null startIndex becomes 0, so the pager opens at the first item.
        this.startIndex = startIndex ?: 0
        // Falls back to the cached feature, restoring it when it holds one
        this.feature = feature?.let { id ->
            AppSession.getFeatureById(id) ?: FeatureCache.cachedFeature?.let { cached ->
                cached.feature?.also { FeatureCache.restore(cached) }
            }
        }
        // A feed id that the resolved feature lacks is looked up as a search feed instead, and so
        // is any id when feature is null.
        this.feed = feed?.let { id ->
            this.feature?.getFeedById(id) ?: NewsFeedRepo.getSearchFeed(id)
        }
        // Reads the LiveData's current value once, so later updates to that feed do not reach
        // newsItems.
        this.newsItems = feed?.let { id -> NewsFeedRepo.getNewsItemsForFeed(id)?.value }
        view?.onViewModelReady(this)
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
        disposable = null
    }

}
