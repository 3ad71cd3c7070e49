/*
 * Hosts the home screen. It binds the toolbar, drawer, play bar and first available banner to
 * HomeActivityVM, and acts as the FeatureInfo host that turns a destination or feature into a
 * page. onCreate starts the view model with the startup's layout type, and onViewModelReady then
 * wires the views. showPage picks a destination, mapping a feature's type through PAGES when none
 * is given. It then replaces the page container with a fragment, starts another activity, or
 * switches station and restarts this screen.
 */
package com.renvolia.templateapp.view.activity.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import base.ViewModelFactory
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.ActivityAIMViewModelLazy
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.news.NewsFeedRepo
import com.renvolia.templateapp.core.news.NewsItem
import com.renvolia.templateapp.view.activity.alarmsettings.AlarmSettingsActivity
import com.renvolia.templateapp.view.activity.areas.AreasActivity
import com.renvolia.templateapp.view.activity.categories.CategoriesActivity
import com.renvolia.templateapp.view.activity.defaultstationselection.DefaultStationSelectionActivity
import com.renvolia.templateapp.view.activity.news.NewsActivity
import com.renvolia.templateapp.view.activity.ondemand.OnDemandActivity
import com.renvolia.templateapp.view.fragment.news.NewsFeedFragment
import com.renvolia.templateapp.view.fragment.schedule.ScheduleDayFragment
import com.renvolia.templateapp.view.fragment.schedule.ScheduleDetailPagerFragment
import com.renvolia.templateapp.core.social.SocialItem
import com.renvolia.templateapp.core.youtube.YouTubeFeedRepo
import com.renvolia.templateapp.view.fragment.social.SocialFragment
import com.renvolia.templateapp.view.fragment.contacts.ContactsFragment
import com.renvolia.templateapp.view.fragment.frequencies.FrequenciesFragment
import com.renvolia.templateapp.view.fragment.home.HomeFragment
import com.renvolia.templateapp.view.fragment.settings.SettingsFragment
import com.renvolia.templateapp.view.fragment.sleeptimer.SleepTimerFragment
import com.renvolia.templateapp.view.fragment.stations.StationsFragment
import com.renvolia.templateapp.view.fragment.tracks.FavouriteTracksFragment
import com.renvolia.templateapp.view.fragment.web.WebFragment
import com.renvolia.templateapp.view.fragment.youtube.YouTubeDetailPagerFragment
import com.renvolia.templateapp.view.fragment.youtube.YouTubeFeedFragment
import com.renvolia.templateapp.viewmodel.activity.home.HomeActivityVM
import com.renvolia.templateapp.viewmodel.adapter.drawer.stationswitcher.StationSwitcherItemVM
import menu.MenuItem
import navigation.FeatureInfo
import navigation.Navigator.Destination
import session.AppSession
import cmp.CmpProvider
import java.util.Calendar
import templateapp.R

/** The home screen: toolbar, drawer menu with the station switcher, the pages, the banner and the play bar. */
class HomeActivity : BaseActivity(), HomeActivityVM.View, FeatureInfo.Host {

    private val viewModel: HomeActivityVM by ActivityAIMViewModelLazy(this, HomeActivityVM::class) {
        defaultViewModelProviderFactory
    }

    /**
     * Looked up again on each access; the !! throws if the layout has no drawer.
     */
    private val drawer: DrawerLayout get() = findViewById(R.id.drawer_layout)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A redirected activity stops here, before the layout or view model is set up.
        if (isRedirected) return
        setContentView(R.layout.activity_home)
        viewModel.setView(this)
        // The layout type is null while the session has no startup value, and is passed on as is.
        viewModel.start(AppSession.startup.value?.layoutType, FeatureInfo(this))
    }

    override fun onViewModelReady(vm: HomeActivityVM) {
        vm.homeToolbarVM.title.observe(this) { findViewById<TextView>(R.id.tv_toolbar_title)!!.text = it }
        findViewById<Button>(R.id.btn_menu)!!.setOnClickListener { vm.homeToolbarVM.onMenuClicked() }
        bindDrawer(vm)
        bindPlayBar(vm)
        val slot = findViewById<FrameLayout>(R.id.banner_slot)!!
        // Banners are tried in this order and only the first non-null one is shown; for example,
        // with only the AdMob and Triton banners set, AdMob shows.
        listOfNotNull(vm.adManagerBanner, vm.adMobBanner, vm.aimBanner, vm.tritonBanner).firstOrNull()?.let {
            it.provider.show(it, slot, vm.eventListener)
        }
    }

    private fun bindDrawer(vm: HomeActivityVM) {
        val drawerVM = vm.drawerVM
        val menu = ItemAdapter<MenuItem>(R.layout.item_menu) { row, item ->
            row.findViewById<TextView>(R.id.tv_title)!!.text = item.title
            val icon = row.findViewById<View>(R.id.v_icon)!!
            // An item with no icon colour is grey.
            icon.setBackgroundColor(item.iconColor ?: Color.GRAY)
            // Only items with an enabled state change after binding: icon colour and activated
            // state follow each change, falling back to grey when the chosen colour is null.
            item.enabledState?.observe(this) { enabled ->
                icon.setBackgroundColor((if (enabled) item.enabledIconColor else item.iconColor) ?: Color.GRAY)
                row.isActivated = enabled
            }
            row.setOnClickListener {
                // The drawer closes before the click is passed on, so it doesn't stay open over
                // the page that the click opens.
                drawer.closeDrawers()
                drawerVM.menuClickListener.onMenuItemClick(item)
            }
        }
        findViewById<RecyclerView>(R.id.rv_menu)!!.showRows(menu)
        drawerVM.menuItems.observe(this) { menu.items = it }

        val switcher = drawerVM.stationSwitcher
        findViewById<TextView>(R.id.tv_station_switcher_title)!!.apply {
            isVisible = drawerVM.stationSwitcherVisible
            text = switcher.title
        }
        // Each call of this row binder creates a new StationSwitcherItemVM and adds it as a child
        // of the switcher; a tap goes from the row's view model back to switcher.onStationClicked.
        val stationRows = ItemAdapter<Startup.Station>(R.layout.item_station) { row, station ->
            val rowVM = ViewModelFactory.create(StationSwitcherItemVM::class.java)
            switcher.addChild(rowVM)
            rowVM.setView(object : StationSwitcherItemVM.StationSwitcherActions {
                override fun onStationSelected(station: Startup.Station) = switcher.onStationClicked(station)
            })
            rowVM.setStation(station)
            (row as TextView).text = "${rowVM.getStationVM().stationNumber}. ${rowVM.getStationVM().station?.name}"
            row.setOnClickListener { rowVM.notifyStationSelected() }
        }
        findViewById<RecyclerView>(R.id.rv_stations)!!.showRows(stationRows)
        // Rows are filled only when the switcher is visible; otherwise the list stays empty.
        if (drawerVM.stationSwitcherVisible) stationRows.items = switcher.stations.orEmpty()
    }

    private fun bindPlayBar(vm: HomeActivityVM) {
        val playBar = vm.playBarVM
        playBar.title.observe(this) { findViewById<TextView>(R.id.tv_play_bar_title)!!.text = it }
        val play = findViewById<Button>(R.id.btn_play)!!
        play.setOnClickListener { playBar.onPlayClicked() }
        // The button names the action: stop while playing, play otherwise.
        playBar.playing.observe(this) { play.setText(if (it) R.string.play_bar_stop else R.string.play_bar_play) }
        val live = findViewById<TextView>(R.id.tv_live_indicator)!!
        playBar.liveIndicatorVM.isOnDemand.observe(this) { onDemand ->
            live.setText(if (onDemand) R.string.on_demand else R.string.live)
            // On demand shows dark grey; live shows the indicator's primary colour.
            live.setBackgroundColor(if (onDemand) Color.DKGRAY else playBar.liveIndicatorVM.primaryColor.color)
        }
        live.setOnClickListener { playBar.liveIndicatorVM.openLiveStation() }
        val like = findViewById<Button>(R.id.btn_like)!!
        playBar.track.observe(this) { track ->
            findViewById<TextView>(R.id.tv_play_bar_track)!!.text = track?.let { "${it.trackTitle} - ${it.trackArtist}" }
            // The like button is hidden while there is no track.
            like.isVisible = track != null
        }
        playBar.liked.observe(this) { like.setText(if (it) R.string.liked else R.string.like) }
        like.setOnClickListener { playBar.onLikeClicked() }
    }

    override fun onMenuClicked() {
        drawer.openDrawer(GravityCompat.START)
    }

    override fun onBackPressed() {
        // Hands the back press to the dispatcher, so callbacks registered there see it first.
        onBackPressedDispatcher.onBackPressed()
    }

    /** The page host: shows the page of a destination, or of a feature's type. */
    override fun showPage(destination: Destination?, feature: Startup.Station.Feature?, feed: Any?, data: Any?) {
        // An explicit destination wins; otherwise the feature's type is looked up in PAGES. Types
        // not in PAGES give null and fall to the else branch below.
        when (val page = destination ?: feature?.type?.let { PAGES[it] }) {
            Destination.HOME -> show(HomeFragment(), root = true)
            // The URL is the first one present: a link's url, a social item's link, plain string
            // data, the feature's url, then the url of the session's first feature of the same
            // type.
            Destination.WEB -> show(WebFragment.newInstance((data as? Startup.Station.Link)?.url ?: (data as? SocialItem)?.linkUrl ?: data as? String
                ?: feature?.url ?: feature?.type?.let { AppSession.getFeatures(it).firstOrNull()?.url }))
            Destination.SETTINGS -> show(SettingsFragment())
            // Opens the consent preferences without changing the page.
            Destination.CMP_PREFERENCES -> CmpProvider.showPreferences(this)
            Destination.SOCIAL -> show(SocialFragment())
            Destination.YOU_TUBE_ITEM_DETAIL -> {
                val feedId = (feed as? Startup.Station.Feed)?.id
                // Start is the item's position in the feed's loaded list. indexOf gives -1 when
                // the item isn't there, and maxOf turns that into 0; with no feed id or no list,
                // start is 0.
                val start = feedId?.let { YouTubeFeedRepo.getYouTubeItemsFor(it)?.value?.indexOf(data) } ?: 0
                show(YouTubeDetailPagerFragment.newInstance(feature?.id, feedId, maxOf(start, 0)))
            }
            // Opens on today's day of the year.
            Destination.SCHEDULE -> show(ScheduleDayFragment.newInstance(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)))
            // Data must be a Pair of two Ints (day, index). Other data shows nothing, and non-Int
            // parts throw ClassCastException.
            Destination.SCHEDULE_DETAIL -> (data as? Pair<*, *>)?.let { (day, index) ->
                show(ScheduleDetailPagerFragment.newInstance(day as Int, index as Int))
            }
            Destination.NEWS_FEEDS -> show(NewsFeedFragment.newInstance(feature?.id, feature?.feeds?.firstOrNull()?.id))
            Destination.NEWS_ITEM_DETAIL, Destination.NEWS_SEARCH -> {
                val item = data as? NewsItem
                // The feed argument is preferred; otherwise the item's own feed is used.
                val feedId = ((feed as? Startup.Station.Feed) ?: item?.feed)?.id
                val start = feedId?.let { NewsFeedRepo.getNewsItemsForFeed(it)?.value?.indexOf(item) } ?: 0
                // For NEWS_SEARCH the data is the query string, so item is null and search_query
                // is set; for detail it is the other way round. page_ordinal carries which of the
                // two destinations this was.
                startActivity(Intent(this, NewsActivity::class.java).putExtras(bundleOf(
                    "page_ordinal" to page.ordinal,
                    "feature_id" to (feature ?: item?.feature)?.id,
                    "feed_id" to feedId,
                    "pager_start_idx" to maxOf(start, 0),
                    "search_query" to data as? String,
                )))
            }
            // Both on-demand destinations open the same activity, told apart by page_ordinal.
            Destination.ON_DEMAND, Destination.ON_DEMAND_DOWNLOADS -> startActivity(Intent(this, OnDemandActivity::class.java).putExtras(bundleOf(
                "page_ordinal" to page.ordinal,
                "feature_id" to feature?.id,
                "feed_id" to (feed as? Startup.Station.Feed)?.id,
            )))
            Destination.FAVOURITE_TRACKS -> show(FavouriteTracksFragment())
            Destination.STATIONS -> show(StationsFragment())
            Destination.FREQUENCIES -> show(FrequenciesFragment())
            Destination.SLEEP_TIMER -> show(SleepTimerFragment())
            Destination.ALARM -> startActivity(Intent(this, AlarmSettingsActivity::class.java))
            Destination.AREA_SETTINGS -> startActivity(Intent(this, AreasActivity::class.java))
            Destination.CATEGORY_SETTINGS -> startActivity(Intent(this, CategoriesActivity::class.java))
            // FORCE is false, so the picker only changes the default and returns here.
            Destination.DEFAULT_STATION_SETTINGS -> startActivity(Intent(this, DefaultStationSelectionActivity::class.java).putExtra(DefaultStationSelectionActivity.FORCE, false))
            // Switches the session's station, then starts a fresh home screen and finishes this
            // one, so home is recreated after the change.
            Destination.STATION_CHANGE -> {
                AppSession.changeStation(data as? String)
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
            else -> when (feature?.type) {
                Startup.FeatureType.YOUTUBE -> show(YouTubeFeedFragment.newInstance(feature.id, feature.feeds?.firstOrNull()?.id))
                Startup.FeatureType.CONTACTS -> show(ContactsFragment.newInstance(apps = false))
                Startup.FeatureType.OTHER_APPS -> show(ContactsFragment.newInstance(apps = true))
                else -> {}
            }
        }
    }

    /**
     * A root page replaces the container without a back stack entry. Other pages are added to the
     * back stack, so back returns to the page before.
     */
    private fun show(page: Fragment, root: Boolean = false) {
        supportFragmentManager.beginTransaction().replace(R.id.page_container, page).apply {
            if (!root) addToBackStack(null)
        }.commit()
    }

    /**
     * PRIVACY and TERMS also map to WEB, which then takes its URL from the feature.
     */
    companion object {
        /** The page of each feature type */
        private val PAGES = mapOf(
            Startup.FeatureType.HOME to Destination.HOME,
            Startup.FeatureType.WEB to Destination.WEB,
            Startup.FeatureType.PRIVACY to Destination.WEB,
            Startup.FeatureType.TERMS to Destination.WEB,
            Startup.FeatureType.SCHEDULE to Destination.SCHEDULE,
            Startup.FeatureType.RSS to Destination.NEWS_FEEDS,
            Startup.FeatureType.ON_DEMAND to Destination.ON_DEMAND,
            Startup.FeatureType.SOCIAL to Destination.SOCIAL,
            Startup.FeatureType.FAVOURITES to Destination.FAVOURITE_TRACKS,
            Startup.FeatureType.STATIONS to Destination.STATIONS,
            Startup.FeatureType.FREQUENCIES to Destination.FREQUENCIES,
            Startup.FeatureType.SLEEP_TIMER to Destination.SLEEP_TIMER,
            Startup.FeatureType.ALARM to Destination.ALARM,
            Startup.FeatureType.SETTINGS to Destination.SETTINGS,
        )
    }
}
