/*
 * Backs the home hero card: it passes card interactions on to the attached view, keeps a
 * plain-text description and an options flag in LiveData, and builds the options menu entries.
 * setHomeFeature sets the feature type, loads the slides and registers two observers, and both
 * observers end up in updateDescription. updateDescription reads the lateinit player, so player
 * must be assigned before either observer fires. release unregisters both observers and clears the
 * slides, while onViewDestroyed disposes whatever Disposer the card handed over.
 */
package com.renvolia.templateapp.viewmodel.view

import android.os.Build
import android.text.Html
import android.text.Spanned

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import base.BaseViewModel
import base.ItemsData

import com.renvolia.templateapp.core.languages.LanguagesFeedRepo
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles

import disposal.Disposer

import downloads.DownloadRequest

import hero.HeroStateManager
import hero.HeroStateManager.HeroState

import icons.MenuIcons

import hero.HeroCardState
import hero.ItemAction

import playback.PlaybackManager

import player.NowPlayingEvent
import player.Player

import session.AppSession

import intents.ShareData

import navigation.ShareUtils

import stations.StationManager

import status.PlaybackStatus

import ui.HeroCardListener
import ui.NavigationEvent

class HomeHeroVM : BaseViewModel<HomeHeroVM.ViewCallbacks>() {
    lateinit var style: Styles.Style
    lateinit var player: Player
    var disposer: Disposer? = null
    /**
     * Holds the last state delivered by heroStateObserver, so a player update can recompute the
     * description without a new hero state. It stays STATE_UNKNOWN until the first delivery.
     */
    private var heroState: HeroState = HeroState.STATE_UNKNOWN
    val description = MutableLiveData<String?>()
    val showOptions = MutableLiveData<Boolean>()
    /**
     * setHomeFeature assigns a new instance instead of updating this one, so anything holding the
     * previous ItemsData does not see the new slides.
     */
    var heroSlides: ItemsData<List<Startup.Station.Feature.HeroSlide>?>? =
        ItemsData()

    /**
     * Implemented by the attached view; this class reaches every method only through view?. calls.
     */
    interface ViewCallbacks : BaseViewModel.BaseView<HomeHeroVM> {
        fun recordMessage()
        fun sendEmail()
        fun callStudio()
        fun openWhatsApp()
        fun openSms()
        fun showOptionsMenu(metadata: HeroCardState, options: List<ItemAction>)
        fun handleEvent(
            code: Int,
            subcode: Int
        )

        fun play(
            idMsg: String?,
            volumePoint: String?,
            id: String?,
            premium: Boolean
        )

        fun playODItem(odItem: ODItem)
        fun share(shareData: ShareData)
        fun download(downloadRequest: DownloadRequest)
        fun openLink(
            link: String,
            station: String?
        )
    }

    /**
     * Every callback goes through view?., so interactions that arrive while no view is
     * attached are dropped.
     */
    val playerCallbacks = HeroCallbacks()

    inner class HeroCallbacks : HeroCardListener {
        override fun onODItemClicked(odItem: ODItem) {
            view?.playODItem(odItem)
        }

        override fun onEvent(
            code: Int,
            subcode: Int
        ) {
            view?.handleEvent(
                code,
                subcode
            )
        }

        override fun onDownloadRequested(downloadRequest: DownloadRequest) {
            view?.download(downloadRequest)
        }

        override fun onPlayRequested(
            idMsg: String?,
            volumePoint: String?,
            id: String?,
            premium: Boolean
        ) {
            view?.play(
                idMsg,
                volumePoint,
                id,
                premium
            )
        }

        override fun onEmailClicked() {
            view?.sendEmail()
        }

        override fun onCallClicked() {
            view?.callStudio()
        }

        override fun onWhatsAppClicked() {
            view?.openWhatsApp()
        }

        override fun onSmsClicked() {
            view?.openSms()
        }

        override fun onLinkClicked(
            link: String,
            station: String?
        ) {
            view?.openLink(
                link,
                station
            )
        }

        // The menu is built from HeroStateManager.currentState() rather than the cached heroState
        // field.
        override fun onOptionsClicked(metadata: HeroCardState) {
            view?.showOptionsMenu(
                metadata,
                buildOptions(HeroStateManager.currentState())
            )
        }

        // Stored so that onViewDestroyed can dispose it; a later call overwrites the stored
        // disposer.
        override fun onDisposerCreated(disposer: Disposer) {
            this@HomeHeroVM.disposer = disposer
        }

        override fun onShareClicked() {
            // The share data arrives through the callback, and a null result shares nothing.
            ShareUtils.createShareData(LanguagesFeedRepo.strings) {
                it?.let { view?.share(it) }
            }
        }

        override fun onRecordMessageClicked() {
            view?.recordMessage()
        }
    }

    /**
     * Listens to the hero state
     */
    private val heroStateObserver = Observer<HeroState> {
        // The state is cached before the update so that later player events reuse it.
        heroState = it
        updateDescription(it)
    }

    /**
     * Listens for player/meta data changes
     */
    private val playerObserver = Observer<NowPlayingEvent> {
        // The event itself is ignored; only the last cached hero state drives the recompute.
        updateDescription(heroState)
    }

    /**
     * Updates the description when the hero state or the player changes
     */
    private fun updateDescription(it: HeroState) {

        // Example: in a show state that is on air with a current show, the result is
        // episodeDescription; in a show state that is not on air, the result is null even while a
        // track plays; in any other state, the result is the current service's description.
        val isShow = HeroStateManager.isShow(it)
        val isOnAir = HeroStateManager.isOnAir(it)
        val showInfo = ScheduleFeedRepo.currentShow
        // takeIf drops the service unless PlaybackStatus reports playback as active, so an
        // inactive service gives no description.
        val track = player.currentService?.takeIf { PlaybackStatus.isActive(PlaybackManager) }
        val description =
            if (isShow) {
                if (isOnAir && showInfo != null) showInfo.episodeDescription else null
            } else
                track?.description

        // This is computed from the raw text before the HTML is stripped, so a description made
        // only of tags still shows options even though the visible text is empty.
        showOptions.value = !description.isNullOrEmpty()

        // The HTML is parsed and then flattened by toString, so "<b>News</b> at 6" becomes "News
        // at 6". From API N the legacy mode flag is used; below it, the deprecated one-argument
        // overload is used.
        val desHtml: Spanned?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            desHtml = description?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) }
        } else {
            @Suppress("DEPRECATION")
            desHtml = description?.let { Html.fromHtml(it) }
        }

        // This becomes null when no description applies.
        this.description.value = desHtml?.toString()
    }

    /**
     * Share always comes first. The contact entries follow in a fixed order (call, WhatsApp, SMS,
     * email, record message), and each one needs a non-empty session value and either a show or a
     * service state. The default-station entry comes last. A missing label becomes an empty
     * string. Example: in a service state where only the phone and email are set, the result is
     * share, call, email; in a state that is neither a show nor a service, only share and possibly
     * the default-station entry remain.
     */
    fun buildOptions(heroState: HeroState): MutableList<ItemAction> {
        val options = mutableListOf<ItemAction>()

        val showEvent = HeroStateManager.isShow(heroState)
        val isService = HeroStateManager.isService(heroState)

        // An empty string counts the same as a missing value.
        val hasEmail = !AppSession.email().isNullOrEmpty()
        val hasPhone = !AppSession.phone().isNullOrEmpty()
        val hasSms = !AppSession.sms().isNullOrEmpty()
        val hasRecord = !AppSession.recordMessageLinks().isNullOrEmpty()
        val hasWhatsApp = !AppSession.whatsApp().isNullOrEmpty()

        val canSetDefault = AppSession.canSetDefaultStation()

        val strings = LanguagesFeedRepo.strings

        // always available
        options.add(ItemAction(MenuIcons.share, strings.options_menu_share ?: "", NavigationEvent.SHARE) {
            // The strings are re-read at click time instead of using the strings captured when the
            // menu was built.
            ShareUtils.createShareData(LanguagesFeedRepo.strings) { it?.let { view?.share(it) } }
        })

        if (hasPhone && (showEvent || isService)) {
            options.add(
                ItemAction(
                    MenuIcons.call,
                    strings.options_menu_call_studio ?: "",
                    NavigationEvent.CALL_US
                ) { view?.callStudio() }
            )
        }

        if (hasWhatsApp && (showEvent || isService))
            options.add(
                ItemAction(
                    MenuIcons.whatsApp,
                    strings.options_menu_whatsapp ?: "",
                    NavigationEvent.WHATS_APP
                ) { view?.openWhatsApp() }
            )

        if (hasSms && (showEvent || isService))
            options.add(
                ItemAction(MenuIcons.sms, strings.options_menu_sms ?: "", NavigationEvent.TEXT_US) {
                    view?.openSms()
                }
            )

        if (hasEmail && (showEvent || isService))
            options.add(
                ItemAction(MenuIcons.email, strings.options_menu_email ?: "", NavigationEvent.EMAIL_US) {
                    view?.sendEmail()
                }
            )

        if (hasRecord && (showEvent || isService))
            options.add(
                ItemAction(
                    MenuIcons.recordMessage,
                    strings.options_menu_record_message ?: "",
                    NavigationEvent.RECORD_MESSAGE
                ) { view?.recordMessage() }
            )

        // SET_AS_DEFAULT_STATION
        if (canSetDefault) {
            // If there is no default station, defaultStationId is null, so any non-null current
            // station qualifies.
            val currentStationId = AppSession.currentStation()?.stationId
            val defaultStationId = StationManager.defaultStation()?.stationId

            if (currentStationId != null && currentStationId != defaultStationId) {
                // The lambda captures the station id at the time the menu is built, so the click
                // sets that station even if the current station has changed since.
                val item = ItemAction(
                    MenuIcons.defaultStation,
                    strings.set_default_station ?: "",
                    NavigationEvent.SET_AS_DEFAULT_STATION
                ) { StationManager.setDefaultStation(currentStationId) }
                options.add(item)
            }
        }
        return options
    }

    fun setHomeFeature(homeFeatureType: Startup.FeatureType) {
        // The feature type is set before the slides are read and the observers are added.
        HeroStateManager.setFeatureType(homeFeatureType)
        heroSlides = ItemsData<List<Startup.Station.Feature.HeroSlide>?>().apply {
            setValue(HeroStateManager.slides())
        }
        HeroStateManager.addObserver(heroStateObserver)
        AppSession.observeNowPlaying(playerObserver)
    }

    override fun release() {
        super.release()
        HeroStateManager.removeObserver(heroStateObserver)
        AppSession.stopObservingNowPlaying(playerObserver)
        // null is pushed into the current instance before the reference is dropped, so anything
        // still holding it is left with no slides.
        heroSlides?.setValue(null)
        heroSlides = null
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        // The disposer is cleared so that a new view can hand over a fresh one through
        // onDisposerCreated.
        disposer?.dispose()
        disposer = null
    }
}
