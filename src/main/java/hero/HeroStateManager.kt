package hero

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.tracks.NowPlaying
import com.renvolia.templateapp.core.tracks.TracksFeedRepo
import playback.PlaybackManager
import player.PlayerEvent
import player.PlayerListener
import player.Service
import player.ServiceType
import session.AppSession
import status.PlaybackStatus

/**
 * The state of the home hero, from the player, the show on air and the now-playing track:
 * ONE the station is stopped with a show on air, TWO it plays a show, THREE it is stopped with a
 * track playing on air, FIVE it plays a track, FOUR an on-demand item or episode is loaded but
 * stopped, SIX one plays.
 */
object HeroStateManager : PlayerListener {

    enum class HeroState { STATE_UNKNOWN, STATE_ONE, STATE_TWO, STATE_THREE, STATE_FOUR, STATE_FIVE, STATE_SIX }

    private val state = MutableLiveData(HeroState.STATE_UNKNOWN)
    private var featureType = Startup.FeatureType.HOME
    private val showObserver = Observer<Episode?> { update() }
    private val trackObserver = Observer<NowPlaying?> { update() }

    fun setFeatureType(type: Startup.FeatureType) {
        featureType = type
    }

    /** The hero slides of the feature the hero shows */
    fun slides(): List<Startup.Station.Feature.HeroSlide>? = AppSession.getFeatures(featureType).firstOrNull()?.heroSlides

    fun currentState(): HeroState {
        update()
        return state.value ?: HeroState.STATE_UNKNOWN
    }

    /** Follows the player, the show on air and the now-playing track while observed. */
    fun addObserver(observer: Observer<HeroState>) {
        if (!state.hasObservers()) {
            PlaybackManager.addListener(this)
            ScheduleFeedRepo.startObservingCurrentEpisode(showObserver)
            TracksFeedRepo.startObservingCurrentNowPlaying(trackObserver)
        }
        state.observeForever(observer)
        update()
    }

    fun removeObserver(observer: Observer<HeroState>) {
        state.removeObserver(observer)
        if (!state.hasObservers()) {
            PlaybackManager.removeListener(this)
            ScheduleFeedRepo.stopObservingCurrentEpisode(showObserver)
            TracksFeedRepo.stopObservingCurrentNowPlaying(trackObserver)
        }
    }

    private fun update() {
        if (AppSession.startup.value == null) return
        val service = PlaybackManager.currentService
        val playing = PlaybackManager.playbackState != PlaybackStatus.STOPPED
        val next = when {
            service != null && service.serviceType == ServiceType.IP_OD -> if (playing) HeroState.STATE_SIX else HeroState.STATE_FOUR
            TracksFeedRepo.currentNowPlaying != null -> if (playing) HeroState.STATE_FIVE else HeroState.STATE_THREE
            else -> if (playing) HeroState.STATE_TWO else HeroState.STATE_ONE
        }
        state.value = next
    }

    override fun onServiceChanged(service: Service?) = update()

    override fun onPlayerEvent(event: PlayerEvent?) = update()

    /** The station's own content: a show or a track on air */
    fun isNowPlaying(state: HeroState) = state in listOf(HeroState.STATE_ONE, HeroState.STATE_TWO, HeroState.STATE_THREE, HeroState.STATE_FIVE)

    /** A show is on air and the hero shows it */
    fun isOnAir(state: HeroState) = state == HeroState.STATE_ONE || state == HeroState.STATE_TWO

    fun isShow(state: HeroState) = isOnAir(state)

    fun isTrackState(state: HeroState) = state == HeroState.STATE_THREE || state == HeroState.STATE_FIVE

    /** The station's stream plays */
    fun isLive(state: HeroState) = state == HeroState.STATE_TWO || state == HeroState.STATE_FIVE

    /** An on-demand item or episode is loaded */
    fun isService(state: HeroState) = state == HeroState.STATE_FOUR || state == HeroState.STATE_SIX

    /** Something plays */
    fun isPlayable(state: HeroState) = isLive(state) || state == HeroState.STATE_SIX

    fun isLikeAvailable(state: HeroState) = isTrackState(state)

    fun isInfoAvailable(state: HeroState) = isShow(state)

    fun isMoreInfoAvailable(state: HeroState) = isService(state)
}
