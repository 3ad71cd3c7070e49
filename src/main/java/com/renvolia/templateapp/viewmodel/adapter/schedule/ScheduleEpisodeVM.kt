/*
 * Drives the episode part of a schedule row. bind stores the episode and feature, reads the
 * schedule feature's title and colour from AppSession, sets lockedState from the current login,
 * and subscribes to login changes. It then binds the playable item with the episode list and
 * player, and formats the time. onPlayClicked checks the lock again before playing, and onCleared
 * drops the login subscription.
 */
package com.renvolia.templateapp.viewmodel.adapter.schedule

import androidx.lifecycle.MutableLiveData
import common.ViewModelDelegate
import androidx.lifecycle.Observer
import session.AppSession
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.schedule.getTime
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import theme.PrimaryColor
import login.LoginManager
import player.Player
import base.BaseViewModel
import playable.PlayableItemVM

class ScheduleEpisodeVM(
    private val style: Styles.Style,
    private val strings: Languages.Language.Strings,
    val primaryColor: PrimaryColor,
    private val player: Player
) : BaseViewModel<Any>() {

    private var episode: Episode? = null
    private var feature: Startup.Station.Feature? = null
    val playerViewModel by ViewModelDelegate(this, PlayableItemVM::class)

    fun bind(scheduleEpisode: Episode, episodes: List<Episode>, feature: Startup.Station.Feature) {
        episode = scheduleEpisode
        this.feature = feature
        dateLabel = AppSession.featureTitle(Startup.FeatureType.SCHEDULE)
        color = AppSession.featureColor(Startup.FeatureType.SCHEDULE)
        // Evaluated once here; later login changes arrive through loginObserver.
        val isLocked = feature.shouldLockForLoginState(LoginManager.loggedIn)
        lockedState.value = isLocked

        val loginState = LoginManager.loginLiveData
        // Binding again with the same observer on the same LiveData does not add a second
        // registration.
        loginState.observeForever(loginObserver)
        loginSource = loginState

        playerViewModel.bind(scheduleEpisode, episodes, player)
        time = scheduleEpisode.getTime()
    }

    /**
     * When the feature locks for the current login state, this sets LoginManager.loggedIn to false
     * instead of playing. With no feature bound, isLocked is null and playback starts.
     */
    fun onPlayClicked() {
        val isLocked = feature?.shouldLockForLoginState(LoginManager.loggedIn)
        if (isLocked == true) LoginManager.loggedIn = false
        else {
            playerViewModel.play()
        }
    }

    val lockedState = MutableLiveData<Boolean?>()

    private var loginSource: MutableLiveData<Boolean>? = null
    /**
     * Before bind, feature is null and lockedState keeps its old value.
     */
    private val loginObserver = Observer<Boolean> { isLoggedIn ->
        lockedState.value = feature?.shouldLockForLoginState(isLoggedIn) ?: lockedState.value
    }

    fun getEpisode() = episode

    private var color: Int? = null
    private var dateLabel: String? = null

    fun getColor() = color
    fun getDateLabel() = dateLabel

    private var time: String? = null
    fun getTime() = time

    override fun onCleared() {
        super.onCleared()
        loginSource?.removeObserver(loginObserver)
    }
}
