/*
 * Drives a home hero card that shows what the shared player is playing: an on-demand item, a
 * scheduled episode, or the hero slide's image when neither is playing. bind stores the slide,
 * paints the current state and then registers two player listeners, which onCleared removes again.
 * A service change reruns updateState after reading the player's progress, while playback events
 * update progress only for on-demand items. The LiveData fields are read by the view and by
 * getCardState. player must be assigned before bind, since updateState and the listener
 * registration both read it.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.hero.podcasts1

import androidx.lifecycle.MutableLiveData
import session.AppSession
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import base.BaseViewModel
import hero.BaseHeroViewModel
import hero.HeroCardState
import theme.PrimaryColor
import player.Player
import player.PlaybackEventListener
import player.PlayerListener
import player.PlaybackEvent
import player.ServiceType
import player.PlayerEvent
import player.Service
import ui.NavigationEvent

class Podcasts1VM : BaseHeroViewModel<Podcasts1VM.PodcastsActionListener>() {

    interface PodcastsActionListener : BaseViewModel.BaseView<Podcasts1VM> {
        fun onAction(action: NavigationEvent)
    }

    /**
     * The service seen on the last updateState, compared by equality so titles and images are only
     * rewritten when the playing item changes; when nothing matching plays it takes that value, so
     * a later item is repainted.
     */
    private var previousService: Service? = null

    /*
     * Starter
     */

    private var heroSlide: Startup.Station.Feature.HeroSlide? = null
    fun bind(slide: Startup.Station.Feature.HeroSlide) {
        heroSlide = slide
        // Paints the current state before listening, so the card is filled even if no service
        // change ever arrives.
        updateState()
        player.addListener(serviceListener)
        player.addListener(playerListener)
    }

    override fun onCleared() {
        super.onCleared()
        player.removeListener(serviceListener)
        player.removeListener(playerListener)
    }

    /*
     * Init
     */

    lateinit var strings: Languages.Language.Strings
    lateinit var style: Styles.Style
    lateinit var primaryColor: PrimaryColor
    lateinit var player: Player

    /*
     * Info
     */

    val title = MutableLiveData<String>()
    val imageUrl = MutableLiveData<String>()
    val thumbnailUrl = MutableLiveData<String>()

    val playing = MutableLiveData<Boolean>()
    val controlsVisible = MutableLiveData<Boolean>()

    val progress = MutableLiveData<Int>()

    private val playerListener = object : PlaybackEventListener {
        override fun playerEventReceived(evt: PlaybackEvent) {
            // Only progress events from on-demand IP playback count; a missing extras bundle or
            // missing key gives 0.
            if (evt.serviceType == ServiceType.IP_OD && evt.eventType == PlaybackEvent.EventType.PROGRESS) {
                progress.value = evt.extras?.getInt("progress", 0)
                    ?: 0
            }
        }
    }

    private val serviceListener = object : PlayerListener {
        override fun onServiceChanged(service: Service?) {
            // Progress is read from the player first, because playback events only update it for
            // on-demand items and a new service would otherwise keep the old value.
            progress.value = player.progress
            updateState()
        }

        // Other player events are ignored; this state is driven only by service changes and
        // progress events.
        override fun onPlayerEvent(event: PlayerEvent?) {}
    }

    private fun updateState() {
        val currentService = player.currentService
        when {
            // The type of the current service picks the branch: on-demand items and episodes show
            // controls, and anything else, including null, falls back to the hero slide.
            currentService is ODItem -> {
                playing.value = true
                controlsVisible.value = true
                // Texts and images are only refreshed when the service changed
                if (currentService != previousService) {
                    title.value = currentService.title
                    imageUrl.value = currentService.imageUrl
                    thumbnailUrl.value = currentService.feed.thumbnailImageUrl
                }
            }
            currentService is Episode -> {
                playing.value = true
                controlsVisible.value = true
                if (currentService != previousService) {
                    title.value = currentService.title
                    // Square artwork is preferred and widescreen is used only when it is null; the
                    // thumbnail field carries the schedule feature's title here, not an image URL.
                    imageUrl.value = currentService.squareImage ?: currentService.widescreenImage
                    thumbnailUrl.value =
                        AppSession.featureTitle(Startup.FeatureType.SCHEDULE)
                }
            }
            else -> {
                playing.value = false
                controlsVisible.value = false
                // Nothing matching plays: the title is blanked, the hero slide's URL becomes the
                // image and the thumbnail is cleared.
                title.value = ""
                imageUrl.value = heroSlide?.url
                thumbnailUrl.value = null
            }
        }
        // Recorded after every branch, so the next call's change check compares against this
        // call's service.
        previousService = currentService
    }

    /** The playing item's title, image and progress; no title while nothing plays */
    override fun getCardState() = HeroCardState(imageUrl.value, null, progress.value, title.value.orEmpty(), "")

    /*
     * Actions
     */

    fun onMoreInfoClicked() {
        // Forwarded to the attached view; nothing happens when no view is attached.
        view?.onAction(NavigationEvent.MORE_INFO)
    }

    fun onMoreClicked() {
        view?.onAction(NavigationEvent.MORE)
    }
}
