/*
 * Turns the hero state, the current schedule show, the current track and the playing service into
 * LiveData fields that a bound view shows as a hero card. selectSlide must run first: it stores
 * the slide, hooks up the options view model, renders once, then registers listeners on the
 * player, hero state, now-playing feed and episode progress. onCleared removes those same four.
 * Each of these sources ends in updateState, which picks one of three layouts by state and saves a
 * HeroCardState snapshot that getCardState hands out.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.hero.nowplaying2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import session.AppSession
import common.ViewModelDelegate
import com.renvolia.templateapp.core.languages.Languages.Language.Strings
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.schedule.getTime
import com.renvolia.templateapp.core.startup.Startup.FeatureType
import com.renvolia.templateapp.core.startup.Startup.HeroType
import com.renvolia.templateapp.core.startup.Startup.Station.Feature.HeroSlide
import com.renvolia.templateapp.core.styles.Styles.Style
import com.renvolia.templateapp.core.tracks.TracksFeedRepo
import com.renvolia.templateapp.viewmodel.view.HomeHeroOptionsVM
import hero.BaseHeroViewModel
import theme.EpisodeThemeRequest
import theme.FeatureThemeRequest
import theme.NowPlayingThemeRequest
import hero.HeroStateManager
import hero.HeroStateManager.HeroState
import theme.PrimaryColor
import player.NowPlayingEvent
import player.Player
import player.PlayerEvent
import player.PlayerListener
import player.Service
import base.BaseViewModel
import hero.HeroCardState
import playback.PlaybackManager
import ui.NavigationEvent

/**
 * Implements HomeHeroOptionsListener so that the options view model, given this instance in
 * selectSlide, can send navigation back through onAction.
 */
class NowPlaying2VM : BaseHeroViewModel<NowPlaying2VM.Navigator>(),
    HomeHeroOptionsVM.HomeHeroOptionsListener {
    interface Navigator : BaseViewModel.BaseView<NowPlaying2VM> {
        fun onAction(type: NavigationEvent)
    }

    /**
     * Returns the snapshot from the last rendered state, or the base class card while none has
     * been built yet.
     */
    override fun getCardState(): HeroCardState = heroCardState ?: super.getCardState()

    /**
     * Stays null until updateState handles a state other than STATE_UNKNOWN.
     */
    private var heroCardState: HeroCardState? = null

    val showTrackInfo = MutableLiveData<Boolean>()

    val showWidescreen = MutableLiveData<Boolean>()

    val showPlaceholder = MutableLiveData<Boolean>()

    val showSeekBar = MutableLiveData<Boolean>()

    val showActions = MutableLiveData<Boolean>()

    val themeColor = MutableLiveData<Int>()

    val progress = MutableLiveData<Int>()

    val scheduleLabel = MutableLiveData<String>()

    val title = MutableLiveData<String>()

    val description = MutableLiveData<String>()

    val episodeTitle = MutableLiveData<String>()

    val showTime = MutableLiveData<String>()

    val heroImageUrl = MutableLiveData<String>()

    val logoUrl = MutableLiveData<String>()

    val widescreenImage = MutableLiveData<String>()

    val slideUrl = MutableLiveData<String>()

    val backgroundImage = MutableLiveData<String>()

    val backgroundUrl = MutableLiveData<String>()

    lateinit var primaryColor: PrimaryColor

    lateinit var style: Style

    /**
     * Must be assigned before the first updateState call, which reads it for scheduleLabel;
     * reading an unset lateinit property throws.
     */
    lateinit var strings: Strings

    /**
     * Must be assigned before selectSlide, which adds the listener, and before onCleared, which
     * removes it.
     */
    lateinit var player: Player

    /**
     * Read by STATE_THREE and STATE_FOUR for the slide url; remains null until selectSlide.
     */
    private var heroSlide: HeroSlide? = null

    /**
     * Only stateObserver sets this. Until it first fires the value stays STATE_UNKNOWN, so
     * callbacks that re-render with it return at once.
     */
    private var heroState: HeroState = HeroState.STATE_UNKNOWN

    val homeHeroOptions: HomeHeroOptionsVM
            by ViewModelDelegate(
                this,
                HomeHeroOptionsVM::class
            )

    /**
     * Stores the state before rendering, so later track and service callbacks reuse it.
     */
    private val stateObserver = Observer<HeroState> {
        heroState = it
        updateState(it)
    }

    /**
     * Ignores the event payload and re-renders with the stored state, which makes updateState
     * reread the repositories.
     */
    private val nowPlayingObserver = Observer<NowPlayingEvent> {
        updateState(heroState)
    }

    // progress is only shown while the hero shows the current track
    private val progressObserver = Observer<Int> {
        // In any other state the event is dropped, and progress keeps its last value.
        if (HeroStateManager.isTrackState(heroState)) {
            progress.value = it
        }
    }

    private val playerListener = object : PlayerListener {
        override fun onServiceChanged(service: Service?) {
            updateState(heroState)
        }

        // Player events have no effect; only service changes trigger a re-render.
        override fun onPlayerEvent(event: PlayerEvent?) {
        }
    }

    /**
     * Reads the current show, track and service at call time, then writes every bound field for
     * the given state. The card snapshot is rebuilt from those fields in every branch.
     */
    private fun updateState(state: HeroState) {
        if (state == HeroState.STATE_UNKNOWN) return
        val isTrackState = HeroStateManager.isTrackState(state)
        val isOnAirState = HeroStateManager.isOnAir(state)
        val isShowState = HeroStateManager.isShow(state)
        val currentShow = ScheduleFeedRepo.currentShow
        val currentNowPlaying = TracksFeedRepo.currentNowPlaying
        // Set only in show states; any other state clears it to null.
        episodeTitle.value =
            if (isShowState)
                currentShow?.episodeTitle
            else null
        showTime.value = currentShow?.getTime()
        val stationId = AppSession.currentStation()?.stationId
        when (state) {
            // Shows the show's widescreen image with the slide url as overlay and background.
            // Title and description are blanked so the card uses the episode title and show time
            // instead.
            HeroState.STATE_THREE -> {
                showTrackInfo.value = false
                showWidescreen.value = true
                showPlaceholder.value = true
                val slideUrl = heroSlide?.url
                widescreenImage.value = currentShow?.widescreenImage
                this@NowPlaying2VM.slideUrl.value = slideUrl
                backgroundImage.value = currentShow?.widescreenImage
                backgroundUrl.value = slideUrl
                // Without a current station there is no station id, so the theme colour becomes
                // null.
                themeColor.value = if (stationId != null) {
                    NowPlayingThemeRequest(
                        stationId,
                        HeroType.NOW_PLAYING_THEME_2
                    ).build()
                } else null
                showActions.value = true
                title.value = ""
                description.value = ""
                heroCardState = HeroCardState(
                    widescreenImage.value,
                    this@NowPlaying2VM.slideUrl.value,
                    null,
                    episodeTitle.value ?: "",
                    showTime.value ?: ""
                )
            }
            // Shows only the slide as background and empties the card. Fields not written here,
            // such as heroImageUrl, logoUrl and widescreenImage, keep their earlier values.
            HeroState.STATE_FOUR -> {
                showTrackInfo.value = false
                showWidescreen.value = false
                showPlaceholder.value = false
                val slideUrl = heroSlide?.url
                backgroundImage.value = heroSlide?.url
                showActions.value = false
                backgroundUrl.value = slideUrl
                themeColor.value = if (stationId != null) {
                    NowPlayingThemeRequest(
                        stationId,
                        HeroType.NOW_PLAYING_THEME_2
                    ).build()
                } else null
                title.value = ""
                description.value = ""
                heroCardState = HeroCardState(
                    null,
                    null,
                    null,
                    "",
                    ""
                )
            }
            else -> {
                showTrackInfo.value = true
                showWidescreen.value = false
                showPlaceholder.value = false
                // Track states take image, title and artist from the current now-playing item, and
                // take the logo and colour from the TRACK feature.
                if (isTrackState) {
                    val type = FeatureType.TRACK
                    val featureUrl = AppSession.featureUrl(type)
                    heroImageUrl.value = currentNowPlaying?.trackImageUrl
                    logoUrl.value = featureUrl
                    backgroundImage.value = currentNowPlaying?.trackImageUrl
                    backgroundUrl.value = featureUrl
                    themeColor.value = AppSession.featureColor(type)
                    showActions.value = true
                    title.value = currentNowPlaying?.trackTitle
                    description.value = currentNowPlaying?.trackArtist
                } else {
                    // If the service is neither an ODItem nor an Episode, the image, text and
                    // theme fields keep earlier values, and the card below is rebuilt from them.
                    val serviceItem =
                        PlaybackManager.currentService
                    // OD/feature/schedule etc
                    if (serviceItem is ODItem) {
                        val imageUrl = serviceItem.imageUrl
                        heroImageUrl.value = imageUrl
                        logoUrl.value = serviceItem.feed.thumbnailImageUrl
                        backgroundImage.value = imageUrl
                        backgroundUrl.value = serviceItem.feed.thumbnailImageUrl
                        val featureId = serviceItem.feature.id
                        val feedId = serviceItem.feed.id
                        // The feature theme needs all three ids; if any one is null the colour
                        // becomes null.
                        themeColor.value = if (stationId != null && featureId != null && feedId != null) {
                            FeatureThemeRequest(
                                stationId,
                                featureId,
                                feedId
                            ).build()
                        } else null
                        showActions.value = true
                        title.value = serviceItem.title
                        description.value = serviceItem.description
                    } else if (serviceItem is Episode) {
                        val imageUrl = serviceItem.imageUrl
                        heroImageUrl.value = imageUrl
                        val type = FeatureType.SCHEDULE
                        logoUrl.value = AppSession.featureUrl(type)
                        backgroundImage.value = imageUrl
                        backgroundUrl.value = AppSession.featureUrl(type)
                        // Only the first SCHEDULE feature counts. With no schedule feature, or no
                        // current station, the colour is null.
                        val featureId = AppSession.getFeatures(type).firstOrNull()?.id
                        val nowPlayingThemeId = if (featureId != null) {
                            val currentStationId = AppSession.currentStation()?.stationId
                            if (currentStationId != null) {
                                EpisodeThemeRequest(
                                    currentStationId,
                                    featureId
                                ).build()
                            } else null
                        } else null
                        themeColor.value = nowPlayingThemeId
                        showActions.value = true
                        title.value = serviceItem.title
                        description.value = serviceItem.description
                    }
                }
                // Uses whatever the fields now hold, with null texts turned into empty strings.
                heroCardState = HeroCardState(
                    heroImageUrl.value,
                    logoUrl.value,
                    null,
                    title.value ?: "",
                    description.value ?: ""
                )
            }
        }
        // For example, STATE_THREE shows the seek bar, while STATE_TWO, STATE_SIX and STATE_FOUR
        // hide it.
        showSeekBar.value =
            state != HeroState.STATE_TWO && state != HeroState.STATE_SIX && state != HeroState.STATE_FOUR
        // the schedule label
        scheduleLabel.value =
            if (isTrackState && !isOnAirState)
                // The on-air string is used only for a track state that isOnAir rejects; every
                // other state gets the now-playing string.
                strings.schedule_programme_onair
            else strings.schedule_programme_nowplaying
        // the hero actions
        homeHeroOptions.updateActions(state)
    }

    /**
     * Does nothing when no view is attached, because of the null-safe call.
     */
    override fun onAction(type: NavigationEvent) {
        view?.onAction(type)
    }

    /**
     * Unregisters exactly the four listeners that selectSlide registered.
     */
    override fun onCleared() {

        super.onCleared()
        // hero state
        HeroStateManager.removeObserver(stateObserver)
        // track
        AppSession.stopObservingNowPlaying(nowPlayingObserver)
        // progress
        ScheduleFeedRepo.stopObservingCurrentEpisodeProgress(progressObserver)
        // player
        player.removeListener(playerListener)
    }

    /**
     * The slide is stored before rendering because STATE_THREE and STATE_FOUR read heroSlide. The
     * first render uses HeroStateManager's current state directly, without storing it in
     * heroState.
     */
    fun selectSlide(slide: HeroSlide) {
        heroSlide = slide
        // options
        homeHeroOptions.setView(this)
        // setView comes first, so that the options view model has its listener before it handles
        // the slide.
        homeHeroOptions.onSlideSelected(slide)
        // update state
        updateState(HeroStateManager.currentState())
        // player
        player.addListener(playerListener)
        // hero state
        HeroStateManager.addObserver(stateObserver)
        // track
        AppSession.observeNowPlaying(nowPlayingObserver)
        // progress
        ScheduleFeedRepo.startObservingCurrentEpisodeProgress(progressObserver)
    }
}
