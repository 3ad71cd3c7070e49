/*
 * Runs the home screen. It routes clicks from feed items and from the hero component to the
 * navigator or to the view. init() must come after style is assigned. It stores the navigator,
 * points the hero model's callbacks at this object, works out the background colour and marks HOME
 * as the current destination. It then loads the sleep-timer module, tells the view it is ready and
 * builds the feature list. Before init() the navigator is null, so every navigation request does
 * nothing. Any disposer passed up from an item is kept until the view is destroyed.
 */
package com.renvolia.templateapp.viewmodel.fragment.home

import downloads.DownloadRequest
import session.AppSession
import common.ViewModelDelegate
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.social.SocialItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.core.tracks.TrackType
import com.renvolia.templateapp.core.youtube.YouTubeItem
import com.renvolia.templateapp.viewmodel.view.HomeHeroVM
import disposal.Disposer
import theme.PrimaryColor
import features.HomeFeaturesRepo
import base.BaseViewModel
import base.ItemsData
import hero.HeroCardState
import hero.ItemAction
import sleep.SleepTimerPrefs
import navigation.Navigator
import navigation.ShareUtils
import sleeptimer.SleepTimerState
import listeners.FeedItemListener
import social.SocialProfile
import intents.ShareData
import intents.NumberIntentData
import intents.EmailIntentData
import intents.LinkIntentData

// view model
class HomeFragmentVM : BaseViewModel<HomeFragmentVM.HomeView>(), HomeHeroVM.ViewCallbacks {

    // ----------------------------------- == variables == ----------------------------------- //

    val heroVm by ViewModelDelegate(
        this,
        HomeHeroVM::class
    )

    /**
     * Loaded with SleepTimerState during init().
     */
    val moduleVm by ViewModelDelegate(
        this,
        SleepTimerPrefs::class
    )

    lateinit var strings: Languages.Language.Strings
    /**
     * init() reads this, so it must be assigned before init() is called.
     */
    lateinit var style: Styles.Style
    lateinit var primaryColor: PrimaryColor

    /**
     * Worked out once in init() and kept until init() runs again.
     */
    var backgroundColor: String? = null
        private set
    private var navigator: Navigator? = null

    private var disposable: Disposer? = null

    // ----------------------------------- == item listener == ----------------------------------- //

    inner class HomeItemListener : FeedItemListener {
        override fun onNewsItemClicked(item: NewsItem) {
            navigator?.navigateTo(Navigator.Destination.NEWS_ITEM_DETAIL, item.feature, item.feed, item)
        }

        override fun onYouTubeItemClicked(youTubeItem: YouTubeItem) {
            navigator?.navigateTo(Navigator.Destination.YOU_TUBE_ITEM_DETAIL, youTubeItem.feature, youTubeItem.feed, youTubeItem)
        }

        override fun onSocialItemClicked(socialItem: SocialItem, feature: Startup.Station.Feature) {
            // The social item itself is passed as the data, with no feed.
            navigator?.navigateTo(Navigator.Destination.WEB, feature, null, socialItem)
        }
        override fun onLinkClicked(
            link: Startup.Station.Link,
            feature: Startup.Station.Feature
        ) {
            navigator?.let {
                it.navigateTo(
                    Navigator.Destination.WEB,
                    feature,
                    data = link
                )
            }
        }

        override fun onShowMetadata(
            metadata: HeroCardState,
            actions: List<ItemAction>
        ) {
            view?.showMetadata(metadata, actions)
        }

        override fun onChannelClicked(channel: Startup.Station.Feed, feature: Startup.Station.Feature) {
            navigator?.navigateTo(Navigator.Destination.ON_DEMAND, feature, channel)
        }

        override fun onFeatureClicked(feature: Startup.Station.Feature) {
            navigator?.let {
                it.navigateTo(feature = feature)
            }
        }

        /**
         * A profile without a link is ignored.
         */
        override fun onSocialProfileClicked(socialProfile: SocialProfile) {
            socialProfile.link?.let { value ->
                navigator?.navigateTo(Navigator.Destination.WEB, data = value)
            }
        }

        /**
         * Only the station's id is passed, not the station object.
         */
        override fun onStationClicked(station: Startup.Station) {
            navigator?.let {
                it.navigateTo(
                    destination = Navigator.Destination.STATION_CHANGE,
                    data = station.stationId
                )
            }
        }

        override fun onEpisodeClicked(item: Episode) {
            // Without a SCHEDULE feature the click is ignored, as onEpisodeSelected does.
            val feature = AppSession.getFeatures(Startup.FeatureType.SCHEDULE).firstOrNull() ?: return
            // The index is the episode's position in its day's list, found with indexOf. If the
            // episode is third in that list, the data is Pair(day, 2). If it is not in the list,
            // indexOf gives -1.
            val episodesForDay = ScheduleFeedRepo.getEpisodesForDay(item.dayOfTheYear)
            navigator?.let {
                it.navigateTo(
                    destination = Navigator.Destination.SCHEDULE_DETAIL,
                    feature = feature,
                    data = Pair(item.dayOfTheYear, episodesForDay.indexOf(item))
                )
            }
        }

        override fun onDisposerCreated(disposer: Disposer) {
            this@HomeFragmentVM.setDisposable(disposer)
        }

        /**
         * Reads strings, so that field must be set before a share happens. A missing image URL or
         * share text becomes an empty string.
         */
        override fun onShareTrack(track: TrackType) {
            val imageUrl = AppSession.getShareImageUrl()
            this@HomeFragmentVM.view?.share(
                ShareUtils.createTrackShare(
                    shareTrackText = this@HomeFragmentVM.strings.share_track_text
                        ?: "",
                    songTitle = track.title,
                    songArtist = track.artist,
                    stationName = AppSession.currentStation()?.name,
                    shareLink = AppSession.getShareLink(),
                    imageUrl = imageUrl ?: ""
                )
            )
        }
    }

    // --------------------------------------- == vm == ------------------------------------- //

    var features: ItemsData<List<Startup.Station.Feature>>? = null
        private set

    private var layoutType: Startup.LayoutType? = null

    /**
     * A single listener instance is shared by every feed item.
     */
    val itemListener = HomeItemListener()

    // ----------------------------------- == initialise == --------------------------------- //

    fun init(layoutType: Startup.LayoutType?, navigator: Navigator) {
        this.layoutType = layoutType
        this.navigator = navigator

        // Hero callbacks such as play, share and openLink now come back to this model.
        heroVm.setView(this)
        heroVm.setHomeFeature(Startup.FeatureType.HOME)

        // Only a LIGHT style can switch colours. LIGHT with THEME_TWO or THEME_THREE uses
        // cardThemeBackgroundColor. LIGHT with any other layout, or with a null layout, uses
        // primaryBackgroundColor, and every non-LIGHT style uses primaryBackgroundColor too.
        backgroundColor = if (style.type == Styles.StyleType.LIGHT) {
            when (layoutType) {
                Startup.LayoutType.THEME_TWO, Startup.LayoutType.THEME_THREE -> {
                    style.cardThemeBackgroundColor
                }
                else -> {
                    style.primaryBackgroundColor
                }
            }
        } else {
            style.primaryBackgroundColor
        }

        navigator.setDestination(
            Navigator.Destination.HOME,
            AppSession.homeFeature
        )

        moduleVm.load(SleepTimerState)

        // The view is told before the features are built, so during this call features still holds
        // its earlier value, which is null on the first init.
        view?.onViewModelReady(this)

        features = ItemsData<List<Startup.Station.Feature>>().also {
            it.setSource(HomeFeaturesRepo.getFeatures())
        }
    }

    fun startSleepTimer() {
        // first() throws NoSuchElementException when there is no SLEEP_TIMER feature.
        navigator?.navigateTo(
            Navigator.Destination.SLEEP_TIMER,
            AppSession.getFeatures(Startup.FeatureType.SLEEP_TIMER).first()
        )
    }

    fun onEpisodeSelected(episodeDay: Int, episodeIndex: Int) {
        // With no SCHEDULE feature, or before init(), the selection is ignored.
        AppSession.getFeatures(Startup.FeatureType.SCHEDULE).firstOrNull()?.let {
            navigator?.let { nav ->
                nav.navigateTo(
                    destination = Navigator.Destination.SCHEDULE_DETAIL,
                    feature = it,
                    data = Pair(episodeDay, episodeIndex)
                )
            }
        }
    }

    override fun callStudio() {
        AppSession.phone()?.let {
            view?.openContactNumber(NumberIntentData(it))
        }
    }

    fun onContactLinkClicked() {
        AppSession.getContactLink()?.let {
            // A missing logo is sent as an empty string.
            view?.openContactLink(LinkIntentData(it), AppSession.getContactLogo() ?: "")
        }
    }

    fun onSecondaryLinkClicked() {
        AppSession.getSecondaryLink()?.let {
            view?.openSecondaryLink(LinkIntentData(it))
        }
    }

    override fun playODItem(odItem: ODItem) {
        navigator?.navigateTo(
            Navigator.Destination.ON_DEMAND,
            odItem.feature,
            odItem.feed,
            odItem
        )
    }

    fun onEmailAddressesClicked() {
        view?.chooseEmailAddress(AppSession.getEmailAddresses())
    }

    override fun sendEmail() {
        AppSession.email()?.let {
            // The single session address is wrapped in a one-element array.
            view?.sendEmail(EmailIntentData(arrayOf(it)))
        }
    }

    override fun share(shareTask: ShareData) {
        view?.share(shareTask)
    }

    override fun download(downloadRequest: DownloadRequest) {
        view?.download(downloadRequest)
    }

    fun openGallery(
        galleryName: String?,
        galleryTitle: String?,
        track: String?,
        forward: Boolean
    ) {
        view?.openGallery(
            galleryName = galleryName,
            galleryTitle = galleryTitle,
            track = track,
            forward = forward
        )
    }

    override fun showOptionsMenu(metadata: HeroCardState, actions: List<ItemAction>) {
        view?.showMetadata(metadata, actions)
    }

    override fun openLink(link: String, type: String?) {
        view?.openLink(link, type)
    }

    /** The first of the station's record-message links opens. */
    override fun recordMessage() {
        AppSession.recordMessageLinks()?.firstOrNull()?.let { view?.openLink(it, null) }
    }

    override fun openWhatsApp() {
        AppSession.whatsApp()?.let { view?.openLink("https://wa.me/${it.filter(Char::isDigit)}", null) }
    }

    override fun openSms() {
        // Opens the number through the smsto: URI scheme.
        AppSession.sms()?.let { view?.openLink("smsto:$it", null) }
    }

    /**
     * Every event code and subcode is ignored.
     */
    override fun handleEvent(code: Int, subcode: Int) {}

    /** Plays the station's live stream. */
    override fun play(idMsg: String?, volumePoint: String?, id: String?, premium: Boolean) {
        // All four parameters are ignored. With no current station, nothing plays.
        AppSession.currentStation()?.play()
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        // Disposes the held disposer and clears the field, so a repeated destroy does nothing.
        disposable?.dispose()
        disposable = null
    }

    /**
     * Public, unlike the private setter in the other view models. Each call replaces the held
     * disposer.
     */
    fun setDisposable(disposer: Disposer?) {
        this.disposable = disposer
    }

    // region --- view model stuff --- //

    interface HomeView : BaseViewModel.BaseView<HomeFragmentVM> {
        fun download(downloadRequest: DownloadRequest)
        fun sendEmail(editionPicker: EmailIntentData)
        fun chooseEmailAddress(emailAddresses: Array<String>)
        fun openContactNumber(windowExtras: NumberIntentData)
        fun openSecondaryLink(windowExtras: LinkIntentData)
        fun share(shareTask: ShareData)
        fun openContactLink(windowExtras: LinkIntentData, logo: String?)
        fun showMetadata(metadata: HeroCardState, actions: List<ItemAction>)
        fun openGallery(galleryName: String?, galleryTitle: String?, track: String?, forward: Boolean)
        fun openLink(link: String, type: String?)
    }

// end region
}
