/*
 * Exercises the news feature: the feed list inside HomeActivity, pull-to-refresh, the detail pager
 * in NewsActivity with its full-screen mode, search, locked items and the detail view model's feed
 * lookup. openNews brings up a home activity for a station, waits for that station's local news
 * feed, then shows the first RSS feature's page and returns its item list. Robolectric records the
 * intents that clicks start instead of launching activities. So NewsActivity is built from the
 * recorded intent that nextStarted() returns, both after a row click and inside search().
 */
package com.renvolia.templateapp.news

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import base.ViewModelFactory
import cache.FeatureCache
import com.renvolia.templateapp.core.news.NewsFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.idle
import com.renvolia.templateapp.startHome
import com.renvolia.templateapp.view.activity.home.HomeActivity
import com.renvolia.templateapp.view.activity.news.NewsActivity
import com.renvolia.templateapp.view.fragment.news.NewsFeedFragment
import com.renvolia.templateapp.viewmodel.fragment.news.newsdetail.NewsDetailPagerFragmentVM
import com.renvolia.templateapp.waitUntil
import navigation.Navigator.Destination
import newssearch.NewsSearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import session.AppSession
import templateapp.R

@RunWith(RobolectricTestRunner::class)
class NewsTest {

    private fun openNews(station: String = "north"): Pair<HomeActivity, RecyclerView> {
        startHome().finish()
        AppSession.changeStation(station)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The feed key is the station id plus "-local", for example north gives "north-local".
        waitUntil { NewsFeedRepo.getNewsItemsForFeed("$station-local")?.value != null }
        home.showPage(null, AppSession.getFeatures(Startup.FeatureType.RSS).first(), null, null)
        idle()
        val page = home.supportFragmentManager.findFragmentById(R.id.page_container) as NewsFeedFragment
        return home to page.requireView().findViewById(R.id.rv_items)!!
    }

    /**
     * Reads the application's shadow, so intents started from any activity are seen; it gives null
     * when none is pending.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun feedListsRefreshesAndOpensTheDetailPagerFullScreen() {
        val (home, rows) = openNews()
        // The north-local feed is expected to hold six items.
        assertEquals(6, rows.adapter!!.itemCount)
        assertEquals("Summer fair & parade this weekend", rows.getChildAt(0).findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("Tue, 15 Dec 2026", rows.getChildAt(0).findViewById<TextView>(R.id.tv_date)!!.text.toString())

        val before = NewsFeedRepo.getNewsItemsForFeed("north-local")!!.value
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.srl_refresh)!!
        // The user pulls the list down
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(refresh.isRefreshing)
        waitUntil { !refresh.isRefreshing }
        // assertNotSame compares identity, so it passes as long as the refresh stored a new list
        // object, even one with the same items.
        assertNotSame(before, NewsFeedRepo.getNewsItemsForFeed("north-local")!!.value)

        rows.getChildAt(1).findViewById<android.view.View>(R.id.item)!!.performClick()
        idle()
        val news = Robolectric.buildActivity(NewsActivity::class.java, nextStarted()!!).setup().get()
        idle()
        // Tapping the second row opens the pager at index 1.
        assertEquals(1, news.findViewById<ViewPager>(R.id.pager)!!.currentItem)
        assertEquals("Local news", news.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        news.findViewById<Button>(R.id.btn_full_screen)!!.performClick()
        assertFalse(news.findViewById<android.view.View>(R.id.toolbar)!!.isShown)
        // The first back press only leaves full screen and brings the toolbar back; the second
        // finishes the activity.
        news.onBackPressed()
        assertTrue(news.findViewById<android.view.View>(R.id.toolbar)!!.isShown)
        assertFalse(news.isFinishing)
        news.onBackPressed()
        assertTrue(news.isFinishing)
    }

    /**
     * The query goes to showPage as its data argument. The started NewsActivity hosts
     * NewsSearchFragment, and the wait lasts until its list has at least one row.
     */
    private fun search(home: HomeActivity, query: String): NewsActivity {
        home.showPage(Destination.NEWS_SEARCH, AppSession.getFeatures(Startup.FeatureType.RSS).first(), null, query)
        val news = Robolectric.buildActivity(NewsActivity::class.java, nextStarted()!!).setup().get()
        waitUntil { (news.supportFragmentManager.findFragmentById(R.id.fragment_container) as NewsSearchFragment)
            .requireView().findViewById<RecyclerView>(R.id.rv_items)!!.adapter!!.itemCount > 0 }
        return news
    }

    @Test
    fun searchListsTheServersMatchesWithTheirCount() {
        val (home, _) = openNews()
        val one = search(home, "bridge")
        // The count label is singular for one match and plural for two.
        assertEquals("1 result", one.findViewById<TextView>(R.id.tv_result)!!.text.toString())
        val many = search(home, "town")
        assertEquals("2 results", many.findViewById<TextView>(R.id.tv_result)!!.text.toString())
    }

    @Test
    fun lockedItemAsksForSignInInsteadOfOpening() {
        val (_, rows) = openNews("south")
        // South's first item is locked, and this lock marker shows on its row.
        assertTrue(rows.getChildAt(0).findViewById<TextView>(R.id.tv_locked)!!.isShown)
        rows.getChildAt(0).findViewById<android.view.View>(R.id.item)!!.performClick()
        idle()
        // A null intent means the click started no activity.
        assertNull(nextStarted())
        assertEquals("Sign in", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    @Test
    fun detailFallsBackToTheCachedFeatureAndTheSearchFeed() {
        val (home, _) = openNews()
        search(home, "bridge")
        val feature = AppSession.getFeatures(Startup.FeatureType.RSS).first()
        val searchFeed = "search:north-news:bridge"
        val vm = ViewModelFactory.create(NewsDetailPagerFragmentVM::class.java)
        // The feature id matches nothing, so feature stays null. The feed resolves to the search
        // feed from the bridge search above, and a null start index becomes 0.
        vm.loadFeed("not-a-feature", searchFeed, null)
        assertNull(vm.feature)
        assertSame(NewsFeedRepo.getSearchFeed(searchFeed), vm.feed)
        assertEquals(listOf("New bridge opens to traffic"), vm.newsItems?.map { it.item.title })
        assertEquals(0, vm.startIndex)

        // With an "rss" feature restored to FeatureCache, the same unknown id now resolves to the
        // cached feature and its north-local feed, and the start index 2 is kept.
        FeatureCache.restore(FeatureCache.CachedFeature("rss", feature = feature))
        vm.loadFeed("not-a-feature", "north-local", 2)
        assertSame(feature, vm.feature)
        assertSame(feature.getFeedById("north-local"), vm.feed)
        assertEquals(2, vm.startIndex)
    }
}
