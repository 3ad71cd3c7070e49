/*
 * Robolectric tests of the launch flow. On a first start, IntroActivity leads through a permission
 * request, consent and the default-station choice to home; a later start goes straight home. The
 * tests also cover launch extras that open a news item once its feed loads, ScreenLauncher's
 * routing, and home redirecting when there is no consent. startApp runs before each test.
 * nextStarted waits for the next activity the application started, and open checks its class and
 * builds it from that intent, so each screen is created from the intent the previous one sent.
 */
package com.renvolia.templateapp.start

import analytics.AnalyticsController
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvolia.templateapp.consent.view.activity.privacypolicy.PrivacyPolicyActivity
import cache.FeatureCache
import com.renvolia.templateapp.core.news.NewsFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.startApp
import com.renvolia.templateapp.view.activity.news.NewsActivity
import com.renvolia.templateapp.view.activity.defaultstationselection.DefaultStationSelectionActivity
import com.renvolia.templateapp.view.activity.home.HomeActivity
import com.renvolia.templateapp.view.activity.intro.IntroActivity
import com.renvolia.templateapp.waitUntil
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import screens.ScreenLauncher
import session.AppSession
import stations.StationManager
import templateapp.R

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() = startApp()

    /**
     * The !! fails if no launcher activity is declared for the package.
     */
    private fun launcherIntent() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    private fun nextStarted(): Intent {
        var next: Intent? = null
        // nextStartedActivity takes the next intent off the queue; also keeps it, because the
        // lambda can only return a Boolean.
        waitUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        // Checking the class first gives a clear failure when the flow routes elsewhere; setup
        // then runs create, start and resume.
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun firstStartAsksConsentThenTheDefaultStationThenOpensHome() {
        val intro = open(IntroActivity::class.java, launcherIntent())
        val permissions = nextStarted()
        assertEquals(Host.REQUEST_PERMISSIONS, permissions.action)
        // A refused permission does not block the start
        Host.answerPermissions(intro, permissions, grant = false)

        val consent = open(PrivacyPolicyActivity::class.java, nextStarted())
        consent.findViewById<TextView>(R.id.btn_accept)!!.performClick()

        val choice = open(DefaultStationSelectionActivity::class.java, nextStarted())
        // Stations arrive asynchronously, so the test waits for at least two rows; row 1 is
        // expected to be south.
        waitUntil { choice.findViewById<RecyclerView>(R.id.rv_stations)!!.childCount > 1 }
        val south = choice.findViewById<RecyclerView>(R.id.rv_stations)!!.getChildAt(1) as TextView
        assertEquals("Radio South", south.text.toString())
        south.performClick()

        open(HomeActivity::class.java, nextStarted())
        // The choice becomes both the stored default and the session's current station.
        assertEquals("south", StationManager.defaultStation()?.stationId)
        assertEquals("south", AppSession.currentStation()?.stationId)
    }

    /** A new start of the app on a device where consent, the default station and the permission were given before. */
    private fun startAgain(station: String) {
        // Consent and the default station are written only after the startup data exists. startApp
        // then runs again so the new start sees them.
        waitUntil { AppSession.startup.value != null }
        AnalyticsController.recordConsent()
        StationManager.setDefaultStation(station)
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        startApp()
    }

    @Test
    fun secondStartGoesStraightHome() {
        startAgain("south")
        open(IntroActivity::class.java, launcherIntent())
        open(HomeActivity::class.java, nextStarted())
        assertEquals("south", AppSession.currentStation()?.stationId)
    }

    @Test
    fun newsItemOfTheLaunchDataOpensOnceItsFeedHasLoaded() {
        startAgain("north")
        // The first wait lets the feed load; clearing it then reproduces the order where home
        // starts before the item can be found.
        waitUntil { NewsFeedRepo.getNewsItemsForFeed("north-local")?.value != null }
        // The feed has not arrived when home starts
        NewsFeedRepo.getNewsItemsForFeed("north-local")!!.value = null
        // These extras name the feed and the item to open.
        val notification = launcherIntent().putExtra("type", "rss").putExtra("feed_id", "north-local").putExtra("item_id", "north-news-2")
        open(IntroActivity::class.java, notification)
        val home = open(HomeActivity::class.java, nextStarted())
        val feature = AppSession.getFeatures(Startup.FeatureType.RSS).first()
        // Loading the feed is what lets the pending item open.
        NewsFeedRepo.load(feature, feature.feeds!!.first())
        val detail = nextStarted()
        // Opened once: the next start of home finds nothing left to open
        assertNull(FeatureCache.cachedFeature)
        assertEquals(NewsActivity::class.java.name, detail.component?.className)
        // Index 1 is the position of north-news-2 in that feed.
        assertEquals("north-local" to 1, detail.getStringExtra("feed_id") to detail.getIntExtra("pager_start_idx", -1))
        // The news detail opens on top of home rather than replacing it.
        assertFalse(home.isFinishing)
    }

    @Test
    fun startRoutesByConsentAndDefaultStation() {
        waitUntil { AppSession.startup.value != null }
        val from = Robolectric.buildActivity(Activity::class.java).create().get()
        // Runs ScreenLauncher from the same activity each time and returns the class of the
        // activity it started.
        fun route(): String? {
            ScreenLauncher.launch(from)
            return shadowOf(app).nextStartedActivity.component?.className
        }
        assertEquals(PrivacyPolicyActivity::class.java.name, route())
        // Without consent, the calling activity stays open. Once routing moves past consent, it
        // finishes.
        assertFalse(from.isFinishing)
        AnalyticsController.recordConsent()
        assertEquals(DefaultStationSelectionActivity::class.java.name, route())
        assertTrue(from.isFinishing)
        // With the default-station choice disabled, or with a default already stored, routing goes
        // straight to home.
        AppSession.userSelectDefaultStationDefinition!!.enabled = false
        assertEquals(HomeActivity::class.java.name, route())
        AppSession.userSelectDefaultStationDefinition!!.enabled = true
        StationManager.setDefaultStation("north")
        assertEquals(HomeActivity::class.java.name, route())
    }

    @Test
    fun screenOpenedWithoutConsentSendsTheUserToTheStart() {
        waitUntil { AppSession.startup.value != null }
        // Building home before consent makes it redirect to the intro and finish itself.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(home.isRedirected)
        assertTrue(home.isFinishing)
        assertEquals(IntroActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
