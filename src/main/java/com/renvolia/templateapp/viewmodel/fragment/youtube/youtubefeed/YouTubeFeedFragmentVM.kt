/*
 * Backs a YouTube feed list. load resolves the feature and feed from ids, binds items to the
 * repository LiveData for the feed, and stores the ids and navigator that the listeners need
 * later. Item clicks navigate to the item detail with the resolved feature and feed.
 * Pull-to-refresh reloads items through AppSession for the stored station, feature and feed ids.
 * Both listeners read state set by load, so load must run first; onCleared disposes the held
 * disposer and drops the refresh listener.
 */
package com.renvolia.templateapp.viewmodel.fragment.youtube.youtubefeed

import androidx.lifecycle.MutableLiveData
import session.AppSession
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.core.youtube.YouTubeFeedRepo
import com.renvolia.templateapp.core.youtube.YouTubeItem
import disposal.Disposer
import paging.LoadMoreListener
import base.BaseViewModel
import base.ItemsData
import navigation.Navigator
import ui.ItemClickListener

/**
 * YouTube feed Fragment view model
 */

class YouTubeFeedFragmentVM : BaseViewModel<YouTubeFeedFragmentVM.View>() {

    // view layer
    interface View : BaseView<YouTubeFeedFragmentVM>

    // properties
    lateinit var style: Styles.Style
    var feature: Startup.Station.Feature? = null
        private set
    var feed: Startup.Station.Feed? = null
        private set
    val items = ItemsData<List<YouTubeItem>>()

    // item click listener
    private var disposable: Disposer? = null
    private var stationId: String? = null
    private var featureId: String? = null
    private var feedId: String? = null
    private var navigator: Navigator? = null
    val itemClickListener = object : ItemClickListener {
        override fun onItemClick(item: YouTubeItem) {
            navigator?.navigateTo(Navigator.Destination.YOU_TUBE_ITEM_DETAIL, feature, feed, item)
        }

        override fun onDisposerCreated(disposer: Disposer) {
            setDisposable(disposer)
        }
    }

    // refresh listener
    val loading = MutableLiveData<Boolean>()
    var refreshListener: LoadMoreListener? = object : LoadMoreListener {
        override fun onLoadMore() {
            // Copies the fields into locals so the null checks smart-cast before the ids are
            // passed to AppSession.
            val s = stationId
            val fId = featureId
            val fdId = feedId
            // If load has not supplied all three ids, the refresh is skipped and loading is left
            // unchanged.
            if (s != null && fId != null && fdId != null) {
                AppSession.loadYouTubeItems(s, fId, fdId) {
                    // loading is reset only in the completion callback, so it stays as the view
                    // set it until AppSession reports the reload finished.
                    loading.value = false
                }
            }
        }
    }
        private set

    fun load(
        featureId: String?,
        feedId: String?,
        navigator: Navigator?
    ) {
        stationId = AppSession.currentStation()?.stationId
        this.featureId = featureId
        this.feedId = feedId
        feature = if (featureId != null) {
            AppSession.getFeatureById(featureId)
        } else null
        feed = if (feedId != null && feature != null) {
            feature?.getFeedById(feedId)
        } else null
        val newItems = (if (feedId != null) {
            YouTubeFeedRepo.getYouTubeItemsFor(feedId)
        } else null)
                ?: MutableLiveData<List<YouTubeItem>>()
        items.setSource(newItems)
        this.navigator = navigator

        view?.onViewModelReady(this)
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
        disposable = null
        // After clearing, views that read refreshListener get null and have no refresh handler.
        refreshListener = null
    }

    private fun setDisposable(disposer: Disposer) {
        disposable = disposer
    }

}
