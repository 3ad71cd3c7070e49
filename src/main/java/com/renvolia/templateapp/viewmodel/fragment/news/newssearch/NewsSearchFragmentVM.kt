/*
 * Runs a news search for one feature of the current station and exposes the results, a count line
 * and a loading flag as LiveData. load resets the count text and starts the search only when the
 * station, feature id and query are all present. It then records the NEWS_SEARCH destination and
 * notifies the view. The search callback fills results and the count text and then clears loading.
 * strings must be set before load, because both load and the callback read it.
 */
package com.renvolia.templateapp.viewmodel.fragment.news.newssearch

import androidx.lifecycle.MutableLiveData
import session.AppSession
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import disposal.Disposer
import base.BaseViewModel
import base.ItemsData
import navigation.Navigator
import listeners.NewsItemListener

class NewsSearchFragmentVM : BaseViewModel<NewsSearchFragmentVM.NewsSearchView>() {

    interface NewsSearchView : BaseView<NewsSearchFragmentVM>

    lateinit var strings: Languages.Language.Strings

    var query: String? = null
        private set

    var feature: Startup.Station.Feature? = null
        private set
    var feed: Startup.Station.Feed? = null
        private set

    lateinit var style: Styles.Style

    private var disposable: Disposer? = null

    val resultText = MutableLiveData<String>()
    val results = ItemsData<List<NewsItem>>(MutableLiveData<List<NewsItem>>())
    val loading = MutableLiveData<Boolean>()

    private var navigator: Navigator? = null

    /**
     * Returns whatever AppSession.searchNews returns, and load stores that value in feed.
     */
    private fun searchNews(query: String, feature: String, stationId: String) = run {
        loading.value = true
        AppSession.searchNews(stationId, feature, query) { items ->
            results.source?.value = items?.let { ArrayList(it) }
            items?.size?.let {
                // For example, 1 item gives "1 " plus the singular suffix, 3 items give "3 " plus
                // the plural suffix, and a null list falls back to "0 " plus the plural suffix.
                resultText.value = if (it == 1) {
                    "$it ${strings.rss_search_result_suffix}"
                } else {
                    "$it ${strings.rss_search_results_suffix}"
                }
            } ?: run { resultText.value = "0 ${strings.rss_search_results_suffix}" }
            loading.value = false
        }
    }

    fun load(query: String?, feature: String?, navigator: Navigator?) {
        this.query = query
        this.feature = feature?.let { AppSession.getFeatureById(it) }
        this.navigator = navigator
        resultText.value = "0 ${strings.rss_search_results_suffix}"
        val stationId = AppSession.currentStation()?.stationId
        // If any of the three is null, no search runs, so feed keeps its previous value and
        // results stay unchanged.
        if (stationId != null && feature != null && query != null) {
            feed = searchNews(query, feature, stationId)
        }
        navigator?.setDestination(Navigator.Destination.NEWS_SEARCH, this.feature, feed)
        view?.onViewModelReady(this)
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
        disposable = null
    }

    val newsItemListener = object : NewsItemListener {
        override fun onDisposable(disposer: Disposer) {
            disposable = disposer
        }

        override fun onItemClick(item: NewsItem) {
            navigator?.navigateTo(Navigator.Destination.NEWS_ITEM_DETAIL, feature, feed, item)
        }
    }

}
