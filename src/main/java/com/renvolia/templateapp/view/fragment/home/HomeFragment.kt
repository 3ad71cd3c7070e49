/*
 * Builds the home page in two phases, because the page view model calls back with onViewModelReady
 * only after setView and init. The hero area shows one card view model at a time, chosen by the
 * slide's hero type. That card sets the page's button callbacks and its text source, and bindHero
 * tears all of these down before building the next card. Below the hero, an adapter of belt
 * features fills each row with a few items for its feature type. HeroStateManager notifications
 * and card LiveData post showHero to refresh the texts, and advert disposers and the hero observer
 * are released in onDestroyView.
 */
package com.renvolia.templateapp.view.fragment.home

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import base.ViewModelFactory
import base.pageViewModel
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.news.NewsFeedRepo
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.social.SocialFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.startup.Startup.HeroType
import com.renvolia.templateapp.core.tracks.TracksFeedRepo
import com.renvolia.templateapp.core.youtube.YouTubeFeedRepo
import com.renvolia.templateapp.viewmodel.adapter.home.contentbelt.ContentBeltVM
import com.renvolia.templateapp.viewmodel.adapter.home.contentbelt.items.advert.ContentBeltAdvertVM
import com.renvolia.templateapp.viewmodel.adapter.home.contentbelt.items.catchup.ContentBeltCatchupItemVM
import com.renvolia.templateapp.viewmodel.adapter.home.contentbelt.items.news.ContentBeltNewsItemVM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.image1.Image1VM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.home2nowplaying.HomeTwoNowPlayingVM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.latestpodcast1.LatestPodcast1VM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.nowplaying1.NowPlaying1VM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.nowplaying2.NowPlaying2VM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.nowplaying3.NowPlaying3VM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.podcasts1.Podcasts1VM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.schedule1.Schedule1VM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.tracks1.Tracks1VM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.video1.Video1VM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.weblink1.WebLink1VM
import com.renvolia.templateapp.viewmodel.fragment.home.HomeFragmentVM
import hero.BaseHeroViewModel
import downloads.DownloadManager
import downloads.DownloadRequest
import events.AdvertEvents
import favourites.FavouriteTracksRepo
import hero.HeroCardState
import hero.HeroStateManager
import hero.ItemAction
import intents.EmailIntentData
import intents.LinkIntentData
import intents.NumberIntentData
import intents.ShareData
import navigation.AppNavigator
import session.AppSession
import theme.PrimaryTextColor
import theme.SecondaryTextColor
import ui.HeroActionsState
import ui.NavigationEvent
import templateapp.R

/**
 * The home page: the hero card of the home feature's first slide, chosen by its hero type, with
 * its options menu and a button for each slide where there are several, then a belt for each of
 * the home feature's belt features.
 */
class HomeFragment : Fragment(R.layout.fragment_home), HomeFragmentVM.HomeView {

    /**
     * The page view model, which receives this fragment as its view and is parent to every card,
     * belt and item view model created here.
     */
    private val viewModel by pageViewModel(HomeFragmentVM::class)
    /**
     * Disposers handed out by the advert events of belt MPU slots; all of them are disposed and
     * the list is emptied in onDestroyView.
     */
    private val adverts = mutableListOf<disposal.Disposer>()
    /** The shown slide's card, whatever its type, and the card's data that the page observes */
    private var shownCard: base.BaseViewModel<*>? = null
    /**
     * Null when no card is shown or the shown card is not a BaseHeroViewModel; only such cards get
     * their state from getCardState.
     */
    private val heroCard get() = shownCard as? BaseHeroViewModel<*>
    /**
     * Every LiveData observed through observeCard, kept so that bindHero can stop observing them
     * when the slide changes.
     */
    private val cardData = mutableListOf<LiveData<*>>()
    /**
     * Gives the state whose label, title and subtitle showHero writes; while it returns null,
     * showHero changes nothing.
     */
    private var heroText: () -> HeroCardState? = { null }
    /**
     * Any hero state change posts showHero to the view's queue so that the texts are rewritten on
     * the main thread; with no view, nothing is posted.
     */
    private val heroObserver = Observer<HeroStateManager.HeroState> { view?.post(::showHero) }

    /**
     * setView must come before init, because init is what leads to onViewModelReady being called
     * on this view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        // The startup layout type may be null here when startup has not produced a value.
        viewModel.init(AppSession.startup.value?.layoutType, AppNavigator)
        // The view model makes its belt features after it has told the view it is ready
        viewModel.features?.observe(viewLifecycleOwner) { belts?.items = it }
    }

    /**
     * Null until onViewModelReady builds it, so a features value that arrives earlier updates
     * nothing.
     */
    private var belts: ItemAdapter<Startup.Station.Feature>? = null

    /**
     * Builds the whole page once the view model is ready: colours, hero slides, hero and contact
     * buttons, the hero observer and the belt list.
     */
    override fun onViewModelReady(vm: HomeFragmentVM) {
        val root = requireView()
        // Only a background colour that the view model supplies is applied; otherwise the layout's
        // background stays.
        vm.backgroundColor?.let { root.setBackgroundColor(util.parseColor(it)) }
        root.findViewById<TextView>(R.id.tv_hero_label)!!.setTextColor(SecondaryTextColor().resolve())
        root.findViewById<TextView>(R.id.tv_hero_title)!!.setTextColor(PrimaryTextColor().resolve())
        root.findViewById<TextView>(R.id.tv_hero_subtitle)!!.setTextColor(SecondaryTextColor().resolve())
        // Reads the slides' current value only once, so slides that arrive later do not rebuild
        // the hero; no value gives an empty list.
        val slides = vm.heroVm.heroSlides?.value.orEmpty()
        // With no slides, no card is bound and the hero texts keep their layout values.
        slides.firstOrNull()?.let { bindHero(vm, it) }
        // Slide buttons appear only when there are at least two slides; an untitled slide shows
        // its 1-based position, for example "3" for the third.
        if (slides.size > 1) slides.forEachIndexed { i, slide ->
            root.findViewById<ViewGroup>(R.id.hero_slides)!!.addView(Button(requireContext()).apply {
                text = slide.title ?: "${i + 1}"
                // Tapping a slide button rebuilds the hero for that slide through bindHero.
                setOnClickListener { bindHero(vm, slide) }
            })
        }
        // invoke() returns Unit, which is never null, so the fallback to onHeroAction runs only
        // when the current card set no onMore.
        root.findViewById<View>(R.id.btn_hero_options)!!.setOnClickListener { onMore?.invoke() ?: onHeroAction(NavigationEvent.MORE) }
        // Same rule as the Options button: the card's own more-info handler, otherwise the page's
        // description dialog.
        root.findViewById<View>(R.id.btn_hero_more_info)!!.setOnClickListener { onMoreInfo?.invoke() ?: onHeroAction(NavigationEvent.MORE_INFO) }
        // Only the More info button follows showOptions; the Options button stays visible.
        vm.heroVm.showOptions.observe(viewLifecycleOwner) { root.findViewById<View>(R.id.btn_hero_more_info)!!.isVisible = it }
        // Without a card play handler, asks the player callbacks to play with null arguments and
        // false, which leaves the choice of what to play to them.
        root.findViewById<View>(R.id.btn_hero_play)!!.setOnClickListener { onPlay?.invoke() ?: vm.heroVm.playerCallbacks.onPlayRequested(null, null, null, false) }
        // Shows or hides a contact button and wires its tap; a hidden button keeps its listener
        // but cannot be tapped.
        fun contact(id: Int, shown: Boolean, action: () -> Unit) = root.findViewById<View>(id)!!.apply {
            isVisible = shown
            setOnClickListener { action() }
        }
        // Shown only when the session has a contact link.
        contact(R.id.btn_contact_link, AppSession.getContactLink() != null, vm::onContactLinkClicked)
        contact(R.id.btn_secondary_link, AppSession.getSecondaryLink() != null, vm::onSecondaryLinkClicked)
        // Shown only for two or more email addresses, so a single address or none hides it.
        contact(R.id.btn_email_addresses, AppSession.getEmailAddresses().size > 1, vm::onEmailAddressesClicked)
        // Shown only when the station has at least one sleep timer feature.
        contact(R.id.btn_sleep_timer, AppSession.getFeatures(Startup.FeatureType.SLEEP_TIMER).isNotEmpty(), vm::startSleepTimer)
        // Registered here and removed in onDestroyView, which keeps the observer tied to the
        // view's lifetime.
        HeroStateManager.addObserver(heroObserver)
        // Each time a row is bound, a new ContentBeltVM child is created for that row's feature,
        // so rebinding a recycled row adds another child.
        belts = root.findViewById<RecyclerView>(R.id.rv_items)!!.showRows(ItemAdapter<Startup.Station.Feature>(R.layout.item_belt) { row, feature ->
            val belt = ViewModelFactory.create(ContentBeltVM::class.java).also { vm.addChild(it) }
            // Falls back to THEME_ONE when startup has no layout type.
            belt.bindFeature(AppSession.startup.value?.layoutType ?: Startup.LayoutType.THEME_ONE, feature)
            row.findViewById<TextView>(R.id.tv_title)!!.apply { text = feature.title }.setTextColor(PrimaryTextColor().resolve())
            // Tapping the belt title opens the whole feature through the page's item listener.
            row.findViewById<View>(R.id.tv_title)!!.setOnClickListener { vm.itemListener.onFeatureClicked(feature) }
            // Fills the row's item container with up to a few entries, depending on the feature
            // type.
            bindBeltItems(vm, feature, row.findViewById(R.id.items)!!)
        })
    }

    /** What the hero's Options, More info and Play buttons call: the card's own "more", "more info" and play, where it has them. */
    private var onMore: (() -> Unit)? = null
    /**
     * Like onMore, this and onPlay are reset to null for every slide, and only the card types that
     * support them set them again.
     */
    private var onMoreInfo: (() -> Unit)? = null
    private var onPlay: (() -> Unit)? = null

    /** Observes a card's data until another slide's card is shown. */
    private fun <T> LiveData<T>.observeCard(onChange: (T) -> Unit) {
        // Bound to the view's lifecycle, so observation also stops when the view is destroyed.
        observe(viewLifecycleOwner) { onChange(it) }
        // Recording the LiveData is what lets bindHero drop this observer when another slide is
        // shown.
        cardData += this
    }

    /**
     * Creates the card of the slide's hero type, with this page as its view, and starts it on the
     * slide; the card shown before stops, and none of its buttons or texts stay.
     */
    private fun bindHero(vm: HomeFragmentVM, slide: Startup.Station.Feature.HeroSlide) {
        // Clears the previous card before creating the next one, so at most one card is live.
        shownCard?.onCleared()
        shownCard = null
        // removeObservers(viewLifecycleOwner) removes every observer this LiveData has for the
        // view's owner, not only the one added by observeCard.
        cardData.forEach { it.removeObservers(viewLifecycleOwner) }
        cardData.clear()
        // The callbacks and text source are reset so that a card type which sets none of them
        // falls back to the page's own defaults.
        onMore = null
        onMoreInfo = null
        onPlay = null
        heroText = { null }
        // Creates the card view model, makes it a child of the page view model and records it as
        // the shown card.
        fun <T : androidx.lifecycle.ViewModel> card(type: Class<T>) = ViewModelFactory.create(type).also {
            vm.addChild(it as base.BaseViewModel<*>)
            shownCard = it
        }
        // Hero tap, like and download controls are reset before the switch; only video, weblink,
        // theme 3 and latest podcast cards set them again.
        val hero = requireView().findViewById<View>(R.id.hero)!!.apply { setOnClickListener(null) }
        val like = requireView().findViewById<Button>(R.id.btn_hero_like)!!.apply { isVisible = false }
        val download = requireView().findViewById<View>(R.id.btn_hero_download)!!.apply { isVisible = false }
        // Removes action buttons left by a NOW_PLAYING_THEME_2 card.
        requireView().findViewById<ViewGroup>(R.id.hero_actions)!!.removeAllViews()
        // In each branch the card gets its view callbacks before it is started or bound with the
        // slide.
        when (slide.heroType) {
            // Theme 1 now playing: hero actions go to onHeroAction, and the card supplies its own
            // more and more-info handlers.
            HeroType.NOW_PLAYING_THEME_1 -> card(NowPlaying1VM::class.java).apply {
                setView(object : NowPlaying1VM.NowPlaying1Listener { override fun onAction(event: NavigationEvent) = onHeroAction(event) })
                start(slide)
                onMore = ::onMoreClick
                onMoreInfo = ::onMoreInfoClick
            }
            // Theme 2 draws its actions in the hero_actions row and sends taps back to its own
            // options, not to onHeroAction.
            HeroType.NOW_PLAYING_THEME_2 -> card(NowPlaying2VM::class.java).apply {
                setView(object : NowPlaying2VM.Navigator { override fun onAction(type: NavigationEvent) = onHeroAction(type) })
                selectSlide(slide)
                homeHeroOptions.actions.observeCard { showHeroActions(it, homeHeroOptions::onAction) }
            }
            // Theme 3 keeps the like button hidden until trackPlayable first emits.
            HeroType.NOW_PLAYING_THEME_3 -> card(NowPlaying3VM::class.java).apply {
                setView(object : NowPlaying3VM.Navigator { override fun navigate(event: NavigationEvent) = onHeroAction(event) })
                start(slide)
                onMore = ::openMore
                // The card has a track once it knows whether the user likes it
                trackPlayable.observeCard {
                    like.isVisible = true
                    // True shows the liked text and false shows like; each tap toggles through the
                    // card.
                    like.setText(if (it) R.string.liked else R.string.like)
                }
                like.setOnClickListener { toggleTrackPlayable() }
            }
            // The card supplies its own more and more-info handlers, and its actions go to
            // onHeroAction.
            HeroType.HOME_TWO_NOW_PLAYING -> card(HomeTwoNowPlayingVM::class.java).apply {
                setView(object : HomeTwoNowPlayingVM.HeroNavigator { override fun onAction(event: NavigationEvent) = onHeroAction(event) })
                start(slide)
                onMore = ::onMoreClicked
                onMoreInfo = ::onMoreInfoClicked
            }
            // The tracks card replaces only the Options behaviour; More info falls back to the
            // description dialog.
            HeroType.TRACKS_THEME_1 -> card(Tracks1VM::class.java).apply {
                setView(object : Tracks1VM.TracksActionListener { override fun onAction(action: NavigationEvent) = onHeroAction(action) })
                bind(slide)
                onMore = ::onMoreClicked
            }
            // Schedule cards replace both the Options and More info behaviour.
            HeroType.SCHEDULE_THEME_1 -> card(Schedule1VM::class.java).apply {
                setView(object : Schedule1VM.ScheduleActionListener { override fun onAction(action: NavigationEvent) = onHeroAction(action) })
                bind(slide)
                onMore = ::onMoreClicked
                onMoreInfo = ::onMoreInfoClicked
            }
            HeroType.PODCASTS_THEME_1 -> card(Podcasts1VM::class.java).apply {
                setView(object : Podcasts1VM.PodcastsActionListener { override fun onAction(action: NavigationEvent) = onHeroAction(action) })
                bind(slide)
                onMore = ::onMoreClicked
                onMoreInfo = ::onMoreInfoClicked
                // A new podcast title posts showHero so that the hero texts follow it.
                title.observeCard { hero.post(::showHero) }
            }
            // Download requests from the card are handed to the player callbacks, while the
            // download button calls the item's own onDownloadClicked.
            HeroType.LATEST_PODCAST_THEME_1 -> card(LatestPodcast1VM::class.java).apply {
                setView(object : LatestPodcast1VM.LatestPodcast1Listener {
                    override fun onAction(event: NavigationEvent) = onHeroAction(event)
                    override fun onDownloadRequested(downloadRequest: DownloadRequest) = vm.heroVm.playerCallbacks.onDownloadRequested(downloadRequest)
                })
                // The download manager is assigned before bind so that it is in place when the
                // slide is bound.
                odItemVM.downloadManager = DownloadManager
                bind(slide)
                onMoreInfo = ::onMoreInfoClick
                onPlay = odItemVM::onPlayClicked
                // A date change posts showHero so that the hero texts follow it.
                dateText.observeCard { hero.post(::showHero) }
                download.apply { isVisible = true }.setOnClickListener { odItemVM.onDownloadClicked() }
            }
            // The text source is built from the card's url and the slide's title, with an empty
            // string for a missing title; it is kept only if the card is not a BaseHeroViewModel.
            HeroType.IMAGE_THEME_1 -> card(Image1VM::class.java).apply { setSlide(slide); heroText = { HeroCardState(url, null, null, slide.title.orEmpty(), "") } }
            HeroType.VIDEO_THEME_1 -> card(Video1VM::class.java).apply {
                setView(object : Video1VM.Video1Navigator {
                    // A selected slide with a link opens it through the page view model; a slide
                    // without a link does nothing.
                    override fun onSlideSelected(slide: Startup.Station.Feature.HeroSlide) { slide.linkUrl?.let { vm.openLink(it, null) } }
                })
                setSlide(slide)
                // Reads urlLiveData's value each time showHero runs, so the texts use whatever
                // value it holds at that moment.
                heroText = { HeroCardState(urlLiveData.value, null, null, slide.title.orEmpty(), "") }
                hero.setOnClickListener { openSlide() }
            }
            HeroType.WEBLINK_THEME_1 -> card(WebLink1VM::class.java).apply {
                setView(object : WebLink1VM.WebLink1Navigator { override fun onAction(event: NavigationEvent) = onHeroAction(event) })
                setSlide(slide)
                // A missing title or link becomes an empty string in the state.
                heroText = { HeroCardState(slide.url, null, null, slide.title.orEmpty(), slide.linkUrl.orEmpty()) }
                onMoreInfo = ::onMoreInfoClicked
                // Tapping the hero asks the card for its link and opens it through the page view
                // model; the second lambda argument is ignored.
                hero.setOnClickListener { openLink { link, _ -> vm.openLink(link, null) } }
            }
            // An unknown hero type leaves no card; heroText stays null, so showHero leaves the
            // hero texts as they were.
            null -> {}
        }
        // For BaseHeroViewModel cards, their own getCardState overrides any text source set in the
        // branch above.
        heroCard?.let { card -> heroText = { card.getCardState() } }
        // Writes the texts once now; later changes arrive through posted showHero calls.
        showHero()
    }

    /**
     * The card's action buttons: the first three, MORE for the rest, then MORE_INFO; a tap hands the
     * action to [onAction], and MORE lists the rest, of which a pick is handed on the same way.
     */
    private fun showHeroActions(state: HeroActionsState, onAction: (NavigationEvent) -> Unit) {
        // Does nothing once the view is gone.
        val row = view?.findViewById<ViewGroup>(R.id.hero_actions) ?: return
        row.removeAllViews()
        // Turns an enum name into a label, for example CALL_US into "Call us".
        fun name(event: NavigationEvent) = event.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
        // MORE is never listed inside its own menu.
        val overflow = state.overflowActions - NavigationEvent.MORE
        // A button is shown for each action outside overflowActions, plus MORE if present. For
        // example, actions [SHARE, EMAIL_US, MORE] with overflow [EMAIL_US, MORE] give the buttons
        // Share and More, and More lists Email us.
        state.actions.filter { it !in state.overflowActions || it == NavigationEvent.MORE }.forEach { event ->
            row.addView(Button(requireContext()).apply {
                text = name(event)
                setOnClickListener {
                    // Choosing an entry from the MORE menu hands that action on through the same
                    // onAction.
                    if (event != NavigationEvent.MORE) onAction(event)
                    else AlertDialog.Builder(requireContext()).setItems(overflow.map(::name).toTypedArray()) { _, i -> onAction(overflow[i]) }.show()
                }
            })
        }
    }

    /** What a hero card asks of the page: the options menu, the hero's description, or an entry of the options menu. */
    private fun onHeroAction(event: NavigationEvent) {
        // Except MORE_INFO, LIKE and SET_AS_DEFAULT_STATION, each event is handed to the player
        // callbacks.
        val callbacks = viewModel.heroVm.playerCallbacks
        when (event) {
            // With no hero card, the options menu gets an empty card state.
            NavigationEvent.MORE -> callbacks.onOptionsClicked(heroCard?.getCardState() ?: HeroCardState(null, null, null, "", ""))
            // Shows the hero view model's current description in a dialog that the Done button
            // closes.
            NavigationEvent.MORE_INFO -> AlertDialog.Builder(requireContext()).setMessage(viewModel.heroVm.description.value).setPositiveButton(R.string.done, null).show()
            NavigationEvent.SHARE -> callbacks.onShareClicked()
            NavigationEvent.CALL_US -> callbacks.onCallClicked()
            NavigationEvent.TEXT_US -> callbacks.onSmsClicked()
            NavigationEvent.EMAIL_US -> callbacks.onEmailClicked()
            NavigationEvent.WHATS_APP -> callbacks.onWhatsAppClicked()
            NavigationEvent.RECORD_MESSAGE -> callbacks.onRecordMessageClicked()
            // Toggles the favourite for the track now playing; with no such track, nothing
            // happens.
            NavigationEvent.LIKE -> TracksFeedRepo.currentNowPlaying?.let { FavouriteTracksRepo.toggleFavourite(requireActivity(), it) }
            // Handled as a no-op on this page.
            NavigationEvent.SET_AS_DEFAULT_STATION -> {}
        }
    }

    /**
     * Writes the current text source to the hero label, title and subtitle; it returns early with
     * no state or no view, since posted calls may run after the view is destroyed.
     */
    private fun showHero() {
        val state = heroText() ?: return
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_hero_label)!!.text = state.label
        root.findViewById<TextView>(R.id.tv_hero_title)!!.text = state.title
        root.findViewById<TextView>(R.id.tv_hero_subtitle)!!.text = state.subtitle
    }

    /** The first items of a belt's feature, by its type; a tap opens the item. */
    private fun bindBeltItems(vm: HomeFragmentVM, feature: Startup.Station.Feature, items: ViewGroup) {
        // Rows are reused, so any earlier items and advert slots are removed first.
        items.removeAllViews()
        // Adds a tappable line of text in the secondary colour; the padding values are raw pixels.
        fun item(text: String?, open: () -> Unit) = items.addView(TextView(requireContext()).apply {
            this.text = text
            setTextColor(SecondaryTextColor().resolve())
            setPadding(0, 8, 0, 8)
            setOnClickListener { open() }
        })
        when (feature.type) {
            // RSS belts show up to three items of the current news value of the feature's first
            // feed; no feed, no id or no value gives none.
            Startup.FeatureType.RSS -> feature.feeds?.firstOrNull()?.id?.let { NewsFeedRepo.getNewsItemsForFeed(it)?.value }.orEmpty().take(3).forEach { news ->
                val newsVM = ViewModelFactory.create(ContentBeltNewsItemVM::class.java).also { vm.addChild(it) }
                newsVM.setView(object : ContentBeltNewsItemVM.NewsItemActions {
                    override fun onNewsItemClicked(newsItem: NewsItem) = vm.itemListener.onNewsItemClicked(newsItem)
                })
                newsVM.bindNewsItem(AppSession.startup.value?.layoutType ?: Startup.LayoutType.THEME_ONE, news)
                // The tap goes through the item's view model, which reports back to the page's
                // item listener.
                item(newsVM.getNewsItemVM().title) { newsVM.handleClick() }
            }
            // Uses today's day of the year (for example 32 on 1 February), keeps the episodes
            // already in the past and shows the last three of them.
            Startup.FeatureType.SCHEDULE -> ScheduleFeedRepo.getEpisodesForDay(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR))
                .filter { it.isInPast }.takeLast(3).forEach { episode ->
                    val catchup = ViewModelFactory.create(ContentBeltCatchupItemVM::class.java).also { vm.addChild(it) }
                    catchup.setView(object : ContentBeltCatchupItemVM.CatchupItemActions {
                        override fun onEpisodeSelected(it: Episode) = vm.itemListener.onEpisodeClicked(it)
                    })
                    catchup.bindEpisode(episode, feature)
                    // Shown as the episode title and the catch-up subtitle joined by " - ".
                    item("${episode.episodeTitle} - ${catchup.getSubtitle()}") { catchup.notifyEpisodeClicked() }
                }
            // Social belts look up items by the feature's id and show the first three, using each
            // post's text or else its caption.
            Startup.FeatureType.SOCIAL_BELT, Startup.FeatureType.SOCIAL -> feature.id?.let { SocialFeedRepo.getSocialItemsForFeature(it) }.orEmpty().take(3)
                .forEach { post -> item(post.text ?: post.caption) { vm.itemListener.onSocialItemClicked(post, feature) } }
            Startup.FeatureType.YOUTUBE -> feature.feeds?.firstOrNull()?.id?.let { YouTubeFeedRepo.getYouTubeItemsFor(it)?.value }.orEmpty().take(3)
                .forEach { video -> item(video.title) { vm.itemListener.onYouTubeItemClicked(video) } }
            // On-demand belts list up to three of the feature's feeds as channels.
            Startup.FeatureType.ON_DEMAND -> feature.feeds.orEmpty().take(3).forEach { channel -> item(channel.title) { vm.itemListener.onChannelClicked(channel, feature) } }
            // Web belts show a single line, the feature's url, and a tap wraps that url in a new
            // Link.
            Startup.FeatureType.WEB -> item(feature.url) { vm.itemListener.onLinkClicked(Startup.Station.Link().apply { url = feature.url }, feature) }
            // Lists every station except the current one, compared with !=.
            Startup.FeatureType.STATIONS -> AppSession.stations.filter { it != AppSession.currentStation() }
                .forEach { station -> item(station.name) { vm.itemListener.onStationClicked(station) } }
            // Internal advert belts show only the first MPU advert, in a new frame that is added
            // to the items.
            Startup.FeatureType.ADVERT_INTERNAL -> AppSession.getAdverts(Startup.AdvertType.MPU).firstOrNull()?.let { advert ->
                val slot = FrameLayout(requireContext()).also { items.addView(it) }
                ViewModelFactory.create(ContentBeltAdvertVM::class.java).also { vm.addChild(it) }.apply {
                    bindAdvert(advert, 0)
                    // The provider draws the advert into the slot, and each disposer it hands back
                    // is collected for onDestroyView.
                    getMPUAdvertVM().spec?.let { it.provider.show(it, slot, AdvertEvents { d -> adverts += d }) }
                }
            }
            else -> {}
        }
    }

    /**
     * Runs after super, so the hero observer and belt adverts are released when the view goes.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        HeroStateManager.removeObserver(heroObserver)
        adverts.forEach { it.dispose() }
        adverts.clear()
    }

    /**
     * Every intent below is started from this fragment.
     */
    private fun open(intent: Intent) = startActivity(intent)

    override fun download(downloadRequest: DownloadRequest) = DownloadManager.download(downloadRequest)

    /**
     * Opens a mailto: compose screen addressed to all the given addresses.
     */
    override fun sendEmail(editionPicker: EmailIntentData) =
        open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_EMAIL, editionPicker.addresses))

    override fun chooseEmailAddress(emailAddresses: Array<String>) {
        // The user picks one address, and only that one is passed on to sendEmail.
        AlertDialog.Builder(requireContext()).setItems(emailAddresses) { _, i -> sendEmail(EmailIntentData(arrayOf(emailAddresses[i]))) }.show()
    }

    /**
     * ACTION_DIAL only fills in the dialler; it does not place the call.
     */
    override fun openContactNumber(windowExtras: NumberIntentData) = open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${windowExtras.number}")))

    /**
     * The link type is ignored; the link opens like any other.
     */
    override fun openSecondaryLink(windowExtras: LinkIntentData) = openLink(windowExtras.link, null)

    /**
     * Joins the text and the link with a space and trims the ends, then offers the system chooser.
     */
    override fun share(shareTask: ShareData) =
        open(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${shareTask.text} ${shareTask.link}".trim()), null))

    /**
     * The logo is not used; the link opens like any other.
     */
    override fun openContactLink(windowExtras: LinkIntentData, logo: String?) = openLink(windowExtras.link, null)

    /** The options menu: each action's title; picking one does it. */
    override fun showMetadata(metadata: HeroCardState, actions: List<ItemAction>) {
        // Titled with the card state's title; each entry runs the matching action by its index.
        AlertDialog.Builder(requireContext()).setTitle(metadata.title)
            .setItems(actions.map { it.title }.toTypedArray()) { _, i -> actions[i].action() }.show()
    }

    /**
     * Galleries are not opened from this page.
     */
    override fun openGallery(galleryName: String?, galleryTitle: String?, track: String?, forward: Boolean) {}

    /**
     * Opens any link with ACTION_VIEW, whatever its type.
     */
    override fun openLink(link: String, type: String?) = open(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
}
