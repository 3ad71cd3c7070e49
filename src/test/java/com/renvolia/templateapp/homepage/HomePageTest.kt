package com.renvolia.templateapp.homepage

import android.app.AlertDialog
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.ViewModelFactory
import com.renvolia.templateapp.core.news.NewsFeedRepo
import com.renvolia.templateapp.core.tracks.TracksFeedRepo
import com.renvolia.templateapp.idle
import com.renvolia.templateapp.startHome
import com.renvolia.templateapp.view.activity.news.NewsActivity
import com.renvolia.templateapp.viewmodel.view.HomeHeroOptionsVM
import com.renvolia.templateapp.viewmodel.view.HomeHeroVM
import com.renvolia.templateapp.waitUntil
import hero.HeroStateManager
import hero.HeroStateManager.HeroState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import playback.PlaybackManager
import session.AppSession
import stations.StationManager
import templateapp.R
import ui.NavigationEvent

@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    @Test
    fun heroShowsThePlayingTrackItsOptionsAndTheBeltsOpenTheirItems() {
        val home = startHome()
        // The player was last on the station's stream
        AppSession.currentStation()!!.play()
        PlaybackManager.stop()
        waitUntil { home.findViewById<TextView>(R.id.tv_hero_title)!!.text.toString() == "Northern Lights" }
        assertEquals("Northern Lights", home.findViewById<TextView>(R.id.tv_hero_title)!!.text.toString())
        assertEquals("The Hill Band", home.findViewById<TextView>(R.id.tv_hero_subtitle)!!.text.toString())

        home.findViewById<android.view.View>(R.id.btn_hero_options)!!.performClick()
        val options = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val titles = (0 until options.listView.adapter.count).map { options.listView.adapter.getItem(it).toString() }
        assertEquals(listOf("Share", "Set as default station"), titles)
        shadowOf(options).clickOnItem(1)
        assertEquals("north", StationManager.defaultStation()?.stationId)

        waitUntil { NewsFeedRepo.getNewsItemsForFeed("north-local")?.value != null }
        home.showPage(navigation.Navigator.Destination.HOME, AppSession.homeFeature, null, null)
        idle()
        val belts = home.findViewById<RecyclerView>(R.id.rv_items)!!
        val news = belts.getChildAt(0).findViewById<ViewGroup>(R.id.items)!!
        assertEquals("Summer fair & parade this weekend", (news.getChildAt(0) as TextView).text.toString())
        news.getChildAt(0).performClick()
        assertEquals(NewsActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    @Test
    fun heroStateFollowsThePlayerAndTheTrack() {
        startHome()
        waitUntil { TracksFeedRepo.currentNowPlaying != null }
        AppSession.currentStation()!!.play()
        PlaybackManager.stop()
        assertEquals(HeroState.STATE_THREE, HeroStateManager.currentState())
        AppSession.currentStation()!!.play()
        idle()
        assertEquals(HeroState.STATE_FIVE, HeroStateManager.currentState())
        PlaybackManager.play(com.renvolia.templateapp.core.schedule.Episode().apply { id = "e"; catchupUrl = "http://localhost:8765/audio/sample.wav" })
        idle()
        assertEquals(HeroState.STATE_SIX, HeroStateManager.currentState())
        PlaybackManager.stop()
        assertEquals(HeroState.STATE_FOUR, HeroStateManager.currentState())
    }

    @Test
    fun optionsListContactsForShowsAndServicesOnly() {
        startHome()
        val hero = ViewModelFactory.create(HomeHeroVM::class.java)
        fun events(state: HeroState) = hero.buildOptions(state).map { it.event }
        assertEquals(
            listOf(NavigationEvent.SHARE, NavigationEvent.CALL_US, NavigationEvent.WHATS_APP, NavigationEvent.TEXT_US,
                NavigationEvent.EMAIL_US, NavigationEvent.RECORD_MESSAGE, NavigationEvent.SET_AS_DEFAULT_STATION),
            events(HeroState.STATE_ONE))
        StationManager.setDefaultStation("north")
        assertEquals(listOf(NavigationEvent.SHARE), events(HeroState.STATE_THREE))
    }

    @Test
    fun heroActionsOverflowFromTheFourthOn() {
        startHome()
        waitUntil { TracksFeedRepo.currentNowPlaying != null }
        val options = ViewModelFactory.create(HomeHeroOptionsVM::class.java)
        options.onSlideSelected(AppSession.homeFeature!!.heroSlides!!.first())
        options.updateActions(HeroState.STATE_FIVE)
        val actions = options.actions.value!!
        assertEquals(listOf(NavigationEvent.SHARE, NavigationEvent.LIKE, NavigationEvent.RECORD_MESSAGE, NavigationEvent.CALL_US,
            NavigationEvent.EMAIL_US, NavigationEvent.TEXT_US, NavigationEvent.WHATS_APP, NavigationEvent.MORE), actions.actions)
        assertEquals(actions.actions.drop(3), actions.overflowActions)
        options.updateActions(HeroState.STATE_ONE)
        assertEquals(NavigationEvent.MORE_INFO, options.actions.value!!.actions.last())
    }
}
