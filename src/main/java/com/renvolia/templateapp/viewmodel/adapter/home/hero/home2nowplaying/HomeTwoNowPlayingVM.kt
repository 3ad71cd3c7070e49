/*
 * Drives a hero card that shows the current track, the current show or the current playing
 * service, chosen by a shared hero state. start() binds a player to any current service, reads
 * whether favourites are enabled, renders the current state once and then subscribes to the hero
 * state manager, the now-playing feed, the playback manager and, optionally, the favourites repo;
 * onCleared undoes these. Hero state changes and feed events both go through updateForState, which
 * reads fresh data from the repos and writes the LiveData the view binds to. Service changes only
 * rebuild the player, and favourites changes only refresh favouriteState.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.hero.home2nowplaying

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import session.AppSession
import favourites.FavouriteTrack
import favourites.FavouriteTracksRepo
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.core.tracks.TrackType
import com.renvolia.templateapp.core.tracks.TracksFeedRepo
import hero.BaseHeroViewModel
import theme.EpisodeThemeRequest
import hero.HeroStateManager
import hero.HeroStateManager.HeroState
import theme.HeroIconColor
import theme.PrimaryColor
import player.NowPlayingEvent
import player.PlayerEvent
import player.PlayerListener
import player.Service
import base.BaseViewModel
import playable.PlayableItemVM
import hero.HeroCardState
import playback.PlaybackManager
import ui.NavigationEvent

/**
 * The style and colour values are only held here for binding; the strings are kept privately.
 */
class HomeTwoNowPlayingVM(private val strings: Languages.Language.Strings,
                          val style: Styles.Style,
                          val primaryColor: PrimaryColor,
                          val heroIconColor: HeroIconColor) : BaseHeroViewModel<HomeTwoNowPlayingVM.HeroNavigator>() {

    // ---------------------------------------------------------------------------------------------
    //   Views
    // ---------------------------------------------------------------------------------------------

    val contentVisible = MutableLiveData<Boolean>()
    val visible = MutableLiveData<Boolean>()
    val titleText = MutableLiveData<String>()
    val imageUrl = MutableLiveData<String>()
    val subtitle = MutableLiveData<String>()
    val iconResId = MutableLiveData<Int>()
    val playableItemVM = MutableLiveData<PlayableItemVM>()
    val favouriteVisible =  MutableLiveData<Boolean>()
    val favouriteState = MutableLiveData<Boolean>()

    // ---------------------------------------------------------------------------------------------
    //   Data
    // ---------------------------------------------------------------------------------------------

    private var slide: Startup.Station.Feature.HeroSlide? = null
    /**
     * Starts as STATE_UNKNOWN and is only assigned in onHeroStateChanged, so feed events render
     * nothing until the state manager has delivered a known state.
     */
    private var heroState = HeroState.STATE_UNKNOWN
    /**
     * Overwritten on every render, including with null. toggleFavourite and onFavouritesChanged
     * act on whatever track was last rendered.
     */
    private var currentTrack: TrackType? = null // used to toggle favourite

    /**
     * Kept as fields rather than read back from titleText so getCardState can return title and
     * artist separately.
     */
    private var title: String? = null
    private var artist: String? = null
    /**
     * Read once at the end of start() and not refreshed afterwards.
     */
    var areaName: String? = null; private set

    // ---------------------------------------------------------------------------------------------
    //   Listeners
    // ---------------------------------------------------------------------------------------------

    private val heroStateListener = Observer<HeroState> {
        onHeroStateChanged(it)
    }

    private val feedListener = Observer<NowPlayingEvent> {
        onFeedChanged(it)
    }

    /**
     * A null service is ignored, so the previously bound player stays in place.
     */
    private val serviceListener = object: PlayerListener {
        override fun onServiceChanged(service: Service?) {
            service?.let {
                playService(it)
            }
        }

        override fun onPlayerEvent(event: PlayerEvent?) {
        }
    }

    /**
     * Set in start(). It decides whether the favourite button shows in the track states and
     * whether favourites are observed.
     */
    private var hasFavourites = false
    private val favouritesList = Observer<List<FavouriteTrack>> { onFavouritesChanged(it) }


    // ---------------------------------------------------------------------------------------------
    //   Presenter
    // ---------------------------------------------------------------------------------------------
    interface HeroNavigator : BaseViewModel.BaseView<HomeTwoNowPlayingVM> {
        fun onAction(event: NavigationEvent)
    }

    /**
     * The list itself is ignored. The repo is asked about the current track instead, and nothing
     * changes when no track has been rendered.
     */
    private fun onFavouritesChanged(list: List<FavouriteTrack>) {
        currentTrack?.let {
            favouriteState.value = FavouriteTracksRepo.isFavourite(it)
        }
    }

    private fun onHeroStateChanged(state: HeroState) {
        heroState = state
        updateForState(state)
    }

    /**
     * The event payload is unused. The card is re-rendered from the repos using the last stored
     * hero state.
     */
    private fun onFeedChanged(event: NowPlayingEvent) = updateForState(heroState)

    private fun updateForState(state: HeroState) {
        // Nothing is written for an unknown state, so the LiveData keep their previous values.
        if (state == HeroState.STATE_UNKNOWN) return

        // Current Data
        val currentShow = ScheduleFeedRepo.currentShow
        val currentService = PlaybackManager.currentService
        val currentTrack = TracksFeedRepo.currentNowPlaying

        // Only updated when a track exists, so with no track favouriteState keeps its last value.
        currentTrack?.let {
            favouriteState.value = FavouriteTracksRepo.isFavourite(it)
        }
        this.currentTrack = currentTrack

        when (state) {

            // Track states show the title and artist as one line, for example "Song" and "Band"
            // give "Song - Band".
            HeroState.STATE_ONE, HeroState.STATE_TWO -> {
                favouriteVisible.value = hasFavourites
                title = currentTrack?.trackTitle
                artist = currentTrack?.trackArtist
                this.titleText.value = "$title - $artist"
                contentVisible.value = true
                this.imageUrl.value = currentTrack?.trackImageUrl
                this.subtitle.value = AppSession.featureSubtitle(Startup.FeatureType.TRACK)
                this.iconResId.value = AppSession.featureIconId(Startup.FeatureType.TRACK)
                this.visible.value = false
            }

            // Show state: the show's square image is used if present, otherwise the hero's default
            // image.
            HeroState.STATE_THREE -> {
                favouriteVisible.value = false
                title = currentShow?.title
                artist = null
                this.titleText.value = title
                contentVisible.value = true
                this.imageUrl.value = currentShow?.squareImage
                        ?: AppSession.defaultHeroImage(Startup.HeroType.HOME_TWO_NOW_PLAYING)
                this.subtitle.value = AppSession.defaultHeroImage(Startup.HeroType.HOME_TWO_NOW_PLAYING)
                this.iconResId.value = AppSession.heroIconResId(Startup.HeroType.HOME_TWO_NOW_PLAYING)
                this.visible.value = true
            }

            // Service states: the subtitle and icon depend on whether the service is an ODItem, an
            // Episode or neither, and neither gives null for both.
            HeroState.STATE_FIVE, HeroState.STATE_SIX -> {
                favouriteVisible.value = false
                title = currentService?.title
                artist = null
                this.titleText.value = title
                contentVisible.value = true
                this.imageUrl.value = currentService?.imageUrl
                // Computed once and reused for the subtitle and icon branches below.
                val isOd = currentService is ODItem
                this.subtitle.value = if (isOd) {
                    (currentService as ODItem).feature.subtitle
                } else if (currentService is Episode) {
                    AppSession.featureSubtitle(Startup.FeatureType.SCHEDULE)
                } else null
                // Stays null when the feature id or the station id is missing
                this.iconResId.value = if (isOd) {
                    (currentService as ODItem).feature.id?.let { id ->
                        AppSession.currentStation()?.stationId?.let { stationId ->
                            EpisodeThemeRequest(stationId, id).build()
                        }
                    }
                } else if (currentService is Episode) {
                    // Episodes use the first configured schedule feature, and an empty feature
                    // list leaves the icon null.
                    AppSession.getFeatures(Startup.FeatureType.SCHEDULE).firstOrNull()?.id?.let { id ->
                        AppSession.currentStation()?.stationId?.let { stationId ->
                            EpisodeThemeRequest(stationId, id).build()
                        }
                    }
                } else null
                this.visible.value = true
            }

            else -> {
                // Fallback for any other known state: content hidden, default image and icon, no
                // title.
                favouriteVisible.value = false
                title = null
                artist = null
                this.titleText.value = null
                contentVisible.value = false
                this.imageUrl.value = AppSession.defaultHeroImage(Startup.HeroType.HOME_TWO_NOW_PLAYING)
                this.subtitle.value = AppSession.defaultHeroImage(Startup.HeroType.HOME_TWO_NOW_PLAYING)
                this.iconResId.value = AppSession.heroIconResId(Startup.HeroType.HOME_TWO_NOW_PLAYING)
                this.visible.value = false
            }

        }
    }

    /**
     * The previous player is released before the new one is stored, so only one PlayableItemVM is
     * held at a time; it is loaded with a single-item list containing just this service.
     */
    private fun playService(service: Service) {
        // Playable item
        playableItemVM.value?.release()
        // A new instance is created on every service change instead of rebinding the old one.
        val player = PlayableItemVM()
        player.bind(service, listOf(service), PlaybackManager)
        playableItemVM.value = player
    }

    // **********************************************************************************************
    //
    //   Start
    //
    // **********************************************************************************************

    fun start(slide: Startup.Station.Feature.HeroSlide) {
        this.slide = slide

        /// Setup Player
        PlaybackManager.currentService?.let {
            // Binds a player before listening, so a service that is already playing gets a player
            // without waiting for a change event.
            playService(it)
        }

        // Favourites state - to add the favourite button into hero
        hasFavourites = AppSession.getFeatures(Startup.FeatureType.FAVOURITES).isNotEmpty()

        // State Manager
        HeroStateManager.apply {
            // Renders immediately with the manager's current state. heroState is not stored here,
            // so later feed events only render after the observer has delivered a state.
            updateForState(HeroStateManager.currentState())
            addObserver(heroStateListener)
        }

        // Feed
        AppSession.observeNowPlaying(feedListener)

        // Player
        PlaybackManager.addListener(serviceListener)

        // Observed only when the favourites feature exists, while onCleared removes the observer
        // in both cases.
        if (hasFavourites) {
            FavouriteTracksRepo.observeFavourites(favouritesList)
        }
        areaName = AppSession.currentArea()?.name
    }

    // **********************************************************************************************
    //
    //   Support
    //
    // **********************************************************************************************

    override fun onCleared() {
        // Releases the current player and removes each listener registered in start().
        super.onCleared()

        // Stop media
        playableItemVM.value?.release()

        // State Manager
        HeroStateManager.removeObserver(heroStateListener)

        // Feed
        AppSession.stopObservingNowPlaying(feedListener)

        // Player
        PlaybackManager.removeListener(serviceListener)

        // Favourites
        FavouriteTracksRepo.removeFavouritesObserver(favouritesList)

    }

    // ---------------------------------------------------------------------------------------------
    //   Actions
    // ---------------------------------------------------------------------------------------------

    fun toggleFavourite() {
        // Does nothing when there is no current activity or no rendered track.
        com.renvolia.framework.lifecycle.AppLifecycleManager.currentActivity()?.let {

            // The shown state is not changed up front. It only flips here on a false result, and
            // otherwise relies on the favourites observer re-reading it.
            currentTrack?.let { track ->
                FavouriteTracksRepo.toggleFavourite(it, track) { fav ->
                    // Flip the shown state back when the call reports false
                    if (!fav) {
                        this.favouriteState.value = this.favouriteState.value?.not() // Toggle
                    }
                }
            }

        }
    }

    /**
     * Builds the card from the last rendered values, with a missing title or artist becoming an
     * empty string.
     */
    override fun getCardState(): HeroCardState =
            HeroCardState(imageUrl.value, subtitle.value, iconResId.value, title ?: "", artist ?: "")

    /**
     * The view is nullable, so the click is dropped when no view is attached.
     */
    fun onMoreInfoClicked() {
        view?.onAction(NavigationEvent.MORE_INFO)
    }

    /**
     * Same as onMoreInfoClicked but sends the MORE event.
     */
    fun onMoreClicked() {
        view?.onAction(NavigationEvent.MORE)
    }

}
