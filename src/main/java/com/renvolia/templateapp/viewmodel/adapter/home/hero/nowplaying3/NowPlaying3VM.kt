/*
 * Drives a home-screen hero card from the station's now-playing state. `start` stores the hero
 * slide and binds a PlayableItemVM to the player's current service. It then draws once and
 * registers observers on HeroStateManager, AppSession now-playing, ScheduleFeedRepo progress and
 * the player, plus FavouriteTracksRepo when the favourites feature exists. Hero-state, now-playing
 * and service-change callbacks all re-run `updateHeroState`, which picks a layout, refills the
 * LiveData fields and rebuilds `cardState`. `onCleared` removes each registration made in `start`,
 * and `player` and `strings` must be assigned before `start` runs.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.hero.nowplaying3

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
import com.renvolia.templateapp.core.tracks.NowPlaying
import com.renvolia.templateapp.core.tracks.TrackType
import com.renvolia.templateapp.core.tracks.TracksFeedRepo

import hero.BaseHeroViewModel

import theme.EpisodeThemeRequest
import theme.FeatureThemeRequest
import theme.NowPlayingThemeRequest

import hero.HeroStateManager
import hero.HeroStateManager.HeroState

import theme.HeroIconColor
import theme.PrimaryColor

import player.NowPlayingEvent
import player.Player
import player.PlayerEvent
import player.PlayerListener
import player.PlaybackEvent
import player.PlaybackEventListener
import player.Service
import player.ServiceType

import base.BaseViewModel.BaseView

import playable.PlayableItemVM

import hero.HeroCardState

import ui.NavigationEvent

class NowPlaying3VM : BaseHeroViewModel<NowPlaying3VM.Navigator>() {

    /* Navigator */

    interface Navigator : BaseView<NowPlaying3VM> {
        fun navigate(event: NavigationEvent)
    }

    /* Members */

    private var cardState: HeroCardState? = null

    /**
     * Now-playing item captured by the last `updateHeroState` run; null until then or when the
     * feed has none. Favourite checks and toggles act on this item.
     */
    private var currentTrack: TrackType? = null

    /**
     * Read at the end of every `updateHeroState`, so it must be assigned before `start` triggers
     * the first update.
     */
    lateinit var strings: Languages.Language.Strings

    lateinit var style: Styles.Style
    lateinit var primaryColor: PrimaryColor
    lateinit var heroIconColor: HeroIconColor

    /**
     * Must be set before `start`, which reads its current service and adds both listeners;
     * `onCleared` reads it again to remove them.
     */
    lateinit var player: Player

    /**
     * Computed once in `start`. It decides whether the track layout shows the hero image and
     * whether favourites are observed at all.
     */
    private var hasFavourites = false

    private var heroSlide: Startup.Station.Feature.HeroSlide? = null
    /**
     * Only `onHeroState` assigns this; `start` passes the manager's current state straight to
     * `updateHeroState` without storing it. While it stays STATE_UNKNOWN, updates from now-playing
     * events or service changes return early.
     */
    private var heroState: HeroState = HeroState.STATE_UNKNOWN

    val showDefaultHero = MutableLiveData<Boolean>()
    val showThreeHero = MutableLiveData<Boolean>()
    val showItemHero = MutableLiveData<Boolean>()
    val isStateOne = MutableLiveData<Boolean>()
    val showFourHero = MutableLiveData<Boolean>()

    /**
     * Private and only written at the end of `updateHeroState`.
     */
    private val scheduleLabel = MutableLiveData<String?>()
    val title = MutableLiveData<String?>()
    val subtitle = MutableLiveData<String?>()
    val episodeTitle = MutableLiveData<String?>()
    val scheduleTime = MutableLiveData<String?>()

    val imageUrl = MutableLiveData<String?>()
    val thumbnailUrl = MutableLiveData<String?>()

    val widescreenImage = MutableLiveData<String?>()
    val slideImageUrl = MutableLiveData<String?>()
    val backgroundImageUrl = MutableLiveData<String?>()

    val mainImageUrl = MutableLiveData<String?>()

    val themeResId = MutableLiveData<Int?>()
    val showPlayButton = MutableLiveData<Boolean?>()

    var areaName = MutableLiveData<String?>()

    val heroCard = MutableLiveData<PlayableItemVM>()

    /* Clock */

    val isTrackLive = MutableLiveData<Boolean>()
    /**
     * Fed by the schedule repo's episode-progress observer through `onProgress`.
     */
    val episodeProgress = MutableLiveData<Int>()
    /**
     * Fed by player progress events and seeded from the new service's player whenever the service
     * changes.
     */
    val playerProgress = MutableLiveData<Int>()

    /* Observers */

    private val heroStateObserver = Observer<HeroState> { onHeroState(state = it) }
    private val nowPlayingObserver = Observer<NowPlayingEvent> { onNowPlayingEvent(event = it) }
    private val progressObserver = Observer<Int> { onProgress(value = it) }
    /**
     * Reacts only to PROGRESS events from on-demand (IP_OD) services. Missing extras or a missing
     * key both give 0.
     */
    private val playerListener = object : PlaybackEventListener {
        override fun playerEventReceived(evt: PlaybackEvent) {
            if (evt.serviceType === ServiceType.IP_OD && evt.eventType === PlaybackEvent.EventType.PROGRESS) {
                playerProgress.value = evt.extras?.getInt("progress", 0) ?: 0
            }
        }
    }
    /**
     * On a service change, rebinds the card, seeds `playerProgress` from the new player, then
     * redraws with the stored hero state so the on-demand or episode branch reflects the new
     * service.
     */
    private val serviceListener = object : PlayerListener {
        override fun onPlayerEvent(event: PlayerEvent?) {}
        override fun onServiceChanged(service: Service?) {
            service?.let {
                bindHeroCard(it)
                playerProgress.value = it.player.progress
                updateHeroState(heroState)
            }
        }
    }

    val showHeroImage = MutableLiveData<Boolean>()

    val trackPlayable = MutableLiveData<Boolean>()

    /**
     * Registered only when `hasFavourites` is true; it refreshes the favourite flag of
     * `currentTrack`.
     */
    private val tracksObserver = Observer<List<FavouriteTrack>> { onTracksChanged(trackItems = it) }

    /* Releases the previous hero card and binds a new one to the given service. */

    private fun bindHeroCard(service: Service) {
        // Releases the old controller before replacing it so that only one PlayableItemVM stays
        // bound to the player.
        heroCard.value?.release()
        val controller = PlayableItemVM()
        controller.bind(service, listOf(service), player)
        heroCard.value = controller
    }

    /* Methods */

    private fun updateHeroState(state: HeroState) {
        // An unknown state leaves every LiveData and `cardState` exactly as it was.
        if (state === HeroState.STATE_UNKNOWN) return
        val isTrack = HeroStateManager.isTrackState(state = state)
        val isOnAir = HeroStateManager.isOnAir(state = state)
        val isSchedule = HeroStateManager.isShow(state = state)
        val currentShow = ScheduleFeedRepo.currentShow
        val currentNowPlaying = TracksFeedRepo.currentNowPlaying
        isTrackLive.value = isTrack
        // The episode title shows only in show states with a current show; in all other states it
        // is cleared to null.
        episodeTitle.value = if (isSchedule && currentShow != null) currentShow.episodeTitle else null
        scheduleTime.value = currentShow?.getTime()
        areaName.value = AppSession.currentArea()?.name
        // `trackPlayable` changes only when a now-playing item exists and otherwise keeps its
        // previous value. `currentTrack` below is overwritten even with null.
        currentNowPlaying?.let {
            trackPlayable.value = FavouriteTracksRepo.isFavourite(track = it)
        }
        currentTrack = currentNowPlaying

        val currentStationId = AppSession.currentStation()?.stationId
        // STATE_FOUR shows only the slide image, STATE_THREE the current show's widescreen art
        // with the slide, and every other state the track or the player's current service.
        when (state) {
            HeroState.STATE_FOUR -> {
                val url = heroSlide?.url
                showHeroImage.value = false
                showDefaultHero.value = false
                showThreeHero.value = false
                showItemHero.value = false
                showFourHero.value = true
                mainImageUrl.value = url
                themeResId.value = currentStationId?.let { id ->
                    NowPlayingThemeRequest(
                        id, Startup.HeroType.NOW_PLAYING_THEME_3
                    ).build()
                }
                backgroundImageUrl.value = heroSlide?.url
                showPlayButton.value = false
                title.value = ""
                subtitle.value = ""
                // Slide-only layout: no images and empty texts on the card.
                cardState = HeroCardState(
                    null,
                    null,
                    null,
                    "",
                    ""
                )
            }
            HeroState.STATE_THREE -> {
                showHeroImage.value = false
                showDefaultHero.value = false
                showThreeHero.value = true
                showItemHero.value = true
                showFourHero.value = false
                val url = heroSlide?.url
                widescreenImage.value = currentShow?.widescreenImage
                slideImageUrl.value = url
                backgroundImageUrl.value = currentShow?.widescreenImage
                mainImageUrl.value = url
                themeResId.value = currentStationId?.let { id -> NowPlayingThemeRequest(id, Startup.HeroType.NOW_PLAYING_THEME_2).build() }
                showPlayButton.value = true
                title.value = ""
                subtitle.value = ""
                // Reads the LiveData values assigned just above, so those assignments must stay
                // before this.
                cardState = HeroCardState(
                    widescreenImage.value,
                    slideImageUrl.value,
                    null,
                    episodeTitle.value ?: "",
                    scheduleTime.value ?: ""
                )
            }
            else -> {
                showDefaultHero.value = true
                showThreeHero.value = false
                showFourHero.value = false
                // Track states take their details from the now-playing feed; other states take
                // them from whatever the player is currently playing.
                if (isTrack) {
                    val playerThumbnailUrl = AppSession.featureUrl(type = Startup.FeatureType.TRACK)
                    showHeroImage.value = hasFavourites
                    imageUrl.value = currentNowPlaying?.trackImageUrl
                    thumbnailUrl.value = playerThumbnailUrl
                    backgroundImageUrl.value = currentNowPlaying?.trackImageUrl
                    val trackFeature = AppSession.getFeatures(Startup.FeatureType.TRACK).firstOrNull()
                    themeResId.value =
                        currentStationId?.let { stationId ->
                            trackFeature?.id?.let { featureId ->
                                EpisodeThemeRequest(
                                    stationId, featureId
                                ).build()
                            }
                        }
                    mainImageUrl.value = playerThumbnailUrl
                    showPlayButton.value = true
                    title.value = currentNowPlaying?.trackTitle
                    subtitle.value = currentNowPlaying?.trackArtist
                    showItemHero.value = false
                } else {
                    showHeroImage.value = false
                    val currentService = player.currentService
                    // Any other service type leaves image, title and theme values from the
                    // previous run; only the visibility flags above change.
                    when (currentService) {
                        is ODItem -> {
                            imageUrl.value = currentService.imageUrl
                            thumbnailUrl.value = currentService.feed.thumbnailImageUrl
                            backgroundImageUrl.value = currentService.imageUrl
                            mainImageUrl.value = currentService.feed.thumbnailImageUrl
                            // The theme is built only when station, feature and feed ids are all
                            // non-null; otherwise it is null.
                            themeResId.value = currentStationId?.let { stationId ->
                                currentService.feature.id?.let { featureId ->
                                    currentService.feed.id?.let { feedId ->
                                        FeatureThemeRequest(
                                            stationId, featureId=featureId, feedId =feedId
                                        ).build()
                                    }
                                }
                            }
                            showPlayButton.value = true
                            title.value = currentService.title
                            subtitle.value = currentService.description
                            showItemHero.value = true
                        }

                        is Episode -> {
                            imageUrl.value = currentService.imageUrl
                            thumbnailUrl.value =
                                AppSession.featureUrl(type = Startup.FeatureType.SCHEDULE)
                            backgroundImageUrl.value = currentService.imageUrl
                            mainImageUrl.value =
                                AppSession.featureUrl(type = Startup.FeatureType.SCHEDULE)
                            // Needs the first schedule feature's id and the current station's id;
                            // if either is missing the theme becomes null.
                            themeResId.value = AppSession.getFeatures(Startup.FeatureType.SCHEDULE)
                                .firstOrNull()
                                ?.let { scheduleFeature ->
                                    scheduleFeature.id?.let { featureId ->
                                        AppSession.currentStation()
                                            ?.let { station ->
                                                station.stationId?.let { stationId ->
                                                    EpisodeThemeRequest(
                                                        stationId, featureId = featureId
                                                    ).build()
                                                }
                                            }
                                    }
                                }
                            showPlayButton.value = true
                            title.value = currentService.title
                            subtitle.value = currentService.description
                            showItemHero.value = false
                        }
                        else -> {}
                    }
                }
                // Built from the LiveData just filled. In the fall-through service case, these are
                // leftovers from an earlier run.
                cardState = HeroCardState(
                    imageUrl.value,
                    thumbnailUrl.value,
                    null,
                    title.value ?: "",
                    subtitle.value ?: ""
                )
            }
        }
        // Only STATE_ONE raises this flag, whichever branch ran above.
        isStateOne.value = state === HeroState.STATE_ONE
        // A non-track state, or a track state that is on air, gets the now-playing label. Only a
        // track state that is not on air gets the on-air label; for example, isTrack true and
        // isOnAir false picks schedule_programme_onair.
        scheduleLabel.value =
            if (!isTrack || isOnAir) strings.schedule_programme_nowplaying else strings.schedule_programme_onair
    }

    /**
     * The new list is ignored; the repo is asked again about `currentTrack`, and nothing happens
     * while that is null.
     */
    private fun onTracksChanged(trackItems: List<FavouriteTrack>) {
        /* when the tracks list changes, update the now playing track playable status */
        currentTrack?.let {
            trackPlayable.value = FavouriteTracksRepo.isFavourite(it)
        }
    }

    /**
     * Stores the state first so later now-playing or service-change redraws reuse it.
     */
    private fun onHeroState(state: HeroState) {
        heroState = state
        updateHeroState(state = state)
    }

    /**
     * Does nothing without a current activity or a captured track. When the callback reports
     * false, the flag is flipped locally, and a null flag stays null; otherwise it is left to the
     * favourites observer.
     */
    fun toggleTrackPlayable() {
        AppLifecycleManager.currentActivity()?.let { activity ->
            currentTrack?.let { track ->
                FavouriteTracksRepo.toggleFavourite(activity, track) {
                    if (!it) trackPlayable.value = trackPlayable.value?.not()
                }
            }
        }
    }

    /**
     * Mirrors `start`: releases the bound card and removes every observer and listener that
     * `start` registered.
     */
    override fun onCleared() {
        super.onCleared()
        heroCard.value?.release()
        HeroStateManager.removeObserver(observer = heroStateObserver)
        AppSession.stopObservingNowPlaying(observer = nowPlayingObserver)
        ScheduleFeedRepo.stopObservingCurrentEpisodeProgress(observer = progressObserver)
        player.removeListener(playerListener)
        player.removeListener(serviceListener)
        FavouriteTracksRepo.removeFavouritesObserver(observer = tracksObserver)
    }

    /**
     * `heroSlide` and `hasFavourites` are set before the first `updateHeroState` because
     * STATE_FOUR, STATE_THREE and the track layout read them. The initial draw uses the manager's
     * current state before any observer fires.
     */
    fun start(slide: Startup.Station.Feature.HeroSlide) {
        heroSlide = slide
        player.currentService?.let { bindHeroCard(it) }
        hasFavourites = AppSession.getFeatures(type = Startup.FeatureType.FAVOURITES).isNotEmpty()
        updateHeroState(HeroStateManager.currentState())
        HeroStateManager.addObserver(observer = heroStateObserver)
        AppSession.observeNowPlaying(observer = nowPlayingObserver)
        ScheduleFeedRepo.startObservingCurrentEpisodeProgress(observer = progressObserver)
        player.addListener(playerListener)
        player.addListener(serviceListener)
        if (hasFavourites) {
            FavouriteTracksRepo.observeFavourites(observer = tracksObserver)
        }
    }

    /**
     * The event's contents are not used; it only triggers a redraw with the stored state, which is
     * skipped while that state is STATE_UNKNOWN.
     */
    private fun onNowPlayingEvent(event: NowPlayingEvent) {
        updateHeroState(state = heroState)
    }

    /**
     * Nullable input is passed through, so a null progress is written as-is.
     */
    private fun onProgress(value: Int?) {
        episodeProgress.value = value
    }

    /* BaseViewModel */

    override fun getCardState(): HeroCardState = cardState ?: super.getCardState()

    /**
     * Without an attached view the call does nothing.
     */
    fun openMore() {
        view?.navigate(NavigationEvent.MORE)
    }
}
