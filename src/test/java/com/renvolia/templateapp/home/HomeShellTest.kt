/*
 * Robolectric tests of the home shell after startHome. They cover the drawer's menu and its alarm
 * state, the station switcher, the play bar, the banner slot, restoring a cached feature,
 * per-station advert specs and the player's listener events. Each test starts from the loaded
 * configuration with consent given, and several rebuild HomeActivity or its view model to see what
 * a new instance picks up. They rely on the test configuration's stations, features and adverts.
 */
package com.renvolia.templateapp.home

import alarms.AlarmRepository
import android.app.AlertDialog
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.ViewModelFactory
import cache.FeatureCache
import com.renvolia.framework.adverts.google.admanager.AdManagerAdverts
import com.renvolia.framework.adverts.triton.TritonAdverts
import com.renvolia.templateapp.core.news.NewsFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.idle
import com.renvolia.templateapp.startHome
import com.renvolia.templateapp.waitUntil
import com.renvolia.templateapp.view.activity.home.HomeActivity
import com.renvolia.templateapp.view.fragment.web.WebFragment
import com.renvolia.templateapp.viewmodel.activity.home.HomeActivityVM
import aim.AimAdverts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import playback.PlaybackManager
import player.PlayerEvent
import player.PlayerListener
import player.Service
import session.AppSession
import status.PlaybackStatus
import templateapp.R

@RunWith(RobolectricTestRunner::class)
class HomeShellTest {

    /**
     * The adapter's generic type is erased at runtime, so the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    private fun HomeActivity.menuTitles(): List<String?> {
        val menu = findViewById<RecyclerView>(R.id.rv_menu)!!
        assertEquals("Home", menu.getChildAt(0).findViewById<TextView>(R.id.tv_title)!!.text.toString())
        return (menu.adapter as com.renvolia.framework.list.ItemAdapter<menu.MenuItem>).items.map { it.title }
    }

    @Test
    fun drawerListsMenuFeaturesAndFollowsTheAlarm() {
        val home = startHome()
        assertEquals(listOf("Home", "Schedule", "News", "Podcasts", "Videos", "My tracks", "Frequencies", "Sleep timer", "Contact us", "Our apps", "Social", "Our website", "Alarm", "Settings"), home.menuTitles())
        // The alarm menu item carries its own enabled state, which must track AlarmRepository just
        // as the drawer's alarmEnabled does.
        val alarmItem = home.viewModels().drawerVM.menuItems.value!!.single { it.feature.type == Startup.FeatureType.ALARM }
        assertEquals(false, alarmItem.enabledState?.value)
        assertEquals(true, home.viewModels().drawerVM.alarmSet.value)
        // Setting and cancelling through the repository, not the screen, must still update the
        // menu item at once.
        AlarmRepository.set(6, 30)
        assertEquals(true, alarmItem.enabledState?.value)
        assertEquals(true, home.viewModels().drawerVM.alarmEnabled.value)
        AlarmRepository.cancel()
        assertEquals(false, alarmItem.enabledState?.value)
    }

    @Test
    fun stationSwitcherChangesTheCurrentStationAndItsNowPlaying() {
        val home = startHome()
        // Waits until the like button is shown, so the hero has content from the first station
        // before the switch.
        waitUntil { home.findViewById<Button>(R.id.btn_like)!!.isShown }
        val stations = home.findViewById<RecyclerView>(R.id.rv_stations)!!
        // With seven stations configured, six rows show, and the first is numbered 2, that
        // station's place in the list.
        assertEquals(6, stations.childCount)
        assertEquals("2. Radio South", (stations.getChildAt(0) as TextView).text.toString())
        stations.getChildAt(0).performClick()
        idle()
        assertEquals("south", AppSession.currentStation()?.stationId)
        // Switching station finishes home and starts a new one, which is built here from the
        // started intent.
        assertTrue(home.isFinishing)
        val south = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle()
        // Radio South has no track feature: Radio North's track is gone from the play bar and the hero
        assertEquals("", south.findViewById<TextView>(R.id.tv_play_bar_track)!!.text.toString())
        assertFalse(south.findViewById<Button>(R.id.btn_like)!!.isShown)
        south.findViewById<android.view.View>(R.id.btn_hero_options)!!.performClick()
        val options = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val titles = (0 until options.listView.adapter.count).map { options.listView.adapter.getItem(it).toString() }
        assertEquals(listOf("Share", "Call the studio", "Text us", "Email us", "Set as default station"), titles)
        // Item 2 is Text us, so the started intent must be an SMS one to the station's number.
        shadowOf(options).clickOnItem(2)
        val text = shadowOf(south).nextStartedActivity
        assertEquals("smsto:+44 7700 900100", text.data.toString())
    }

    @Test
    fun playBarPlaysAndStopsTheLiveStream() {
        val home = startHome()
        val play = home.findViewById<Button>(R.id.btn_play)!!
        assertEquals("LIVE", home.findViewById<TextView>(R.id.tv_live_indicator)!!.text.toString())
        // One click starts the current station's live service and the button turns to Stop; a
        // second click stops it.
        play.performClick()
        idle()
        assertEquals(PlaybackStatus.PLAYING, PlaybackManager.playbackState)
        assertEquals("north", PlaybackManager.currentService?.id)
        assertEquals("Stop", play.text.toString())
        play.performClick()
        idle()
        assertEquals(PlaybackStatus.STOPPED, PlaybackManager.playbackState)
        assertEquals("Play", play.text.toString())
    }

    @Test
    fun bannerSlotShowsThePlaceholderOfTheConfiguredAdvert() {
        val home = startHome()
        val slot = home.findViewById<android.widget.FrameLayout>(R.id.banner_slot)!!
        // The slot's first child is a text placeholder naming the advert source, not a real
        // advert.
        assertEquals("AdManager advert (banner)", (slot.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun cachedWebItemOpensAfterHomeAndAnUnknownNewsItemIsDropped() {
        val url = "http://localhost:8765/pages/about.html"
        // A cached web feature is restored before home starts, so home must open it as its page
        // and then clear the cache.
        FeatureCache.restore(FeatureCache.CachedFeature("web", url = url))
        val home = startHome()
        val page = home.supportFragmentManager.findFragmentById(R.id.page_container)
        assertEquals(url, (page as WebFragment).url)
        assertNull(FeatureCache.cachedFeature)

        // The news feed must be loaded first, so the dropped item is truly unknown rather than
        // merely not yet loaded.
        waitUntil { NewsFeedRepo.getNewsItemsForFeed("north-local")?.value != null }
        FeatureCache.restore(FeatureCache.CachedFeature("rss", "north-local", "no-such-item"))
        // A new home instance consumes the cache even when the item cannot be found.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertNull(FeatureCache.cachedFeature)
    }

    @Test
    fun advertSpecsFollowEachSource() {
        startHome()
        val north = ViewModelFactory.create(HomeActivityVM::class.java)
        // start is given an empty feature-info callback, as only the advert fields are read.
        north.start(null, navigation.FeatureInfo { _, _, _, _ -> })
        val banner = north.adManagerBanner!!
        assertEquals(listOf(AdManagerAdverts.Size.BANNER, AdManagerAdverts.Size.LARGE_BANNER), banner.sizes)
        assertEquals("/1234/north_banner", banner.params["ad_unit_id"])
        val param = (banner.params["ad_params"] as List<*>).single() as AdManagerAdverts.Param
        // The param value stays URL-encoded, with the ampersand as %26 and spaces as plus signs.
        assertEquals("genre" to "pop+%26+rock", param.key to param.value)
        assertEquals(AimAdverts.Placement.LIVE_AUDIO_PRE_ROLL, north.liveAudioPreRollAd?.placement)
        assertNull(north.tritonBanner)

        // A view model made after the station switch takes south's adverts: tritonBanner is set
        // and adManagerBanner is null.
        AppSession.changeStation("south")
        val south = ViewModelFactory.create(HomeActivityVM::class.java)
        south.start(null, navigation.FeatureInfo { _, _, _, _ -> })
        assertEquals(listOf(TritonAdverts.Size.BANNER), south.tritonBanner?.sizes)
        assertEquals(300 to 60, TritonAdverts.Size.BANNER.x to TritonAdverts.Size.BANNER.y)
        assertNull(south.adManagerBanner)
    }

    @Test
    fun playerTellsItsListenersOfServiceAndStateChanges() {
        startHome()
        val events = mutableListOf<String>()
        val listener = object : PlayerListener {
            override fun onServiceChanged(service: Service?) { events += "service ${service?.id}" }
            override fun onPlayerEvent(event: PlayerEvent?) { events += "${event?.status}" }
        }
        PlaybackManager.addListener(listener)
        // Playing the current station first reports the service change, then the buffering and
        // playing states, and stop adds stopped.
        AppSession.currentStation()!!.play()
        idle()
        PlaybackManager.stop()
        PlaybackManager.removeListener(listener)
        assertEquals(listOf("service north", "BUFFERING", "PLAYING", "STOPPED"), events)
        assertFalse(events.isEmpty())
    }

    /**
     * Fetches the same HomeActivityVM the activity uses, as ViewModelProvider returns the instance
     * already stored for it.
     */
    private fun HomeActivity.viewModels(): HomeActivityVM =
        androidx.lifecycle.ViewModelProvider(this)[HomeActivityVM::class.java]
}
