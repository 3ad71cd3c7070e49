/*
 * Resolves the feature, feed, YouTube item list and starting position for a detail pager from
 * optional ids, then tells the attached view it is ready. load must run before the view reads
 * these properties. Each is left null when its id is missing, and the feed also needs the feature
 * to resolve. A disposer passed in through disposerListener is held until onCleared disposes it.
 */
package com.renvolia.templateapp.viewmodel.fragment.youtube.youtubedetailpager

import session.AppSession
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.core.youtube.YouTubeFeedRepo
import com.renvolia.templateapp.core.youtube.YouTubeItem
import disposal.Disposer
import base.BaseViewModel
import listeners.DisposerCallback

/**
 * YouTube detail pager Fragment view model
 */

class YouTubeDetailPagerFragmentVM : BaseViewModel<YouTubeDetailPagerFragmentVM.View>() {

    // view layer
    interface View : BaseView<YouTubeDetailPagerFragmentVM>

    // properties
    lateinit var style: Styles.Style
    var feature: Startup.Station.Feature? = null
        private set
    var feed: Startup.Station.Feed? = null
        private set
    var items: List<YouTubeItem>? = null
        private set
    var startIndex: Int? = null
        private set

    private var disposable: Disposer? = null
    val disposerListener = object : DisposerCallback {
        override fun onDisposer(disposer: Disposer) {
            setDisposable(disposer)
        }
    }

    fun load(featureId: String?, feedId: String?, startIdx: Int?) {
        // A null start index becomes 0, so startIndex is non-null once load has run.
        startIndex = startIdx ?: 0
        feature = if (featureId != null) {
            AppSession.getFeatureById(featureId)
        } else null
        feed = if (feedId != null && feature != null) {
            feature?.getFeedById(feedId)
        } else null
        items = if (feedId != null) {
            // Reads the repository LiveData's current value once, so a list posted to it later
            // does not change items.
            YouTubeFeedRepo.getYouTubeItemsFor(feedId)?.value
        } else null
        view?.onViewModelReady(this)
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
        disposable = null
    }

    private fun setDisposable(disposer: Disposer) {
        disposable = disposer
    }

}
