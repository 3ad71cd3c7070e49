/*
 * Backs a news feed screen. load resolves the feature and feed from session ids, binds newsItems
 * to that feed's LiveData in the repo, tells the navigator the screen is at NEWS_FEEDS and
 * notifies the view. refreshAction later reloads the feed through AppSession with the stored
 * station, feature and feed ids. newsItemListener turns item clicks into navigation to
 * NEWS_ITEM_DETAIL. The navigator and disposer given to this object are held until it is cleared.
 */
package com.renvolia.templateapp.viewmodel.fragment.news.newsfeed

import androidx.lifecycle.MutableLiveData
import session.AppSession
import com.renvolia.templateapp.core.news.NewsFeedRepo
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import disposal.Disposer
import paging.LoadMoreListener
import base.BaseViewModel
import base.ItemsData
import navigation.Navigator
import listeners.NewsItemListener

class NewsFeedFragmentVM : BaseViewModel<NewsFeedFragmentVM.NewsFeedView>() {

    interface NewsFeedView : BaseView<NewsFeedFragmentVM>

    var feature: Startup.Station.Feature? = null
        private set
    var feed: Startup.Station.Feed? = null
        private set

    lateinit var style: Styles.Style

    private var disposable: Disposer? = null

    private var stationId: String? = null
    private var featureId: String? = null
    private var feedId: String? = null

    private var navigator: Navigator? = null

    val newsItems = ItemsData<List<NewsItem>>()
    val loading = MutableLiveData<Boolean>()

    override fun onStart() {
        super.onStart()
    }

    fun load(featureId: String?, feedId: String?, navigator: Navigator?) {
        // The station is captured at load time, so a later refresh keeps using it even if the
        // current station changes.
        stationId = AppSession.currentStation()?.stationId
        this.featureId = featureId
        this.feedId = feedId
        this.feature = featureId?.let { AppSession.getFeatureById(it) }
        this.feed = feedId?.let { id -> feature?.getFeedById(id) }
        (feedId?.let { NewsFeedRepo.getNewsItemsForFeed(it) } ?: MutableLiveData<List<NewsItem>>()).also {
            newsItems.setSource(it)
        }
        this.navigator = navigator
        navigator?.setDestination(Navigator.Destination.NEWS_FEEDS, feature, feed)
        view?.onViewModelReady(this)
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
        disposable = null
        refreshAction = null
    }

    var refreshAction: LoadMoreListener? = object : LoadMoreListener {
        override fun onLoadMore() {
            val sid = stationId
            val fid = featureId
            val feid = feedId
            // A refresh does nothing while any of the three ids is missing, so load must first run
            // with non-null ids.
            if (sid != null && fid != null && feid != null) {
                AppSession.loadFeedItems(sid, fid, feid) {
                    loading.value = false
                }
            }
        }
    }
        private set

    val newsItemListener = object : NewsItemListener {
        override fun onDisposable(disposer: Disposer) {
            disposable = disposer
        }

        override fun onItemClick(item: NewsItem) {
            navigator?.navigateTo(Navigator.Destination.NEWS_ITEM_DETAIL, feature, feed, item)
        }
    }

}
