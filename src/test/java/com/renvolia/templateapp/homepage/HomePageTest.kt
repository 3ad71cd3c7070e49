/*
 * Exercises the home screen under Robolectric: the hero card at the top, its options dialog and
 * action row, the belts of news, video and podcast items below it, and the view models behind each
 * kind of hero card. Most tests begin with startHome() or homeOf(). homeOf() yields a HomeActivity
 * built for a chosen station, with the player stopped after playing that station's stream. Tests
 * then use waitUntil on a feed repository or a view before reading anything that depends on loaded
 * data. Session, playback, favourites and download state are read through shared objects such as
 * AppSession and PlaybackManager, so each test sets up the state it asserts on.
 */
package com.renvolia.templateapp.homepage

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.ViewModelFactory
import com.renvolia.templateapp.core.news.NewsFeedRepo
import com.renvolia.templateapp.core.od.ODFeedRepo
import com.renvolia.templateapp.core.od.ODItem
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.viewmodel.adapter.home.hero.home2nowplaying.HomeTwoNowPlayingVM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.nowplaying1.NowPlaying1VM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.nowplaying3.NowPlaying3VM
import com.renvolia.templateapp.viewmodel.adapter.home.hero.weblink1.WebLink1VM
import com.renvolia.templateapp.viewmodel.fragment.home.HomeFragmentVM
import navigation.Navigator
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.tracks.TracksFeedRepo
import com.renvolia.templateapp.core.youtube.YouTubeFeedRepo
import com.renvolia.templateapp.view.activity.home.HomeActivity
import com.renvolia.templateapp.view.activity.ondemand.OnDemandActivity
import com.renvolia.templateapp.view.fragment.sleeptimer.SleepTimerFragment
import com.renvolia.templateapp.view.fragment.youtube.YouTubeDetailPagerFragment
import downloads.DownloadManager
import favourites.FavouriteTracksRepo
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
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

/**
 * RobolectricTestRunner runs each test against a simulated Android framework, so activities,
 * dialogs and click handlers run on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    /**
     * Follows one path through the home screen: the hero's title and subtitle, then the options
     * dialog, where the second entry makes north the default station, then the news belt, whose
     * first item opens NewsActivity.
     */
    @Test
    fun heroShowsThePlayingTrackItsOptionsAndTheBeltsOpenTheirItems() {
        val home = startHome()
        // The player was last on the station's stream
        AppSession.currentStation()!!.play()
        PlaybackManager.stop()
        // The track title arrives after the activity starts, so the text is polled until it
        // matches and the assertions below read settled values.
        waitUntil { home.findViewById<TextView>(R.id.tv_hero_title)!!.text.toString() == "Northern Lights" }
        assertEquals("Northern Lights", home.findViewById<TextView>(R.id.tv_hero_title)!!.text.toString())
        assertEquals("The Hill Band", home.findViewById<TextView>(R.id.tv_hero_subtitle)!!.text.toString())

        home.findViewById<android.view.View>(R.id.btn_hero_options)!!.performClick()
        // ShadowAlertDialog returns the most recently shown dialog, which is the one opened by the
        // click above.
        val options = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val titles = (0 until options.listView.adapter.count).map { options.listView.adapter.getItem(it).toString() }
        assertEquals(listOf("Share", "Set as default station"), titles)
        // Index 1 is "Set as default station" in the list asserted just above.
        shadowOf(options).clickOnItem(1)
        assertEquals("north", StationManager.defaultStation()?.stationId)

        // The news belt can only show items once the north-local feed holds a value, so the page
        // is shown again after it loads.
        waitUntil { NewsFeedRepo.getNewsItemsForFeed("north-local")?.value != null }
        home.showPage(navigation.Navigator.Destination.HOME, AppSession.homeFeature, null, null)
        idle()
        val belts = home.findViewById<RecyclerView>(R.id.rv_items)!!
        // Child 0 of the belt list is the news belt; its R.id.items group holds one TextView per
        // news item.
        val news = belts.getChildAt(0).findViewById<ViewGroup>(R.id.items)!!
        assertEquals("Summer fair & parade this weekend", (news.getChildAt(0) as TextView).text.toString())
        news.getChildAt(0).performClick()
        // nextStartedActivity removes and returns the latest intent the activity started, so this
        // checks the intent from this click alone.
        assertEquals(NewsActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    /**
     * Each player change maps to one hero state: stopped after the stream gives STATE_THREE,
     * stream playing gives STATE_FIVE, an episode playing gives STATE_SIX, and stopped after that
     * episode gives STATE_FOUR.
     */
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
        // The episode carries only an id and a catch-up audio URL, which is enough for
        // PlaybackManager to play it.
        PlaybackManager.play(com.renvolia.templateapp.core.schedule.Episode().apply { id = "e"; catchupUrl = "http://localhost:8765/audio/sample.wav" })
        idle()
        assertEquals(HeroState.STATE_SIX, HeroStateManager.currentState())
        // Stopping after the episode gives STATE_FOUR rather than STATE_THREE, so the state
        // depends on what was last played and not only on whether anything plays.
        PlaybackManager.stop()
        assertEquals(HeroState.STATE_FOUR, HeroStateManager.currentState())
    }

    /**
     * In STATE_ONE the options hold share, every contact route and set-as-default. In STATE_THREE
     * with north already the default, only share remains.
     */
    @Test
    fun optionsListContactsForShowsAndServicesOnly() {
        startHome()
        val hero = ViewModelFactory.create(HomeHeroVM::class.java)
        // Reduces the built options to their events, so the lists are compared in order.
        fun events(state: HeroState) = hero.buildOptions(state).map { it.event }
        assertEquals(
            listOf(NavigationEvent.SHARE, NavigationEvent.CALL_US, NavigationEvent.WHATS_APP, NavigationEvent.TEXT_US,
                NavigationEvent.EMAIL_US, NavigationEvent.RECORD_MESSAGE, NavigationEvent.SET_AS_DEFAULT_STATION),
            events(HeroState.STATE_ONE))
        StationManager.setDefaultStation("north")
        assertEquals(listOf(NavigationEvent.SHARE), events(HeroState.STATE_THREE))
    }

    /**
     * In STATE_FIVE the eight actions end in MORE, and everything from the fourth action on is
     * also the overflow. Switching to STATE_ONE makes MORE_INFO the last action.
     */
    @Test
    fun heroActionsOverflowFromTheFourthOn() {
        startHome()
        waitUntil { TracksFeedRepo.currentNowPlaying != null }
        val options = ViewModelFactory.create(HomeHeroOptionsVM::class.java)
        // The first hero slide is selected before updateActions, so the actions are built for that
        // slide.
        options.onSlideSelected(AppSession.homeFeature!!.heroSlides!!.first())
        options.updateActions(HeroState.STATE_FIVE)
        val actions = options.actions.value!!
        assertEquals(listOf(NavigationEvent.SHARE, NavigationEvent.LIKE, NavigationEvent.RECORD_MESSAGE, NavigationEvent.CALL_US,
            NavigationEvent.EMAIL_US, NavigationEvent.TEXT_US, NavigationEvent.WHATS_APP, NavigationEvent.MORE), actions.actions)
        // drop(3) of the eight actions leaves five, CALL_US through MORE; the row itself keeps the
        // first three plus MORE.
        assertEquals(actions.actions.drop(3), actions.overflowActions)
        options.updateActions(HeroState.STATE_ONE)
        assertEquals(NavigationEvent.MORE_INFO, options.actions.value!!.actions.last())
    }

    /**
     * The activity from startHome() is finished at once. The returned one is built after the
     * station switch and the play-stop step, so it renders for that station from its first layout.
     */
    private fun homeOf(station: String): HomeActivity {
        startHome().finish()
        AppSession.changeStation(station)
        // The player was last on the station's stream
        AppSession.currentStation()!!.play()
        PlaybackManager.stop()
        // setup() runs the activity through create, start and resume before idle() lets pending
        // work run.
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }
    }

    private fun HomeActivity.tap(id: Int) = findViewById<View>(id)!!.performClick()

    private fun HomeActivity.page() = supportFragmentManager.findFragmentById(R.id.page_container)

    private fun HomeActivity.opened(): Intent = shadowOf(this).nextStartedActivity

    /**
     * Uses the east station's hero card, whose row shows four buttons and hides the contact
     * actions behind More.
     */
    @Test
    fun cardActionRowContactButtonsAndVideoAndPodcastBeltsReachThePage() {
        val home = homeOf("east")
        val row = home.findViewById<ViewGroup>(R.id.hero_actions)!!
        fun buttons() = (0 until row.childCount).map { (row.getChildAt(it) as Button).text.toString() }
        // Like joins the row only once the now-playing track is known, so the row is polled for
        // it.
        waitUntil { "Like" in buttons() }
        assertEquals(listOf("Share", "Like", "Record message", "More"), buttons())
        // Child 1 is Like; its click is expected to favourite the current now-playing track.
        row.getChildAt(1).performClick()
        assertTrue(FavouriteTracksRepo.isFavourite(TracksFeedRepo.currentNowPlaying!!))
        // More lists the actions the row hides, and a pick does it
        row.getChildAt(3).performClick()
        val more = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The dialog lists the same four contact actions that followed Record message in the
        // overflow test above.
        assertEquals(listOf("Call us", "Email us", "Text us", "Whats app"), (0 until more.listView.adapter.count).map { more.listView.adapter.getItem(it).toString() })
        // Index 2 is "Text us", which is expected to start an smsto intent with the station's
        // number.
        shadowOf(more).clickOnItem(2)
        assertEquals("smsto:+44 7700 900200", home.opened().data.toString())

        // The contact and secondary link buttons each start an intent for a station web page, and
        // the email button opens a dialog listing two addresses.
        home.tap(R.id.btn_contact_link)
        assertEquals("http://localhost:8765/pages/about.html", home.opened().data.toString())
        home.tap(R.id.btn_secondary_link)
        assertEquals("http://localhost:8765/pages/kids.html", home.opened().data.toString())
        home.tap(R.id.btn_email_addresses)
        assertEquals(2, (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.adapter.count)

        // The video belt needs the east-videos feed loaded before the page is rebuilt.
        waitUntil { YouTubeFeedRepo.getYouTubeItemsFor("east-videos")?.value != null }
        home.showPage(navigation.Navigator.Destination.HOME, AppSession.homeFeature, null, null)
        idle()
        // A holder exists only for a laid-out position, and findViewHolderForAdapterPosition
        // returns null otherwise. So the list scrolls to the belt first.
        fun beltItems(position: Int): ViewGroup {
            val belts = home.findViewById<RecyclerView>(R.id.rv_items)!!
            belts.scrollToPosition(position)
            idle()
            return belts.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.items)!!
        }
        // In belt 1, the child at index 1 is the "Interviews" channel; tapping it is expected to
        // launch OnDemandActivity.
        assertEquals("Interviews", (beltItems(1).getChildAt(1) as TextView).text.toString())
        beltItems(1).getChildAt(1).performClick()
        assertEquals(OnDemandActivity::class.java.name, home.opened().component?.className)
        // Belt 0's first item is a video; tapping it replaces the page with
        // YouTubeDetailPagerFragment.
        beltItems(0).getChildAt(0).performClick()
        idle()
        assertTrue(home.page() is YouTubeDetailPagerFragment)
        // Back leaves the video detail page before the sleep timer button is tapped.
        home.onBackPressed()
        idle()
        home.tap(R.id.btn_sleep_timer)
        idle()
        assertTrue(home.page() is SleepTimerFragment)
    }

    /**
     * Each station here has a different hero card, and each test step checks what its buttons or
     * the whole card do.
     */
    @Test
    fun cardButtonsCallTheCard() {
        val south = homeOf("south")
        waitUntil { south.findViewById<View>(R.id.btn_hero_more_info)!!.isShown }
        // The dark style's text colours
        assertEquals(Color.WHITE, south.findViewById<TextView>(R.id.tv_hero_title)!!.currentTextColor)
        assertEquals("On air", south.findViewById<TextView>(R.id.tv_hero_label)!!.text.toString())
        south.tap(R.id.btn_hero_more_info)
        // Html.fromHtml strips markup from the current show's description, so it compares equal to
        // the plain text the dialog shows.
        val show = Html.fromHtml(ScheduleFeedRepo.currentShow!!.episodeDescription, Html.FROM_HTML_MODE_LEGACY).toString()
        assertEquals(show, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        // For the bay and city cards, tapping anywhere on the hero opens a web page, a different
        // one for each.
        homeOf("bay").apply { tap(R.id.hero) }.also { assertEquals("http://localhost:8765/pages/kids.html", it.opened().data.toString()) }
        homeOf("city").apply { tap(R.id.hero) }.also { assertEquals("http://localhost:8765/pages/about.html", it.opened().data.toString()) }

        val hills = homeOf("hills")
        val like = hills.findViewById<Button>(R.id.btn_hero_like)!!
        waitUntil { like.isShown }
        like.performClick()
        assertEquals("Liked", like.text.toString())
        // The play bar follows the like given on the card
        assertEquals("Liked", hills.findViewById<Button>(R.id.btn_like)!!.text.toString())

        // The west card is the latest-podcast card, and its download button is expected to save
        // that podcast.
        val west = homeOf("west")
        waitUntil { ODFeedRepo.latestPodcast != null }
        val latest = ODFeedRepo.latestPodcast!!
        assertEquals("west-interviews", latest.feed.id)
        // Nothing is downloaded before the tap, so the wait below shows that the tap started the
        // download.
        assertNull(DownloadManager.downloaded(latest))
        west.tap(R.id.btn_hero_download)
        waitUntil { DownloadManager.downloaded(latest) != null }
    }

    /**
     * The first slide shows the latest podcast with a download button. The second slide shows the
     * same item as the on-demand item playing, without that button.
     */
    @Test
    fun latestPodcastCardShowsAndPlaysItsItemAndEachSlideHasItsCard() {
        val west = homeOf("west")
        waitUntil { ODFeedRepo.latestPodcast != null }
        val latest = ODFeedRepo.latestPodcast!!
        fun text(id: Int) = west.findViewById<TextView>(id)!!.text.toString()
        waitUntil { text(R.id.tv_hero_title) == latest.title }
        assertTrue(text(R.id.tv_hero_subtitle).isNotEmpty())
        west.tap(R.id.btn_hero_play)
        // The play button is expected to make the latest podcast the current service.
        assertEquals(latest.id, PlaybackManager.currentService?.id)

        // The second slide's card: the on-demand item playing, and no download of the first card
        val slides = west.findViewById<ViewGroup>(R.id.hero_slides)!!
        assertEquals("Now on demand", (slides.getChildAt(1) as Button).text.toString())
        slides.getChildAt(1).performClick()
        idle()
        assertEquals(latest.title, text(R.id.tv_hero_title))
        assertTrue(!west.findViewById<View>(R.id.btn_hero_download)!!.isShown)
        west.tap(R.id.btn_hero_options)
        // The options dialog is titled with the item shown on the card.
        assertEquals(latest.title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        // Playback is stopped before the test returns to the first slide; that card shows the same
        // podcast whether or not it plays.
        PlaybackManager.stop()
        slides.getChildAt(0).performClick()
        idle()
        assertEquals(latest.title, text(R.id.tv_hero_title))
        assertTrue(west.findViewById<View>(R.id.btn_hero_download)!!.isShown)
    }

    /**
     * Drives the hero card view models directly, without views, by calling start(slide) and then
     * changing what the player is playing.
     */
    @Test
    fun heroCardsShowTheLikeFromTheirFirstRenderAndTheItemPlayingAndStopWhenCleared() {
        startHome()
        waitUntil { TracksFeedRepo.currentNowPlaying != null }
        AppSession.currentStation()!!.play()
        idle()
        val slide = AppSession.homeFeature!!.heroSlides!!.first()
        // The favourite action is already on as soon as start(slide) returns while the stream
        // plays, with no later update needed.
        assertEquals(true, ViewModelFactory.create(NowPlaying1VM::class.java).apply { start(slide) }.showFavouriteAction.value)

        // An on-demand item, then an episode
        val homeTwo = ViewModelFactory.create(HomeTwoNowPlayingVM::class.java).apply { start(slide) }
        val third = ViewModelFactory.create(NowPlaying3VM::class.java).apply { start(slide) }
        // The item sets only the fields the cards read: an audio URL, a feature subtitle and a
        // feed thumbnail.
        PlaybackManager.play(ODItem().apply {
            id = "od"; audioUrl = "http://localhost:8765/audio/sample.wav"
            feature = Startup.Station.Feature().apply { subtitle = "Podcasts" }
            feed = Startup.Station.Feed().apply { thumbnailImageUrl = "http://localhost:8765/pages/thumb.png" }
        })
        idle()
        // HomeTwoNowPlayingVM is expected to use the feature's subtitle as its card label.
        assertEquals("Podcasts", homeTwo.getCardState().label)
        assertEquals(true, third.showItemHero.value)
        PlaybackManager.play(Episode().apply { id = "e"; catchupUrl = "http://localhost:8765/audio/sample.wav" })
        idle()
        assertEquals(false, third.showItemHero.value)

        // A cleared web-link card no longer follows the hero state
        AppSession.changeStation("city")
        // The id read before onCleared must still match after the station switch and the stop,
        // both of which change the hero state.
        val webLink = ViewModelFactory.create(WebLink1VM::class.java).apply { setSlide(AppSession.homeFeature!!.heroSlides!!.first()) }
        val tracking = webLink.trackingId
        webLink.onCleared()
        AppSession.changeStation("north")
        PlaybackManager.stop()
        assertEquals(tracking, webLink.trackingId)
    }

    /**
     * West is used as the station, and a blank Episode is clicked; the navigator must receive no
     * navigateTo call.
     */
    @Test
    fun episodeClickWithoutAScheduleIsIgnored() {
        startHome()
        AppSession.changeStation("west")
        val page = ViewModelFactory.create(HomeFragmentVM::class.java)
        var opened: Navigator.Destination? = null
        // The stub navigator records only navigateTo destinations; setDestination is left empty
        // because the test checks navigateTo alone.
        page.init(null, object : Navigator {
            override fun setDestination(destination: Navigator.Destination, feature: Startup.Station.Feature?, feed: Any?, data: Any?) {}
            override fun navigateTo(destination: Navigator.Destination?, feature: Startup.Station.Feature?, feed: Any?, data: Any?) { opened = destination }
        })
        page.itemListener.onEpisodeClicked(Episode())
        assertNull(opened)
    }
}
