/*
 * Decides which hero actions to show and tracks whether the now-playing track is a favourite.
 * onSlideSelected checks for a FAVOURITES feature and, if one exists, starts observing favourites.
 * updateActions then builds the visible and overflow action lists from AppSession contact details
 * and the hero state. LIKE is handled here by toggling the current track's favourite status, and
 * every other action is passed to the view. The favourites observer is removed when the view is
 * destroyed.
 */
package com.renvolia.templateapp.viewmodel.view

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import session.AppSession
import favourites.FavouriteTracksRepo
import favourites.FavouriteTrack
import com.renvolia.framework.lifecycle.AppLifecycleManager
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.startup.Startup.FeatureType.FAVOURITES
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.core.tracks.TrackType
import com.renvolia.templateapp.core.tracks.TracksFeedRepo
import hero.HeroStateManager
import theme.HeroIconColor
import theme.PrimaryColor
import base.BaseViewModel
import ui.HeroActionHandler
import ui.HeroActionsState
import ui.NavigationEvent
import ui.NavigationEvent.CALL_US
import ui.NavigationEvent.EMAIL_US
import ui.NavigationEvent.LIKE
import ui.NavigationEvent.MORE
import ui.NavigationEvent.MORE_INFO
import ui.NavigationEvent.RECORD_MESSAGE
import ui.NavigationEvent.SHARE
import ui.NavigationEvent.TEXT_US
import ui.NavigationEvent.WHATS_APP

/**
 * Home layout hero navigation actions ViewModel
 */

class HomeHeroOptionsVM : BaseViewModel<HomeHeroOptionsVM.HomeHeroOptionsListener>(),
    HeroActionHandler {

    // view layer
    interface HomeHeroOptionsListener : BaseView<HomeHeroOptionsVM> {
        fun onAction(type: NavigationEvent)
    }

    // properties
    lateinit var style: Styles.Style
    lateinit var heroIcons: PrimaryColor
    lateinit var heroIconColor: HeroIconColor
    val actions = MutableLiveData<HeroActionsState>()
    val likedState = MutableLiveData<Boolean?>()
    /**
     * Set only by onSlideSelected, so LIKE is never offered until a slide has been selected.
     */
    private var hasFavourites: Boolean = false
    /**
     * Captured by updateActions and read by the favourites observer and by the LIKE toggle.
     */
    private var currentTrack: TrackType? = null

    fun onSlideSelected(slide: Startup.Station.Feature.HeroSlide) {
        hasFavourites = AppSession.getFeatures(FAVOURITES).isNotEmpty()
        // Runs on every slide selection and observes only when a FAVOURITES feature exists.
        if (hasFavourites) FavouriteTracksRepo.observeFavourites(tracksObserver)
    }

    fun updateActions(heroState: HeroStateManager.HeroState) {
        val emailAvailable = !AppSession.email().isNullOrEmpty()
        val callAvailable = !AppSession.phone().isNullOrEmpty()
        val textAvailable = !AppSession.sms().isNullOrEmpty()
        val recordAvailable = AppSession.recordMessageLinks()?.isNotEmpty() == true
        val likeEnabled = HeroStateManager.isLikeAvailable(heroState)
        val infoAvailable = HeroStateManager.isInfoAvailable(heroState)
        val moreInfoAvailable = HeroStateManager.isMoreInfoAvailable(heroState)
        val likeAvailable = hasFavourites && likeEnabled
        val whatsAppAvailable = !AppSession.whatsApp().isNullOrEmpty()
        // With nothing playing, currentTrack becomes null and likedState keeps its previous value.
        currentTrack = TracksFeedRepo.currentNowPlaying?.also {
            likedState.value = FavouriteTracksRepo.isFavourite(it)
        }
        val actions = ArrayList<NavigationEvent>()
        val overflowActions = ArrayList<NavigationEvent>()
        actions.add(SHARE)
        if (likeAvailable) actions.add(LIKE)
        if (recordAvailable) actions.add(RECORD_MESSAGE)
        if (callAvailable) actions.add(CALL_US)
        if (emailAvailable) actions.add(EMAIL_US)
        if (textAvailable) actions.add(TEXT_US)
        if (whatsAppAvailable) actions.add(WHATS_APP)
        // Once there are more than three actions, MORE is appended and everything from index 3 on,
        // MORE included, is copied to the overflow list; the main list keeps all entries. For
        // example, SHARE, LIKE, CALL_US and EMAIL_US make 4; adding MORE makes 5, and the overflow
        // holds EMAIL_US and MORE.
        if (actions.size > 3) {
            actions.add(MORE)
            overflowActions.addAll(actions.subList(3, actions.size))
        }
        // MORE_INFO is added after the overflow split, so it never lands in the overflow list.
        if (infoAvailable || moreInfoAvailable) actions.add(MORE_INFO)
        this.actions.value = HeroActionsState(actions, overflowActions)
    }

    // track observer
    private val tracksObserver = Observer<List<FavouriteTrack>> { trackItems ->
        onTracksChanged(trackItems)
    }

    /**
     * The emitted list is ignored, and the repository is asked again about the stored current
     * track.
     */
    private fun onTracksChanged(trackItems: List<FavouriteTrack>) {
        if (this.currentTrack != null) {
            this.likedState.value = FavouriteTracksRepo.isFavourite(this.currentTrack!!)
        }
    }

    override fun onAction(type: NavigationEvent) {
        when (type) {
            LIKE -> {
                val trackLiked: (Boolean) -> Unit = { liked ->
                    // if we failed to like track reset the icon value
                    if (!liked) likedState.value = likedState.value?.not()
                }
                // The tap does anything only when there is both a current activity and a current
                // track.
                AppLifecycleManager.currentActivity()?.apply {
                    currentTrack?.also {
                        FavouriteTracksRepo.toggleFavourite(
                            this,
                            it,
                            trackLiked
                        )
                    }
                }
            }
            else -> view?.onAction(type)
        }
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        FavouriteTracksRepo.removeFavouritesObserver(tracksObserver)
    }

}
