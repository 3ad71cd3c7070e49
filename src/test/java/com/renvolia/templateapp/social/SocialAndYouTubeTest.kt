/*
 * Robolectric tests of the social page, the YouTube list with its pager, and the share-text
 * fallback in SocialFragmentVM. Pages open through showPage with the first feature of the given
 * type, and rows are read from rv_items. Each UI test waits for its repo to load first, so the
 * lists are built from loaded data. The last test drives the view model alone and collects what it
 * asks the view to share.
 */
package com.renvolia.templateapp.social

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import base.ViewModelFactory
import com.renvolia.templateapp.core.social.SocialFeedRepo
import com.renvolia.templateapp.core.social.SocialItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.youtube.YouTubeFeedRepo
import com.renvolia.templateapp.idle
import com.renvolia.templateapp.startHome
import com.renvolia.templateapp.view.activity.home.HomeActivity
import com.renvolia.templateapp.view.fragment.web.WebFragment
import com.renvolia.templateapp.view.fragment.youtube.YouTubeDetailPagerFragment
import com.renvolia.templateapp.viewmodel.fragment.social.SocialFragmentVM
import com.renvolia.templateapp.waitUntil
import hero.HeroCardState
import hero.ItemAction
import intents.ShareData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import session.AppSession
import templateapp.R

@RunWith(RobolectricTestRunner::class)
class SocialAndYouTubeTest {

    private fun HomeActivity.open(type: Startup.FeatureType): RecyclerView {
        showPage(null, AppSession.getFeatures(type).first(), null, null)
        idle()
        // The !! fails the test if the opened page has no rv_items list.
        return findViewById(R.id.rv_items)!!
    }

    /**
     * Reads only laid-out rows, in their on-screen order.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id)!!.text.toString() }

    @Test
    fun socialListsPostsSharesOneAndOpensItsLink() {
        val home = startHome()
        waitUntil { SocialFeedRepo.getSocialItemsForFeature("north-social").isNotEmpty() }
        val rows = home.open(Startup.FeatureType.SOCIAL)
        assertEquals(listOf("Radio North", "Radio North", "Radio North"), rows.texts(R.id.tv_author))
        assertEquals(listOf("Live from the summer fair", "New show tonight at eight", "Behind the scenes"), rows.texts(R.id.tv_text))
        assertEquals(listOf("5m", "2h", "3d"), rows.texts(R.id.tv_age))

        // Sharing starts a chooser, and the actual send intent is wrapped inside it as
        // EXTRA_INTENT.
        rows.getChildAt(1).findViewById<android.view.View>(R.id.btn_share)!!.performClick()
        val chooser = shadowOf(home).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared text is the post text, then a space, then its link.
        assertEquals("New show tonight at eight http://localhost:8765/pages/privacy.html", send.getStringExtra(Intent.EXTRA_TEXT))

        // Tapping a post opens its link in a web page in the page container.
        rows.getChildAt(0).performClick()
        idle()
        val page = home.supportFragmentManager.findFragmentById(R.id.page_container) as WebFragment
        assertEquals("http://localhost:8765/pages/about.html", page.url)
    }

    @Test
    fun youTubeListsVideosLoadsMoreAndOpensThePager() {
        val home = startHome()
        // A null value means the feed has not loaded yet.
        waitUntil { YouTubeFeedRepo.getYouTubeItemsFor("north-videos")?.value != null }
        val rows = home.open(Startup.FeatureType.YOUTUBE)
        assertEquals(3, rows.adapter!!.itemCount)
        home.findViewById<android.view.View>(R.id.btn_load_more)!!.performClick()
        // Loading more is asynchronous, so the test waits until the two extra items raise the
        // count from 3 to 5.
        waitUntil { rows.adapter!!.itemCount == 5 }
        // Index 3 is the first item from the second load.
        assertEquals("Cup final interviews", YouTubeFeedRepo.getYouTubeItemsFor("north-videos")!!.value!![3].title)

        // Scrolling lays out position 3. The row is then found by its title, because a child index
        // is not the same as an adapter position.
        rows.scrollToPosition(3)
        idle()
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_title)!!.text == "Cup final interviews" }.performClick()
        idle()
        val pager = home.supportFragmentManager.findFragmentById(R.id.page_container) as YouTubeDetailPagerFragment
        // The pager opens at the clicked item's adapter position.
        assertEquals(3, pager.requireView().findViewById<ViewPager>(R.id.pager)!!.currentItem)
    }

    @Test
    fun shareTextFallsBackToTheCaptionThenToNothing() {
        startHome()
        val shared = mutableListOf<ShareData>()
        val vm = ViewModelFactory.create(SocialFragmentVM::class.java)
        vm.setView(object : SocialFragmentVM.SocialView {
            override fun showMetadata(metadata: HeroCardState, actions: List<ItemAction>) {}
            override fun showShare(data: ShareData) { shared += data }
        })
        vm.itemListener.onShare(SocialItem().apply { text = "Text"; caption = "Caption"; linkUrl = "l" })
        vm.itemListener.onShare(SocialItem().apply { caption = "Caption" })
        vm.itemListener.onShare(SocialItem())
        // The text falls back from text to caption to empty, and a missing link becomes empty.
        assertEquals(listOf(ShareData("Text", "l"), ShareData("Caption", ""), ShareData("", "")), shared)
    }
}
