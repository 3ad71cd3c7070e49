/*
 * Drives a now-playing hero card from the shared hero state, the schedule and track feeds, the
 * player and the favourites repo. start stores the slide and reads whether a favourites feature
 * exists. It then fills every field once from HeroStateManager.currentState() and registers
 * observers and player listeners. Hero-state changes, now-playing events and service changes all
 * lead into refreshState, which rebuilds the LiveData fields from the state and the current repo
 * snapshots. Progress values skip refreshState and go straight to episodeProgress and
 * playerProgress. onCleared removes every registration that start made.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.hero.nowplaying1

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import session.AppSession
import favourites.FavouriteTrack
import favourites.FavouriteTracksRepo
import com.renvolia.framework.lifecycle.AppLifecycleManager
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.schedule.getTime
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.core.tracks.TrackType
import com.renvolia.templateapp.core.tracks.TracksFeedRepo
import hero.BaseHeroViewModel
import theme.EpisodeThemeRequest
import theme.FeatureThemeRequest
import theme.NowPlayingThemeRequest
import hero.HeroStateManager
import hero.HeroStateManager.HeroState
import hero.HeroStateManager.HeroState.STATE_FIVE
import hero.HeroStateManager.HeroState.STATE_FOUR
import hero.HeroStateManager.HeroState.STATE_ONE
import hero.HeroStateManager.HeroState.STATE_SIX
import hero.HeroStateManager.HeroState.STATE_THREE
import hero.HeroStateManager.HeroState.STATE_TWO
import hero.HeroStateManager.HeroState.STATE_UNKNOWN
import theme.HeroIconColor
import theme.PrimaryColor
import player.NowPlayingEvent
import player.Player
import player.PlaybackEvent
import player.PlaybackEventListener
import player.PlayerEvent
import player.PlayerListener
import player.Service
import player.ServiceType
import base.BaseViewModel
import hero.HeroCardState
import ui.NavigationEvent

class NowPlaying1VM(private val strings: Languages.Language.Strings,
                    val style: Styles.Style,
                    val primaryColor: PrimaryColor,
                    val heroIconColor: HeroIconColor,
                    val player: Player,
) : BaseHeroViewModel<NowPlaying1VM.NowPlaying1Listener>() {

    private var heroSlide: Startup.Station.Feature.HeroSlide? = null
    /**
     * The last state delivered by heroStateObserver. start does not set it, so refreshes from
     * now-playing events or service changes return early as STATE_UNKNOWN until the first
     * hero-state callback arrives.
     */
    private var heroState = STATE_UNKNOWN
    /**
     * The now-playing track seen by the last refreshState; favourite checks and toggles act on it
     * and do nothing while it is null.
     */
    private var currentTrack: TrackType? = null

    val isPlayingState = MutableLiveData<Boolean>()
    val isLive = MutableLiveData<Boolean>()
    val hasSubtitle = MutableLiveData<Boolean>()
    val stateCode = MutableLiveData<Int>()
    val hasTitle = MutableLiveData<Boolean>()
    val showPlayButton = MutableLiveData<Boolean>()
    val isOnAir = MutableLiveData<Boolean>()
    val statusLabel = MutableLiveData<String>()
    val title = MutableLiveData<String>()
    val subtitle = MutableLiveData<String>()
    val widescreenImageUrl = MutableLiveData<String>()
    val artworkUrl = MutableLiveData<String>()
    val heroIconId = MutableLiveData<Int>()
    val showLoading = MutableLiveData<Boolean>()
    val isCurrentlyPlaying = MutableLiveData<Boolean>()
    val isFavourite = MutableLiveData<Boolean?>()
    val episodeProgress = MutableLiveData<Int?>()
    val playerProgress = MutableLiveData<Int?>()
    val showFavouriteAction = MutableLiveData<Boolean>()
    /**
     * Set in start from the configured features; it gates the favourites observer and
     * showFavouriteAction.
     */
    private var hasFavourites = false

    /**
     * Built from whatever the LiveData fields hold; before the first refresh the image and icon
     * are null and the texts are empty strings.
     */
    override fun getCardState(): HeroCardState {
        return HeroCardState(
            widescreenImageUrl.value,
            artworkUrl.value,
            heroIconId.value,
            title.value.orEmpty(),
            subtitle.value.orEmpty(),
        )
    }

    fun start(slide: Startup.Station.Feature.HeroSlide) {
        this.heroSlide = slide
        hasFavourites = AppSession.getFeatures(Startup.FeatureType.FAVOURITES).isNotEmpty()
        // Populates the fields before any observer or listener fires.
        refreshState(HeroStateManager.currentState())
        HeroStateManager.addObserver(heroStateObserver)
        AppSession.observeNowPlaying(serviceObserver)
        ScheduleFeedRepo.startObservingCurrentEpisodeProgress(progressObserver)
        player.addListener(playerEventListener)
        player.addListener(playbackListener)
        // The favourites observer is registered only when the feature exists, but onCleared
        // removes it in either case.
        if (hasFavourites) {
            FavouriteTracksRepo.observeFavourites(favouritesObserver)
        }
    }

    // Recomputes every bound value for the given hero state; an unknown state leaves them untouched.
    private fun refreshState(state: HeroState) {
        if (state == STATE_UNKNOWN) return
        val isNowPlaying = HeroStateManager.isNowPlaying(state)
        val isPlayable = HeroStateManager.isPlayable(state)
        val isOnAir = HeroStateManager.isOnAir(state)
        val isLive = HeroStateManager.isLive(state)
        val isService = HeroStateManager.isService(state)
        val currentShow = ScheduleFeedRepo.currentShow
        val currentNowPlaying = TracksFeedRepo.currentNowPlaying
        val currentService = player.currentService

        isCurrentlyPlaying.value = isNowPlaying
        // isFavourite is updated only when a track exists; with no track, currentTrack becomes
        // null and isFavourite keeps its old value.
        currentTrack = TracksFeedRepo.currentNowPlaying?.also {
            isFavourite.value = FavouriteTracksRepo.isFavourite(it)
        }
        // The action is shown only when all three hold, for example a playable now-playing state
        // in a station that has a favourites feature.
        showFavouriteAction.value = isNowPlaying && hasFavourites && isPlayable
        // Unlike the local isLive, this field is true for on-air or service states; showPlayButton
        // below uses the local value instead.
        this.isLive.value = isOnAir || isService
        isPlayingState.value = (state == STATE_TWO) || (state == STATE_FIVE) || (state == STATE_SIX)
        // 1 for now-playing states and 2 for all others.
        stateCode.value = if (isNowPlaying) 1 else 2
        showPlayButton.value = !isLive
        // Now playing and on air gives the on-air label. Now playing, not on air and not playable
        // also gives the on-air label. Any state that is not now playing gives the now-playing
        // label.
        statusLabel.value = if (isNowPlaying && (isOnAir || !isPlayable))
            strings.schedule_programme_onair
        else
            strings.schedule_programme_nowplaying
        this.title.value = when {
            // On air shows the episode title; otherwise the track title is shown.
            isNowPlaying -> if (!isOnAir) currentNowPlaying?.trackTitle else currentShow?.episodeTitle
            isService -> player.currentService?.title
            else -> null
        }
        hasTitle.value = !this.title.value.isNullOrEmpty()
        subtitle.value = when {
            // On air shows the episode's time, otherwise the track artist; outside now playing
            // there is no subtitle.
            isNowPlaying -> if (isOnAir) currentShow?.getTime() else currentNowPlaying?.trackArtist
            else -> null
        }
        hasSubtitle.value = !subtitle.value.isNullOrEmpty()

        val stationId = AppSession.currentStation()?.stationId
        // Without a current station the static icon is null, so the live and on-air branches below
        // produce no icon.
        val staticStationIcon = stationId?.let {
            NowPlayingThemeRequest(it, Startup.HeroType.NOW_PLAYING_THEME_1).build()
        }
        // The branch order matters: a live state uses the slide url even when it is also now
        // playing.
        widescreenImageUrl.value = when {
            isLive -> heroSlide?.url
            isNowPlaying -> if (isOnAir) currentShow?.widescreenImage else currentNowPlaying?.trackImageUrl
            isService -> player.currentService?.imageUrl
            else -> null
        }
        artworkUrl.value = when {
            isLive -> heroSlide?.url
            // On air reuses the slide url; a track uses the track feature's url.
            isNowPlaying -> if (isOnAir) heroSlide?.url else AppSession.featureUrl(Startup.FeatureType.TRACK)
            else -> when (currentService) {
                is ODItem -> currentService.feed.thumbnailImageUrl
                is Episode -> AppSession.featureUrl(Startup.FeatureType.SCHEDULE)
                else -> null
            }
        }
        heroIconId.value = when {
            isLive -> staticStationIcon
            isNowPlaying -> if (isOnAir) staticStationIcon else AppSession.featureIconId(Startup.FeatureType.TRACK)
            else -> when (currentService) {
                is ODItem -> {
                    val featureId = currentService.feature.id
                    val feedId = currentService.feed.id
                    // All three ids are needed to build the icon; if any is missing there is no
                    // icon.
                    if (stationId != null && featureId != null && feedId != null) {
                        FeatureThemeRequest(stationId, featureId, feedId).build()
                    } else {
                        null
                    }
                }
                is Episode -> AppSession.getFeatures(Startup.FeatureType.SCHEDULE).firstOrNull()?.id?.let { featureId ->
                    AppSession.currentStation()?.stationId?.let { stationId ->
                        EpisodeThemeRequest(stationId, featureId).build()
                    }
                }
                else -> null
            }
        }
        // STATE_UNKNOWN never gets here, so loading is hidden only for states one, three and four.
        showLoading.value = state != STATE_ONE && state != STATE_THREE && state != STATE_FOUR
        // Set to the same value as this.isLive.
        this.isOnAir.value = isOnAir || isService
    }

    public override fun onCleared() {
        super.onCleared()
        HeroStateManager.removeObserver(heroStateObserver)
        AppSession.stopObservingNowPlaying(serviceObserver)
        ScheduleFeedRepo.stopObservingCurrentEpisodeProgress(progressObserver)
        player.removeListener(playerEventListener)
        player.removeListener(playbackListener)
        FavouriteTracksRepo.removeFavouritesObserver(favouritesObserver)
    }

    /**
     * These observers are kept in fields so onCleared can pass the same instances to the remove
     * calls.
     */
    private val heroStateObserver = Observer<HeroState> { heroState -> onHeroStateChanged(this@NowPlaying1VM, heroState) }
    private val serviceObserver = Observer<NowPlayingEvent> { nowPlayingEvent -> onRefreshRequested(this@NowPlaying1VM, nowPlayingEvent) }
    private val progressObserver = Observer<Int?> { progress -> onProgressChanged(this@NowPlaying1VM, progress) }

    private val playerEventListener = object : PlaybackEventListener {
        override fun playerEventReceived(evt: PlaybackEvent) {
            // Only on-demand progress events count; missing extras or a missing key give 0.
            if (evt.serviceType == ServiceType.IP_OD && evt.eventType == PlaybackEvent.EventType.PROGRESS) {
                playerProgress.value = evt.extras?.getInt("progress", 0) ?: 0
            }
        }
    }

    private val playbackListener = object : PlayerListener {
        override fun onServiceChanged(service: Service?) {
            // A service change reloads progress from the player and then refreshes with the stored
            // heroState.
            playerProgress.value = player.progress
            refreshState(heroState)
        }
        override fun onPlayerEvent(evt: PlayerEvent?) {

        }
    }

    /**
     * The list contents are ignored; the current track's favourite status is checked again on
     * every change.
     */
    private val favouritesObserver = Observer<List<FavouriteTrack>?> {
        currentTrack?.let { isFavourite.value = FavouriteTracksRepo.isFavourite(it) }
    }

    fun toggleFavourite() {
        // This does nothing without a current activity and a current track. When the callback
        // reports false, the local isFavourite is inverted; a true result leaves it as it is, and
        // a null value stays null.
        AppLifecycleManager.currentActivity()?.let { activity ->
            currentTrack?.let { track ->
                FavouriteTracksRepo.toggleFavourite(activity, track) {
                    if (!it) {
                        isFavourite.value = isFavourite.value?.not()
                    }
                }
            }
        }
    }

    interface NowPlaying1Listener : BaseViewModel.BaseView<NowPlaying1VM> {
        fun onAction(event: NavigationEvent)
    }

    fun onMoreInfoClick() {
        view?.onAction(NavigationEvent.MORE_INFO)
    }

    fun onMoreClick() {
        view?.onAction(NavigationEvent.MORE)
    }

    companion object {
        private fun onHeroStateChanged(vm: NowPlaying1VM,
                                       heroState: HeroState
        ) {
            // Stores the state first, so later now-playing and service refreshes use it.
            vm.heroState = heroState
            vm.refreshState(heroState)
        }

        private fun onRefreshRequested(vm: NowPlaying1VM,
                                       nowPlayingEvent: NowPlayingEvent
        ) {
            // The event's content is ignored; it only triggers a refresh with the last stored
            // state.
            vm.refreshState(vm.heroState)
        }

        private fun onProgressChanged(vm: NowPlaying1VM,
                                      progress: Int?
        ) {
            // Passed through unchanged, null included.
            vm.episodeProgress.value = progress
        }
    }

}
