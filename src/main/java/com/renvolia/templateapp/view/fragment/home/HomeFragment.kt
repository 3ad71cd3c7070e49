package com.renvolia.templateapp.view.fragment.home

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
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
import cr.BaseHeroViewModel
import downloads.DownloadManager
import downloads.DownloadRequest
import events.AdvertEvents
import hero.HeroCardState
import hero.HeroStateManager
import hero.ItemAction
import intents.EmailIntentData
import intents.LinkIntentData
import intents.NumberIntentData
import intents.ShareData
import navigation.AppNavigator
import session.AppSession
import templateapp.R

/**
 * The home page: the hero card of the home feature's first slide, chosen by its hero type, with
 * its options menu, then a belt for each of the home feature's belt features.
 */
class HomeFragment : Fragment(R.layout.fragment_home), HomeFragmentVM.HomeView {

    private val viewModel by pageViewModel(HomeFragmentVM::class)
    private val adverts = mutableListOf<disposal.Disposer>()
    private var heroCard: BaseHeroViewModel<*>? = null
    private var heroText: () -> HeroCardState? = { null }
    private val heroObserver = Observer<HeroStateManager.HeroState> { view?.post(::showHero) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        viewModel.init(AppSession.startup.value?.layoutType, AppNavigator)
        // The view model makes its belt features after it has told the view it is ready
        viewModel.features?.observe(viewLifecycleOwner) { belts?.items = it }
    }

    private var belts: ItemAdapter<Startup.Station.Feature>? = null

    override fun onViewModelReady(vm: HomeFragmentVM) {
        val root = requireView()
        vm.backgroundColor?.let { root.setBackgroundColor(util.parseColor(it)) }
        vm.heroVm.heroSlides?.value?.firstOrNull()?.let { bindHero(vm, it) }
        root.findViewById<View>(R.id.btn_hero_options)!!.setOnClickListener {
            vm.heroVm.playerCallbacks.onOptionsClicked(heroCard?.getCardState() ?: HeroCardState(null, null, null, "", ""))
        }
        root.findViewById<View>(R.id.btn_hero_play)!!.setOnClickListener { vm.heroVm.playerCallbacks.onPlayRequested(null, null, null, false) }
        HeroStateManager.addObserver(heroObserver)
        belts = root.findViewById<RecyclerView>(R.id.rv_items)!!.showRows(ItemAdapter<Startup.Station.Feature>(R.layout.item_belt) { row, feature ->
            val belt = ViewModelFactory.create(ContentBeltVM::class.java).also { vm.addChild(it) }
            belt.bindFeature(AppSession.startup.value?.layoutType ?: Startup.LayoutType.THEME_ONE, feature)
            row.findViewById<TextView>(R.id.tv_title)!!.text = feature.title
            row.findViewById<View>(R.id.tv_title)!!.setOnClickListener { vm.itemListener.onFeatureClicked(feature) }
            bindBeltItems(vm, feature, row.findViewById(R.id.items)!!)
        })
    }

    /** Creates the card of the slide's hero type and starts it on the slide. */
    private fun bindHero(vm: HomeFragmentVM, slide: Startup.Station.Feature.HeroSlide) {
        fun <T : androidx.lifecycle.ViewModel> card(type: Class<T>) = ViewModelFactory.create(type).also { vm.addChild(it as base.BaseViewModel<*>) }
        heroCard = when (slide.heroType) {
            HeroType.NOW_PLAYING_THEME_1 -> card(NowPlaying1VM::class.java).apply { start(slide) }
            HeroType.NOW_PLAYING_THEME_2 -> card(NowPlaying2VM::class.java).apply { selectSlide(slide) }
            HeroType.NOW_PLAYING_THEME_3 -> card(NowPlaying3VM::class.java).apply { start(slide) }
            HeroType.HOME_TWO_NOW_PLAYING -> card(HomeTwoNowPlayingVM::class.java).apply { start(slide) }
            HeroType.TRACKS_THEME_1 -> card(Tracks1VM::class.java).apply { bind(slide) }
            HeroType.SCHEDULE_THEME_1 -> card(Schedule1VM::class.java).apply { bind(slide) }
            HeroType.PODCASTS_THEME_1 -> card(Podcasts1VM::class.java).apply { bind(slide) }
            HeroType.LATEST_PODCAST_THEME_1 -> card(LatestPodcast1VM::class.java).apply { bind(slide) }
            HeroType.IMAGE_THEME_1 -> null.also { card(Image1VM::class.java).apply { setSlide(slide); heroText = { HeroCardState(url, null, null, slide.title.orEmpty(), "") } } }
            HeroType.VIDEO_THEME_1 -> null.also { card(Video1VM::class.java).apply { setSlide(slide); heroText = { HeroCardState(urlLiveData.value, null, null, slide.title.orEmpty(), "") } } }
            HeroType.WEBLINK_THEME_1 -> null.also { card(WebLink1VM::class.java).apply { setSlide(slide); heroText = { HeroCardState(slide.url, null, null, slide.title.orEmpty(), slide.linkUrl.orEmpty()) } } }
            null -> null
        }
        heroCard?.let { card -> heroText = { card.getCardState() } }
        showHero()
    }

    private fun showHero() {
        val state = heroText() ?: return
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_hero_label)!!.text = state.label
        root.findViewById<TextView>(R.id.tv_hero_title)!!.text = state.title
        root.findViewById<TextView>(R.id.tv_hero_subtitle)!!.text = state.subtitle
    }

    /** The first items of a belt's feature, by its type; a tap opens the item. */
    private fun bindBeltItems(vm: HomeFragmentVM, feature: Startup.Station.Feature, items: ViewGroup) {
        items.removeAllViews()
        fun item(text: String?, open: () -> Unit) = items.addView(TextView(requireContext()).apply {
            this.text = text
            setPadding(0, 8, 0, 8)
            setOnClickListener { open() }
        })
        when (feature.type) {
            Startup.FeatureType.RSS -> feature.feeds?.firstOrNull()?.id?.let { NewsFeedRepo.getNewsItemsForFeed(it)?.value }.orEmpty().take(3).forEach { news ->
                val newsVM = ViewModelFactory.create(ContentBeltNewsItemVM::class.java).also { vm.addChild(it) }
                newsVM.setView(object : ContentBeltNewsItemVM.NewsItemActions {
                    override fun onNewsItemClicked(newsItem: NewsItem) = vm.itemListener.onNewsItemClicked(newsItem)
                })
                newsVM.bindNewsItem(AppSession.startup.value?.layoutType ?: Startup.LayoutType.THEME_ONE, news)
                item(newsVM.getNewsItemVM().title) { newsVM.handleClick() }
            }
            Startup.FeatureType.SCHEDULE -> ScheduleFeedRepo.getEpisodesForDay(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR))
                .filter { it.isInPast }.takeLast(3).forEach { episode ->
                    val catchup = ViewModelFactory.create(ContentBeltCatchupItemVM::class.java).also { vm.addChild(it) }
                    catchup.setView(object : ContentBeltCatchupItemVM.CatchupItemActions {
                        override fun onEpisodeSelected(it: Episode) = vm.itemListener.onEpisodeClicked(it)
                    })
                    catchup.bindEpisode(episode, feature)
                    item("${episode.episodeTitle} - ${catchup.getSubtitle()}") { catchup.notifyEpisodeClicked() }
                }
            Startup.FeatureType.SOCIAL_BELT, Startup.FeatureType.SOCIAL -> feature.id?.let { SocialFeedRepo.getSocialItemsForFeature(it) }.orEmpty().take(3)
                .forEach { post -> item(post.text ?: post.caption) { vm.itemListener.onSocialItemClicked(post, feature) } }
            Startup.FeatureType.WEB -> item(feature.url) { vm.itemListener.onLinkClicked(Startup.Station.Link().apply { url = feature.url }, feature) }
            Startup.FeatureType.STATIONS -> AppSession.stations.filter { it != AppSession.currentStation() }
                .forEach { station -> item(station.name) { vm.itemListener.onStationClicked(station) } }
            Startup.FeatureType.ADVERT_INTERNAL -> AppSession.getAdverts(Startup.AdvertType.MPU).firstOrNull()?.let { advert ->
                val slot = FrameLayout(requireContext()).also { items.addView(it) }
                ViewModelFactory.create(ContentBeltAdvertVM::class.java).also { vm.addChild(it) }.apply {
                    bindAdvert(advert, 0)
                    getMPUAdvertVM().spec?.let { it.provider.show(it, slot, AdvertEvents { d -> adverts += d }) }
                }
            }
            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        HeroStateManager.removeObserver(heroObserver)
        adverts.forEach { it.dispose() }
        adverts.clear()
    }

    private fun open(intent: Intent) = startActivity(intent)

    override fun download(downloadRequest: DownloadRequest) = DownloadManager.download(downloadRequest)

    override fun sendEmail(editionPicker: EmailIntentData) =
        open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_EMAIL, editionPicker.addresses))

    override fun chooseEmailAddress(emailAddresses: Array<String>) {
        AlertDialog.Builder(requireContext()).setItems(emailAddresses) { _, i -> sendEmail(EmailIntentData(arrayOf(emailAddresses[i]))) }.show()
    }

    override fun openContactNumber(windowExtras: NumberIntentData) = open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${windowExtras.number}")))

    override fun openSecondaryLink(windowExtras: LinkIntentData) = openLink(windowExtras.link, null)

    override fun share(shareTask: ShareData) =
        open(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${shareTask.text} ${shareTask.link}".trim()), null))

    override fun openContactLink(windowExtras: LinkIntentData, logo: String?) = openLink(windowExtras.link, null)

    /** The options menu: each action's title; picking one does it. */
    override fun showMetadata(metadata: HeroCardState, actions: List<ItemAction>) {
        AlertDialog.Builder(requireContext()).setTitle(metadata.title)
            .setItems(actions.map { it.title }.toTypedArray()) { _, i -> actions[i].action() }.show()
    }

    override fun openGallery(galleryName: String?, galleryTitle: String?, track: String?, forward: Boolean) {}

    override fun openLink(link: String, type: String?) = open(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
}
