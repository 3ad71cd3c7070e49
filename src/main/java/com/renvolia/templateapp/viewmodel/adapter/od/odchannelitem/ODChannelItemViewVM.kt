/*
 * Fills a channel row's display state from a feature and a feed. bind copies the feed's text and
 * thumbnail, counts the feed's items from ODFeedRepo into an episode label, computes a progress
 * value, and sets lockedState from the current login state. It then subscribes to LoginManager's
 * login LiveData so that lockedState follows later logins and logouts, and onCleared removes that
 * subscription. Once every field is set, the attached view, if there is one, is told through
 * onBound.
 */
package com.renvolia.templateapp.viewmodel.adapter.od.odchannelitem

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import session.AppSession
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.od.ODFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import theme.FeatureThemeRequest
import theme.PrimaryColor
import login.LoginManager
import base.BaseViewModel

class ODChannelItemViewVM(
    val style: Styles.Style,
    val strings: Languages.Language.Strings
) :
    BaseViewModel<ODChannelItemViewVM.Listener>() {

    interface Listener : BaseViewModel.BaseView<ODChannelItemViewVM> {
        fun onBound(viewModel: ODChannelItemViewVM) {}
    }

    var thumbnailUrl: String? = null
        private set
    var title: String? = null
        private set
    var description: String? = null
        private set

    var episodesLabel: String? = null
        private set
    var hasEpisodes: Boolean = false
        private set

    private var feature: Startup.Station.Feature? = null
    private var feed: Startup.Station.Feed? = null
    private var loginSource: MutableLiveData<Boolean>? = null
    /**
     * Recomputes the lock from the new login value; before any bind, feature is null and
     * lockedState keeps its current value.
     */
    private val loginObserver = Observer<Boolean> { isLoggedIn ->
        lockedState.value = feature?.shouldLockForLoginState(isLoggedIn) ?: lockedState.value
    }

    var progress: Int? = null
        private set

    fun bind(feature: Startup.Station.Feature, channel: Startup.Station.Feed) {
        feed = channel
        this.feature = feature
        thumbnailUrl = channel.thumbnailImageUrl
        title = channel.title
        description = channel.description

        val featureId = feature.id
        val feedId = channel.id
        // The count is zero when either id is null or the repo returns no list. Three items give
        // "3 " plus the localized suffix, and hasEpisodes is then true.
        val odItemCount =
            if (featureId != null && feedId != null) {
                ODFeedRepo.getODItemsForId(
                    featureId,
                    feedId
                )?.size ?: 0
            } else {
                0
            }
        episodesLabel = "$odItemCount ${strings.podcasts_channel_list_episodes}"
        hasEpisodes = odItemCount > 0

        val isLocked = feature.shouldLockForLoginState(LoginManager.loggedIn)
        lockedState.value = isLocked

        val loginState = LoginManager.loginLiveData
        // Registered without a lifecycle owner, so it keeps firing until onCleared removes it.
        loginState.observeForever(loginObserver)
        loginSource = loginState

        val stationId = AppSession.currentStation()?.stationId
        // When any id is missing, progress keeps whatever an earlier bind left in it.
        if (stationId != null && featureId != null && feedId != null) {
            progress = FeatureThemeRequest(stationId, featureId, feedId).build()
        }

        view?.run {
            onBound(this@ODChannelItemViewVM)
        }
    }

    lateinit var primaryColor: PrimaryColor

    val lockedState = MutableLiveData<Boolean?>()

    override fun onCleared() {
        super.onCleared()
        loginSource?.removeObserver(loginObserver)
    }
}
