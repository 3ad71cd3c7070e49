/*
 * HomeActivityVM drives the home screen from session settings and the app navigator. start stores
 * the layout type and feature info, opens the home feature and asks for a rating. It then wires
 * the toolbar, play bar and drawer child view models to listeners that forward to the view, and
 * builds advert specs from the session's advert config. Only then does it tell the view it is
 * ready and replay any destination left in the feature cache. onCleared undoes this work: it
 * clears navigator state that still belongs to this screen, detaches the feed observer and
 * disposes what eventListener collected.
 */
package com.renvolia.templateapp.viewmodel.activity.home

import adswizz.AdswizzAdverts
import adverts.AdvertSpec
import adverts.Event
import aim.AimAdverts
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import base.BaseViewModel
import cache.FeatureCache
import com.renvolia.framework.adverts.google.admanager.AdManagerAdverts
import com.renvolia.framework.adverts.google.admob.AdMobAdverts
import com.renvolia.framework.adverts.triton.TritonAdverts
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.news.NewsFeedRepo
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.core.viewmodel.view.playbar.TAPlayBarVM
import com.renvolia.templateapp.viewmodel.view.DrawerVM
import com.renvolia.templateapp.viewmodel.view.toolbar.hometoolbar.HomeToolbarViewVM
import session.AppSession
import common.StringUtils
import common.ViewModelDelegate
import disposal.Disposer
import events.EventHandle
import events.EventListener
import navigation.AppNavigator
import navigation.FeatureInfo
import navigation.Navigator
import rating.RatingPrompter

/**
 * ViewModel for the [HomeActivity]
 *
 */
class HomeActivityVM : BaseViewModel<HomeActivityVM.View>() {

    // region Definitions
    interface View: BaseViewModel.BaseView<HomeActivityVM> {
        /**
         * Neither call is raised by this view model itself; both are forwarded from
         * toolbarListener when the home toolbar reports them.
         */
        fun onMenuClicked()
        fun onBackPressed()
    }
    // endregion

    // region Nav
    lateinit var style: Styles.Style
    lateinit var strings: Languages.Language.Strings
    /**
     * Read by setupDrawer, so it must be set before the drawer loads; start assigns it first.
     */
    private var layoutType: Startup.LayoutType? = null
    /**
     * Kept so onCleared can tell whether the navigator's active feature is still this screen's; it
     * is set to null there.
     */
    private var featureInfo: FeatureInfo? = null
    // endregion

    // region Features
    fun showHome() {
        // Does nothing when the session has no home feature.
        AppSession.homeFeature?.let {
            AppNavigator.navigateTo(Navigator.Destination.HOME, it)
        }
    }
    // endregion

    // region Classes

    /**
     * Spec to use for the AdManager banner advert
     *
     */
    private var _adManagerBanner: AdvertSpec? = null
    /**
     * Null until loadAdverts meets a DFP banner entry; if several DFP entries exist, the last one
     * wins.
     */
    val adManagerBanner: AdvertSpec?
        get() = _adManagerBanner

    /**
     * Spec to use for the AdMob banner advert
     *
     */
    private var _adMobBanner: AdvertSpec? = null
    val adMobBanner: AdvertSpec?
        get() = _adMobBanner

    /**
     * Spec to use for the Aim banner advert
     *
     */
    private var _aimBanner: AdvertSpec? = null
    val aimBanner: AdvertSpec?
        get() = _aimBanner

    /**
     * Spec to use for the Aim live audio pre-roll advert
     *
     */
    private var _liveAudioPreRollAd: AdvertSpec? = null
    val liveAudioPreRollAd: AdvertSpec?
        get() = _liveAudioPreRollAd

    /**
     * Spec to use for the Triton banner advert
     *
     */
    private var _tritonBanner: AdvertSpec? = null
    val tritonBanner: AdvertSpec?
        get() = _tritonBanner

    /**
     * Spec to use for the Adswizz companion advert
     *
     */
    private var _adswizzCompanion: AdvertSpec? = null
    val adswizzCompanion: AdvertSpec?
        get() = _adswizzCompanion

    /**
     * start attaches a listener to each of these child view models; the drawer also receives
     * layoutType.
     */
    val drawerVM: DrawerVM by ViewModelDelegate(this, DrawerVM::class)
    val homeToolbarVM: HomeToolbarViewVM by ViewModelDelegate(this, HomeToolbarViewVM::class)
    val playBarVM: TAPlayBarVM by ViewModelDelegate(this, TAPlayBarVM::class)

    /**
     * Filled through eventListener.addDisposable and disposed in onCleared.
     */
    private val disposables = mutableListOf<Disposer>()

    // endregion

    /**
     * Start the ViewModel
     *
     * @param layoutType type of layout to use
     * @param featureInfo feature info obj
     */
    fun start(layoutType: Startup.LayoutType?, featureInfo: FeatureInfo) {
        this.layoutType = layoutType
        this.featureInfo = featureInfo

        // navigate to entry page
        AppSession.homeFeature?.let {
            // Recording this featureInfo as the active one is what lets onCleared decide whether
            // clearing the navigator is still this screen's job.
            AppNavigator.activeFeatureInfo = featureInfo
            AppNavigator.navigateTo(Navigator.Destination.HOME, it)
        }

        promptRating()

        setupToolbar()
        startPlayBar()
        setupDrawer(AppNavigator)
        // Adverts are built before onViewModelReady, so the specs are already set when the view is
        // told it is ready.
        loadAdverts()

        view?.onViewModelReady(this)

        // Runs after the home navigation, so a cached destination is opened after the home page
        // has been requested.
        handlePendingNavigation()
    }

    /**
     * Re-runs the whole pending lookup each time an observed feed emits. It is registered with
     * observeForever, so it must be removed by hand, which happens on success and in onCleared.
     */
    private val pendingNewsObserver = Observer<List<NewsItem>?> { handlePendingNavigation() }
    private var pendingFeed: LiveData<List<NewsItem>>? = null

    // open a feature still held in the feature cache
    private fun handlePendingNavigation() {
        FeatureCache.cachedFeature?.let {
            // Only "rss" and "web" entries are acted on; a cached entry of any other type stays in
            // the cache.
            if (it.type == "rss") {
                val newsItem = NewsFeedRepo.getNewsItemForId(it.feedId, it.itemId)
                if (newsItem != null) {
                    // The observer is detached before navigating, so a later feed emission cannot
                    // open the same item again.
                    pendingFeed?.removeObserver(pendingNewsObserver)
                    FeatureCache.remove(it)
                    AppNavigator.navigateTo(Navigator.Destination.NEWS_ITEM_DETAIL, data = newsItem)
                } else {
                    // The item's feed may still be loading: the lookup runs again when it arrives
                    pendingFeed = NewsFeedRepo.getNewsItemsForFeed(it.feedId.orEmpty())?.also { feed -> feed.observeForever(pendingNewsObserver) }
                    // No such feed, or it has loaded without the item: the entry is dropped
                    if (pendingFeed == null || pendingFeed?.value != null) FeatureCache.remove(it)
                }
            } else if (it.type == "web") {
                // A minimal WEB feature plus a link holding the cached url is all the navigator is
                // given for this destination.
                val feature = Startup.Station.Feature()
                feature.type = Startup.FeatureType.WEB

                val link = Startup.Station.Link()
                link.url = it.url
                AppNavigator.navigateTo(Navigator.Destination.WEB, feature, data = link)
                FeatureCache.remove(it)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()

        // if still active, clear nav state
        AppNavigator.let {
            // Another screen may have replaced activeFeatureInfo since start; clearing only on a
            // match leaves that screen's navigation state alone.
            if (it.activeFeatureInfo == featureInfo) {
                it.clear()
            }
        }

        featureInfo = null
        // An observeForever observer is not tied to any lifecycle, so without this the feed would
        // keep calling into a cleared view model.
        pendingFeed?.removeObserver(pendingNewsObserver)

        // dispose of all listeners etc...
        disposables.forEach { it.dispose() }
    }

    // region Prompt for Rating
    private fun promptRating() {
        // Passes the session's rating config and the app package name.
        RatingPrompter.prompt(AppSession.rating, AppSession.packageName)
    }

    // endregion

    // region Adverts

    private fun loadAdverts() {
        // Banners
        AppSession.getAdverts(Startup.AdvertType.BANNER).onEach {
            // A null entry or an unknown source falls through to else and produces no spec.
            when(it?.source) {
                Startup.AdvertSource.DFP -> {
                    // DFP banners are offered two sizes, while AdMob below is offered only the
                    // standard banner.
                    val sizes = listOf(AdManagerAdverts.Size.BANNER, AdManagerAdverts.Size.LARGE_BANNER)
                    val params = HashMap<String, Any?>().apply {
                        put("ad_unit_id", it.publisherId)

                        mutableListOf<AdManagerAdverts.Param>().apply {
                            // A null key or value becomes an empty string, and each value goes
                            // through StringUtils.encode; for example key "genre", value null
                            // gives Param("genre", StringUtils.encode("")).
                            it.customParameters?.onEach { cp -> add(AdManagerAdverts.Param(cp.key ?: "", StringUtils.encode(cp.value ?: ""))) }
                        }.also { put("ad_params", it) }
                    }
                    _adManagerBanner = AdvertSpec(AdManagerAdverts, AdManagerAdverts.Placement.BANNER, sizes, params)
                }
                Startup.AdvertSource.ADMOB -> {
                    val sizes = listOf(AdMobAdverts.Size.BANNER)
                    val params = HashMap<String, Any?>().apply {
                        put("ad_unit_id", it.publisherId)

                        mutableListOf<AdMobAdverts.Param>().apply {
                            it.customParameters?.onEach { cp -> add(AdMobAdverts.Param(cp.key ?: "", StringUtils.encode(cp.value ?: ""))) }
                        }.also { put("ad_params", it) }
                    }
                    _adMobBanner = AdvertSpec(AdMobAdverts, AdMobAdverts.Placement.BANNER, sizes, params)
                }
                Startup.AdvertSource.AIM_AD_SERVER -> {
                    _aimBanner = AdvertSpec(AimAdverts, AimAdverts.Placement.BANNER)
                }
                Startup.AdvertSource.TRITON -> {
                    // No Triton spec is created unless the current station's config carries a
                    // banner size, so tritonBanner can stay null even with a TRITON entry.
                    AppSession.currentStation()?.hqTritonSDKConfig?.bannerSize?.let {
                        val placement = TritonAdverts.Placement.BANNER
                        val size = TritonAdverts.Size.BANNER
                        // The width and height are written onto TritonAdverts.Size.BANNER itself
                        // before it is wrapped in the list.
                        size.x = it.width
                        size.y = it.height
                        _tritonBanner = AdvertSpec(TritonAdverts, placement, listOf(size))
                    }
                }
                else -> {}
            }

        }

        // Aim
        AppSession.getAdverts(Startup.AdvertType.AUDIO_PREROLL).onEach {
            when(it?.source) {
                // Only the AIM ad server source yields a pre-roll spec; other audio pre-roll
                // sources are ignored.
                Startup.AdvertSource.AIM_AD_SERVER -> {
                    _liveAudioPreRollAd = AdvertSpec(AimAdverts, AimAdverts.Placement.LIVE_AUDIO_PRE_ROLL)
                }
                else -> {}
            }
        }

        // Adswizz (server-side, ad companion)
        AppSession.getAdverts(Startup.AdvertType.ADSWIZZ_SERVER_SIDE).onEach {
            when(it?.source) {
                Startup.AdvertSource.ADSWIZZ_SDK -> {
                    val params = HashMap<String, Any?>().apply {
                        // Host and display zone go in as params; no sizes are given for the
                        // companion.
                        put("ad_server_host", it.serverHost)
                        put("display_zone", it.displayZone)
                    }
                    _adswizzCompanion = AdvertSpec(AdswizzAdverts, AdswizzAdverts.Placement.AD_COMPANION, params = params)
                }
                else -> {}
            }
        }
    }

    // endregion

    // region Show UI
    private fun setupDrawer(navigator: AppNavigator) {
        // The listener is set before load, so station selections made once the drawer has loaded
        // reach drawerListener.
        drawerVM.setView(drawerListener)
        drawerVM.load(layoutType, navigator)
    }
    private var drawerListener: DrawerVM.View = object : DrawerVM.View {
        override fun onStationSelected(stationItem: Startup.Station) {
            // Picking a station is handed to the navigator as a STATION_CHANGE carrying only the
            // station id.
            AppNavigator.navigateTo(Navigator.Destination.STATION_CHANGE, data = stationItem.stationId)
        }
    }

    private fun setupToolbar() {
        homeToolbarVM.setView(toolbarListener)
        // The toolbar is reset only after its listener is in place.
        homeToolbarVM.reset()
    }
    private var toolbarListener: HomeToolbarViewVM.View = object : HomeToolbarViewVM.View {
        override fun onMenuClicked() {
            view?.onMenuClicked()
        }

        override fun onBackPressed() {
            view?.onBackPressed()
        }
    }

    private fun startPlayBar() {
        playBarVM.start()
    }

    // endregion

    // region EventListener
    val eventListener = object : EventListener {
        // Events are received but not acted on.
        override fun onEvent(event: Event) {

        }

        override fun onEventHandle(handle: EventHandle?) {
            // Each handle is closed as soon as it arrives; a null handle is ignored.
            handle?.let { it.close() }
        }

        // Disposers added here are held until onCleared disposes them.
        override fun addDisposable(disposer: Disposer) {
            disposables.add(disposer)
        }
    }
    // endregion
}
