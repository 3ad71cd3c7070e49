/*
 * Prepares one on-demand item for a list. bind stores the item, decodes its HTML title, formats
 * its date, computes the lock flag and subscribes to login changes. It also builds a tracking id
 * when all ids exist and binds the nested PlayableItemVM with the playlist, player and download
 * manager. The lateinit player and downloadManager must be set before bind, because bind passes
 * them to the presenter. Play and service checks go through that presenter, and downloads go to
 * the navigator as a DownloadRequest.
 */
package com.renvolia.templateapp.viewmodel.adapter.od

import androidx.core.text.HtmlCompat
import common.ViewModelDelegate
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import downloads.DownloadManager
import downloads.DownloadRequest
import session.AppSession
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.startup.Startup.LayoutType
import com.renvolia.templateapp.core.styles.Styles.Style
import theme.FeatureThemeRequest
import theme.PrimaryColor
import login.LoginManager
import player.Player
import player.Service
import util.formatDate
import util.parseDate
import base.BaseViewModel
import base.BaseViewModel.BaseView
import playable.PlayableItemVM

class ODItemVM : BaseViewModel<ODItemVM.ODItemNavigator>() {

    interface ODItemNavigator : BaseView<ODItemVM> {

        fun onDownload(download: DownloadRequest)

    }

    lateinit var style: Style
    lateinit var strings: Languages.Language.Strings
    lateinit var primaryColor: PrimaryColor
    lateinit var player: Player
    lateinit var downloadManager: DownloadManager

    private var layoutType: LayoutType? = null
    var odItem: ODItem? = null
        private set

    var title: String? = null
        private set
    var dateText: String? = null
        private set

    val presenter by ViewModelDelegate(this, PlayableItemVM::class)

    private var downloadItem: DownloadRequest? = null

    private val loginObserver = Observer<Boolean> { this.onLoginStateChanged(it) }
    private var loginLiveData: MutableLiveData<Boolean>? = null
    val lockedLiveData: MutableLiveData<Boolean> = MutableLiveData()

    var trackingId: Int? = null
        private set

    fun bind(theme: LayoutType, odItem: ODItem, playlist: List<ODItem>) {
        this.layoutType = theme
        this.odItem = odItem
        // The pattern gives day, short month name and four-digit year with no weekday; a null
        // publishDate leaves dateText null.
        dateText = odItem.publishDate?.parseDate()?.formatDate(format = "d MMM yyyy")
        // A null title becomes an empty string; fromHtml drops tags and decodes entities.
        title = HtmlCompat.fromHtml(odItem.title ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

        // Seeded from the current login state before the observer below starts delivering changes.
        this.lockedLiveData.value = odItem.feature.shouldLockForLoginState(LoginManager.loggedIn)

        LoginManager.loginLiveData.also {
            // The observer is not bound to a lifecycle and stays registered until onCleared
            // removes it through loginLiveData.
            it.observeForever(loginObserver)
            loginLiveData = it
        }

        val stationId = AppSession.currentStation()?.stationId
        val featureId = odItem.feature.id
        val feedId = odItem.feed.id
        if (stationId != null && featureId != null &&  feedId != null) {
            trackingId = FeatureThemeRequest(
                stationId = stationId,
                featureId = featureId,
                feedId = feedId
            ).build()
        }

        downloadItem = DownloadRequest(
            item = odItem
        )

        presenter.also {
            it.bind(
                item = odItem,
                playlist = playlist,
                player = player,
                downloadManager = downloadManager
            )
        }
    }

    override fun onCleared() {
        super.onCleared()
        loginLiveData?.removeObserver(loginObserver)
    }

    /**
     * Each click sends a new DownloadRequest that carries downloadTitle. Nothing is sent before
     * bind.
     */
    fun onDownloadClicked() {
        odItem?.let {
            view?.onDownload(
                DownloadRequest(
                    title = it.downloadTitle,
                    item = it
                )
            )
        }
    }

    fun onPlayClicked() {
        // The == true check treats a missing item or feature as unlocked. A locked item sets
        // LoginManager.loggedIn to false, and playback is not started.
        val shouldLock = odItem?.feature?.shouldLockForLoginState(LoginManager.loggedIn) == true
        if (shouldLock) {
            LoginManager.loggedIn = false
            return
        }

        presenter.also {
            it.play()
        }
    }

    fun isServiceSupported(service: Service): Boolean {
        // Answered by the nested PlayableItemVM.
        return presenter.isServiceSupported(service)
    }

    private fun onLoginStateChanged(loggedIn: Boolean) {
        // With no item bound, the previous lock value is kept.
        val shouldLock = odItem?.feature?.shouldLockForLoginState(loggedIn) ?: lockedLiveData.value
        lockedLiveData.value = shouldLock
    }

}
