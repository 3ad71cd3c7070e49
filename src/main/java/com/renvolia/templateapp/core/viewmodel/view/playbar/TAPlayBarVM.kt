/*
 * Keeps the play bar's LiveData in step with the player, the current now-playing track and the
 * favourites list. start registers this object as a player listener and adds both observers, then
 * reads the player's current service and state once, so the bar is right before any event arrives.
 * release undoes those three registrations and should follow start. The liked flag is recomputed
 * whenever either the track or the favourites change, so it always matches the track shown now.
 */
package com.renvolia.templateapp.core.viewmodel.view.playbar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import base.BaseViewModel
import com.renvolia.templateapp.viewmodel.view.LiveIndicatorVM
import com.renvolia.framework.lifecycle.AppLifecycleManager
import com.renvolia.templateapp.core.tracks.NowPlaying
import com.renvolia.templateapp.core.tracks.TracksFeedRepo
import common.ViewModelDelegate
import favourites.FavouriteTrack
import favourites.FavouriteTracksRepo
import player.Player
import player.PlayerEvent
import player.PlayerListener
import player.Service
import session.AppSession
import status.PlaybackStatus

/** The play bar: what plays, and a button that plays the station's live stream or stops. */
class TAPlayBarVM : BaseViewModel<Any>(), PlayerListener {

    /**
     * Must be set before start, which reads it straight away; reading a lateinit property before
     * it is set throws.
     */
    lateinit var player: Player

    val liveIndicatorVM by ViewModelDelegate(this, LiveIndicatorVM::class)
    val title = MutableLiveData<String?>()
    val playing = MutableLiveData(false)

    /** The track the station plays now, and whether the user likes it */
    val track = MutableLiveData<NowPlaying?>()
    val liked = MutableLiveData(false)

    private val nowPlayingObserver = Observer<NowPlaying?> {
        track.value = it
        showLiked()
    }

    /** A like given or taken back elsewhere (a hero card, My tracks) shows here too */
    private val favouritesObserver = Observer<List<FavouriteTrack>> { showLiked() }

    private fun showLiked() {
        // Gives false when there is no track, so liked never stays true after the track has gone.
        liked.value = track.value?.let(FavouriteTracksRepo::isFavourite) == true
    }

    fun start() {
        player.addListener(this)
        TracksFeedRepo.startObservingCurrentNowPlaying(nowPlayingObserver)
        FavouriteTracksRepo.observeFavourites(favouritesObserver)
        liveIndicatorVM.startListening()
        onServiceChanged(player.currentService)
        // Any state other than STOPPED counts as playing, so the button offers to stop.
        playing.value = player.playbackState != PlaybackStatus.STOPPED
    }

    fun onLikeClicked() {
        // With no track there is nothing to like, so the click does nothing; with no current
        // activity the toggle is also skipped.
        val track = track.value ?: return
        AppLifecycleManager.currentActivity()?.let { FavouriteTracksRepo.toggleFavourite(it, track) }
    }

    fun onPlayClicked() {
        // Plays the current station when not playing; if the session has no station, nothing
        // happens.
        if (playing.value == true) player.stop() else AppSession.currentStation()?.play()
    }

    override fun onServiceChanged(service: Service?) {
        // Falls back to the session's title when there is no service or its title is null.
        title.value = service?.title ?: AppSession.title
    }

    override fun onPlayerEvent(event: PlayerEvent?) {
        // A null event counts as stopped.
        playing.value = event != null && event.status != PlaybackStatus.STOPPED
    }

    override fun release() {
        player.removeListener(this)
        TracksFeedRepo.stopObservingCurrentNowPlaying(nowPlayingObserver)
        FavouriteTracksRepo.removeFavouritesObserver(favouritesObserver)
    }
}
