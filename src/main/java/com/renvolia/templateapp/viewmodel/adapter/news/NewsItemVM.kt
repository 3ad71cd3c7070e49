/*
 * Prepares one news item for display. bind copies the item, feed and feature, decodes the HTML
 * title, formats the publish date and computes whether the item is locked for the current login
 * state. It then registers an observer on LoginManager's login LiveData so that lockedLiveData
 * follows later login changes, and onCleared removes that observer. A tracking id is built only
 * when the station, feature and feed ids are all present.
 */
package com.renvolia.templateapp.viewmodel.adapter.news

import androidx.core.text.HtmlCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import session.AppSession
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.startup.Startup.LayoutType
import com.renvolia.templateapp.core.startup.Startup.Station
import com.renvolia.templateapp.core.styles.Styles.Style
import theme.FeatureThemeRequest
import theme.PrimaryColor
import login.LoginManager
import util.formatDate
import util.parseDate
import base.BaseViewModel
import com.renvolia.templateapp.core.news.NewsItemData

class NewsItemVM : BaseViewModel<Any>() {

    private var feature: Station.Feature? = null

    lateinit var style: Style
    lateinit var strings: Languages.Language.Strings
    lateinit var primaryColor: PrimaryColor

    private var layoutType: LayoutType? = null
    var newsItem: NewsItemData? = null
        private set

    var title: String? = null
        private set
    var date: String? = null
        private set

    var feed: Station.Feed? = null
        private set

    var trackingId: Int? = null
        private set

    private val loginObserver = Observer<Boolean> { this.onLoginStateChanged(it) }
    private var loginLiveData: MutableLiveData<Boolean>? = null
    val lockedLiveData: MutableLiveData<Boolean> = MutableLiveData()

    fun bind(theme: LayoutType, newsItem: NewsItem) {
        this.layoutType = theme

        this.newsItem = newsItem.item
        this.feed = newsItem.feed
        this.feature = newsItem.feature

        // A null title becomes an empty string. fromHtml drops tags and decodes entities, so "A
        // &amp; B" becomes "A & B".
        this.title = HtmlCompat.fromHtml(newsItem.item.title ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        // The pattern gives weekday, day, short month name and four-digit year; a null publishDate
        // leaves date null.
        this.date = newsItem.item.publishDate?.parseDate()?.formatDate(format = "EEE, d MMM yyyy")

        // Seeds the lock flag from the current login state, so the view has a value before any
        // login change arrives.
        this.lockedLiveData.value = feature?.shouldLockForLoginState(LoginManager.loggedIn)

        LoginManager.loginLiveData.also {
            // observeForever is not tied to a lifecycle, so the observer stays registered until
            // onCleared removes it through the stored loginLiveData reference.
            it.observeForever(loginObserver)
            loginLiveData = it
        }

        val stationId = AppSession.currentStation()?.stationId
        val featureId = newsItem.feature.id
        val feedId = newsItem.feed.id
        if (stationId != null && featureId != null &&  feedId != null) {
            trackingId = FeatureThemeRequest(
                stationId = stationId,
                featureId = featureId,
                feedId = feedId
            ).build()
        }
    }

    override fun onCleared() {
        super.onCleared()
        loginLiveData?.removeObserver(loginObserver)
    }

    private fun onLoginStateChanged(loggedIn: Boolean) {
        // Without a feature, the previous lock value is kept.
        val shouldLock = feature?.shouldLockForLoginState(loggedIn) ?: lockedLiveData.value
        lockedLiveData.value = shouldLock
    }

}
