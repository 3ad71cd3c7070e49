/*
 * Drives a home hero card for the station's now-playing track, with an optional favourite toggle.
 * bind stores the slide, checks whether the favourites feature is configured, and observes the
 * favourites list only in that case. It then paints the current track and observes track changes,
 * and onCleared removes both observers. updateNowPlaying writes every display field and keeps the
 * track in trackType, which the favourites observer and toggleFavourite read to check or change
 * its favourite flag. getCardState turns the fields into a card.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.hero.tracks1

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import session.AppSession
import favourites.FavouriteTrack
import favourites.FavouriteTracksRepo
import com.renvolia.framework.lifecycle.AppLifecycleManager
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.core.tracks.NowPlaying
import com.renvolia.templateapp.core.tracks.TrackType
import com.renvolia.templateapp.core.tracks.TracksFeedRepo
import base.BaseViewModel
import hero.BaseHeroViewModel
import theme.NowPlayingThemeRequest
import theme.HeroIconColor
import theme.PrimaryColor
import hero.HeroCardState
import ui.NavigationEvent

class Tracks1VM : BaseHeroViewModel<Tracks1VM.TracksActionListener>() {

    interface TracksActionListener : BaseViewModel.BaseView<Tracks1VM> {
        fun onAction(action: NavigationEvent)
    }

    /*
     * Initialisers
     */

    lateinit var strings: Languages.Language.Strings
    lateinit var style: Styles.Style

    lateinit var primaryColor: PrimaryColor
    lateinit var heroIconColor: HeroIconColor

    private var heroSlide: Startup.Station.Feature.HeroSlide? = null
    private var hasFavourites = false

    fun bind(slide: Startup.Station.Feature.HeroSlide) {
        heroSlide = slide

        // Favourites are offered only when at least one FAVOURITES feature exists, and
        // favouritesAvailable mirrors that for the view.
        hasFavourites = !AppSession.getFeatures(Startup.FeatureType.FAVOURITES).isEmpty()
        favouritesAvailable.value = hasFavourites

        // Without the feature the list is never observed, so favourite changes only through
        // updateNowPlaying.
        if (hasFavourites) FavouriteTracksRepo.observeFavourites(favouritesObserver)

        TracksFeedRepo.apply {
            // The current track is applied directly, so the card is filled even before any
            // observer callback.
            updateNowPlaying(currentNowPlaying)
            startObservingCurrentNowPlaying(nowPlayingObserver)
        }
    }

    override fun onCleared() {
        super.onCleared()

        FavouriteTracksRepo.removeFavouritesObserver(favouritesObserver)
        TracksFeedRepo.stopObservingCurrentNowPlaying(nowPlayingObserver)
    }

    /*
     * Track
     */

    val title = MutableLiveData<String>()
    val artist = MutableLiveData<String>()
    val imageUrl = MutableLiveData<String>()
    val label = MutableLiveData<String>()
    val progress = MutableLiveData<Int>()

    val isPlaying = MutableLiveData<Boolean>()
    val visible = MutableLiveData<Boolean>()

    private val nowPlayingObserver = Observer<NowPlaying?> { updateNowPlaying(it) }

    /**
     * The last value passed to updateNowPlaying. It is null when nothing plays, and then
     * toggleFavourite and the favourites observer do nothing.
     */
    private var trackType: TrackType? = null

    private fun updateNowPlaying(nowPlaying: NowPlaying?) {
        // The favourite flag is only recomputed for a real track; on null it keeps its last value.
        nowPlaying?.let { favourite.value = FavouriteTracksRepo.isFavourite(it) }
        trackType = nowPlaying

        val stationId = AppSession.currentStation()?.stationId

        if (nowPlaying != null) {

            isPlaying.value = true

            title.value = nowPlaying.trackTitle
            artist.value = nowPlaying.trackArtist
            imageUrl.value = nowPlaying.trackImageUrl

            // While a track plays, the TRACK feature type keys both the progress value and the
            // label; the idle branch keys them by hero type instead.
            val feature = Startup.FeatureType.TRACK

            progress.value = AppSession.featureColor(feature)
            label.value = AppSession.featureTitle(feature)

            visible.value = true

        } else {

            isPlaying.value = false

            imageUrl.value = heroSlide?.url

            title.value = ""
            artist.value = ""

            val feature = Startup.HeroType.TRACKS_THEME_1

            label.value = AppSession.heroLabel(feature)

            // With no current station, progress is null; otherwise it is the value built from a
            // NowPlayingThemeRequest for that station and TRACKS_THEME_1.
            progress.value = stationId?.let {
                NowPlayingThemeRequest(stationId, feature).build()
            }

            visible.value = false
        }
    }

    /**
     * The artist becomes the subtitle and a missing title or artist becomes an empty string, while
     * image, label and progress pass through as they are, possibly null.
     */
    override fun getCardState(): HeroCardState {
        return HeroCardState(
            imageUrl = imageUrl.value,
            label = label.value,
            progress = progress.value,
            title = title.value ?: "",
            subtitle = artist.value ?: ""
        )
    }

    /*
     * Favourite
     */

    val favouritesAvailable = MutableLiveData<Boolean>()
    val favourite = MutableLiveData<Boolean>()

    /**
     * Any change to the stored favourites rechecks the current track, so marking it elsewhere
     * updates this card.
     */
    private val favouritesObserver = Observer<List<FavouriteTrack>> {
        trackType?.let { favourite.value = FavouriteTracksRepo.isFavourite(it) }
    }

    fun toggleFavourite() {
        // Does nothing when AppLifecycleManager has no current activity or no track is stored; the
        // repo reports the outcome through the callback.
        AppLifecycleManager.currentActivity()?.let { activity ->
            trackType?.let { trackType ->
                FavouriteTracksRepo.toggleFavourite(activity, trackType) { success ->
                    // if it fails update to what it was pre click
                    if (!success) favourite.value = favourite.value?.not()
                }
            }
        }
    }

    /*
     * Actions
     */

    fun onMoreClicked() {
        // Forwarded to the attached view; nothing happens when no view is attached.
        view?.onAction(NavigationEvent.MORE)
    }
}
