/*
 * Backs a web link hero slide. setSlide stores the slide, applies the current hero state at once
 * and then follows later state changes through HeroStateManager. Each known state republishes the
 * slide url and, when a current station exists, builds a tracking id for the weblink theme. Links
 * open through a caller-supplied LinkCallback, and onCleared unregisters the state observer.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.hero.weblink1

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import session.AppSession
import com.renvolia.templateapp.core.startup.Startup.HeroType
import com.renvolia.templateapp.core.startup.Startup.Station.Feature.HeroSlide
import theme.NowPlayingThemeRequest
import hero.HeroStateManager
import hero.HeroStateManager.HeroState.STATE_UNKNOWN
import base.BaseViewModel
import base.BaseViewModel.BaseView
import listeners.LinkCallback
import ui.NavigationEvent

class WebLink1VM : BaseViewModel<WebLink1VM.WebLink1Navigator>() {

    interface WebLink1Navigator: BaseView<WebLink1VM> {

        fun onAction(event: NavigationEvent)

    }

    private var slide: HeroSlide? = null

    private val urlLiveData: MutableLiveData<String> = MutableLiveData()

    var trackingId: Int? = null
        private set

    private var heroState: HeroStateManager.HeroState = HeroStateManager.HeroState.STATE_UNKNOWN
    private val stateObserver = Observer<HeroStateManager.HeroState> { this.onHeroStateChanged(it) }

    fun setSlide(slide: HeroSlide) {
        this.slide = slide
        // Applies the current state directly instead of waiting for the observer to deliver a
        // change.
        applyHeroState(HeroStateManager.currentState())
        HeroStateManager.addObserver(stateObserver)
    }

    fun getSlide(): HeroSlide? {
        return slide
    }

    fun openLink(callback: LinkCallback) {
        // Nothing opens when no slide is set or the slide has no linkUrl; the title passed along
        // may be null.
        slide?.linkUrl?.let {
            callback.open(it, slide?.title)
        }
    }

    fun onMoreInfoClicked() {
        view?.onAction(NavigationEvent.MORE_INFO)
    }

    override fun onCleared() {
        super.onCleared()
        HeroStateManager.removeObserver(stateObserver)
    }

    private fun applyHeroState(state: HeroStateManager.HeroState) {
        // STATE_UNKNOWN leaves the url and trackingId as they were.
        if (state == STATE_UNKNOWN) return
        urlLiveData.value = slide?.url
        AppSession.currentStation()?.stationId?.let { stationId ->
            trackingId = NowPlayingThemeRequest(
                stationId = stationId,
                theme = HeroType.WEBLINK_THEME_1
            ).build()
        }
    }

    private fun onHeroStateChanged(state: HeroStateManager.HeroState) {
        heroState = state
        applyHeroState(state)
    }

}
