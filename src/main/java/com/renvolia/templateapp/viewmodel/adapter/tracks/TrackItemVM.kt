/*
 * Drives one row of a track list. bind derives a tinted now-playing overlay color, stores the
 * track, reads feature data from AppSession, binds the nested playable and advert view models, and
 * registers observers for the current now-playing track and for favourites. Those observers keep
 * nowPlayingState and trackStatus current, and onCleared unregisters the same observer instances.
 * Row taps go to the TrackItemListener, PlaybackManager or FavouriteTracksRepo.
 */
package com.renvolia.templateapp.viewmodel.adapter.tracks

import android.graphics.Color
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import base.BaseViewModel
import favourites.FavouriteTrack
import favourites.FavouriteTracksRepo
import com.renvolia.framework.lifecycle.AppLifecycleManager
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.core.tracks.NowPlaying
import com.renvolia.templateapp.core.tracks.TrackType
import com.renvolia.templateapp.core.tracks.TracksFeedRepo
import com.renvolia.templateapp.viewmodel.view.advert.MPUAdvertVM
import session.AppSession
import common.ViewModelDelegate
import kotlin.math.roundToInt
import ui.NavigationEvent
import playback.PlaybackManager
import status.PlaybackStatus
import player.Service
import theme.PrimaryColor
import util.parseColor

class TrackItemVM(
    val style: Styles.Style,
    val strings: Languages.Language.Strings,
    val primaryColor: PrimaryColor
) : BaseViewModel<TrackItemVM.TrackItemListener>() {

    interface TrackItemListener : BaseViewModel.BaseView<TrackItemVM> {

        fun onNavigate(event: NavigationEvent, trackType: TrackType)

    }

    // ****************************************
    // Private Variables
    // ****************************************

    private var type: Startup.LayoutType? = null

    /**
     * Kept as a field so that the instance registered in bind is the same one removed in
     * onCleared.
     */
    private val nowPlayingObserver = Observer<NowPlaying?> { updateNowPlaying(it) }

    private val trackListObserver = Observer<List<FavouriteTrack>> { refreshTrackStatus(it) }

    // ****************************************
    // Variables
    // ****************************************

    var nowPlayingColor: Int? = null
        private set

    var trackType: TrackType? = null
        private set

    var featureName: String? = null
        private set

    var featureId: Int? = null
        private set

    var isFavourite = false
        private set

    val nowPlayingState = MutableLiveData<Boolean>()

    // ****************************************
    // View Models
    // ****************************************

    val playableItemVM: TrackPlayableItemVM by ViewModelDelegate(this, TrackPlayableItemVM::class)

    val advertVM: MPUAdvertVM by ViewModelDelegate(this, MPUAdvertVM::class)

    // ****************************************
    // Functions
    // ****************************************

    fun bind(
        theme: Startup.LayoutType,
        track: TrackType,
        playableItem: Service,
        advert: Startup.Advert? = null,
        adId: Int
    ) {

        val nowPlayingOverlayOpacity = this.style.nowPlayingOverlayOpacity
        // Opacity is a fraction scaled to 0–255: 0.5 gives 127.5, which roundToInt turns into 128;
        // a missing opacity gives alpha 0.
        val alpha = nowPlayingOverlayOpacity?.let { (it * 255).roundToInt() } ?: 0
        // The session color keeps its red, green and blue channels and takes the computed alpha;
        // with no session color, nowPlayingColor is null.
        this.nowPlayingColor = AppSession.getNowPlayingOverlayColor()?.let {
            val color = parseColor(it)
            Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
        }

        this.type = theme
        this.trackType = track

        this.featureName = AppSession.featureTitle(Startup.FeatureType.TRACK)
        this.featureId = AppSession.getFeatureId(Startup.FeatureType.TRACK)

        TracksFeedRepo.startObservingCurrentNowPlaying(this.nowPlayingObserver)

        // True when AppSession has at least one FAVOURITES feature, whatever the bound track is;
        // whether this track is a favourite is held in trackStatus.
        this.isFavourite =
            AppSession.getFeatures(Startup.FeatureType.FAVOURITES)
                .firstOrNull() != null

        this.playableItemVM.bind(
            playableItem, listOf(playableItem),
            PlaybackManager
        )

        // Sets the initial state at once, because refreshTrackStatus only runs when the favourites
        // observer is called.
        this.trackStatus.value = FavouriteTracksRepo.isFavourite(track)

        FavouriteTracksRepo.observeFavourites(this.trackListObserver)

        // Without an advert, the advert view model is left unbound.
        advert?.also { this.advertVM.bind(advert, adId) }

    }

    fun onMoreClick() {
        this.trackType?.also {
            view?.onNavigate(NavigationEvent.MORE, it)
        }
    }

    fun onPlayClick() {
        // If the station service is playing or buffering when a track preview is tapped, the repo
        // is told before togglePlayback runs; when playback is paused or stopped, or another
        // service is current, only togglePlayback is called.
        when (PlaybackManager.playbackState) {
            PlaybackStatus.BUFFERING, PlaybackStatus.PLAYING -> {
                if (PlaybackManager.currentService == AppSession.getStationService()) {
                    TracksFeedRepo.trackPreviewDidStartWhileStationWasPlaying()
                }
            }
            else -> {}
        }
        this.playableItemVM.togglePlayback()
    }

    fun onToggleClick() {
        // Needs both a current activity and a bound track; if either is missing, the tap is
        // ignored.
        AppLifecycleManager.currentActivity()?.also { activity ->
            this.trackType?.also {
                FavouriteTracksRepo.toggleFavourite(activity, it)
            }
        }
    }

    public override fun onCleared() {
        super.onCleared()
        TracksFeedRepo.stopObservingCurrentNowPlaying(this.nowPlayingObserver)
        FavouriteTracksRepo.removeFavouritesObserver(this.trackListObserver)
    }

    // ****************************************
    // Public Variables
    // ****************************************

    val trackStatus = MutableLiveData<Boolean>(false)

    // ****************************************
    // Private Functions
    // ****************************************

    private fun updateNowPlaying(nowPlaying: NowPlaying?) {
        // postValue delivers the value to observers later on the main thread. A row matches only
        // when both the title and the artist equal those of the now-playing track, and a null
        // NowPlaying gives false.
        this.nowPlayingState.postValue(nowPlaying != null
                && this.trackType?.title == nowPlaying.trackTitle
                && this.trackType?.artist == nowPlaying.trackArtist)
    }

    private fun refreshTrackStatus(trackList: List<FavouriteTrack>) {
        // Membership is re-queried from FavouriteTracksRepo for this row's track. Before bind
        // nothing changes.
        this.trackType?.also {
            this.trackStatus.value = FavouriteTracksRepo.isFavourite(it)
        }
    }

}
