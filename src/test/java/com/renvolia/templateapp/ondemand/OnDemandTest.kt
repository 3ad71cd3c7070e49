/*
 * Exercises the on-demand screens: the channel list, a channel's episodes, play and download, the
 * downloads screen, search, a locked feature, the channel card's episode count and the content of
 * a downloaded copy. openOnDemand waits for on-demand items, shows the first ON_DEMAND feature and
 * builds OnDemandActivity from the intent that step recorded. rows() looks up the list again on
 * each call because the screen moves between channels, episodes, downloads and search results.
 */
package com.renvolia.templateapp.ondemand

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.ViewModelFactory
import com.renvolia.templateapp.core.od.ODFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.idle
import com.renvolia.templateapp.startHome
import com.renvolia.templateapp.view.activity.home.HomeActivity
import com.renvolia.templateapp.view.activity.ondemand.OnDemandActivity
import com.renvolia.templateapp.viewmodel.adapter.od.odchannelitem.ODChannelItemViewVM
import com.renvolia.templateapp.waitUntil
import downloads.DownloadManager
import downloads.DownloadRequest
import downloads.DownloadsFragment
import ondemandsearch.OnDemandSearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import playback.PlaybackManager
import session.AppSession
import templateapp.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OnDemandTest {

    private fun openOnDemand(station: String = "north"): OnDemandActivity {
        startHome().finish()
        AppSession.changeStation(station)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { ODFeedRepo.getODItems().isNotEmpty() }
        home.showPage(null, AppSession.getFeatures(Startup.FeatureType.ON_DEMAND).first(), null, null)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(OnDemandActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun OnDemandActivity.rows() = findViewById<RecyclerView>(R.id.rv_items)!!

    /**
     * Reads only attached children, in on-screen order, so each list checked here is short enough
     * to lay out every row.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id)!!.text.toString() }

    @Test
    fun channelsListTheirEpisodesAndAnItemPlaysAndDownloads() {
        val screen = openOnDemand()
        assertEquals(listOf("Interviews", "Live music", "Archive"), screen.rows().texts(R.id.tv_title))
        // The first channel, Interviews, is expected to show a count of three episodes.
        assertEquals("3 episodes", screen.rows().getChildAt(0).findViewById<TextView>(R.id.tv_time)!!.text.toString())
        screen.rows().getChildAt(0).performClick()
        idle()

        val items = screen.rows()
        assertEquals(listOf("The mayor on the new bridge", "Meet the cup winners", "A baker's winter"), items.texts(R.id.tv_title))
        assertEquals("14 Dec 2026", items.getChildAt(0).findViewById<TextView>(R.id.tv_date)!!.text.toString())
        items.getChildAt(0).findViewById<Button>(R.id.btn_play)!!.performClick()
        idle()
        assertEquals("north-interviews-1", PlaybackManager.currentService?.id)

        items.getChildAt(1).findViewById<Button>(R.id.btn_download)!!.performClick()
        // Downloading finishes later, so the downloads list is polled for the second item's id.
        waitUntil { DownloadManager.downloads.value!!.any { it.id == "north-interviews-2" } }
        screen.findViewById<Button>(R.id.btn_downloads)!!.performClick()
        idle()
        assertTrue(screen.fragmentHost.currentFragment() is DownloadsFragment)
        // The downloads screen lists only the one item downloaded above.
        assertEquals(listOf("Meet the cup winners"), screen.rows().texts(R.id.tv_title))
    }

    @Test
    fun searchListsTheMatchingItems() {
        val screen = openOnDemand()
        // The query is upper case while the title is lower case, so the test expects a
        // case-insensitive match.
        screen.findViewById<EditText>(R.id.et_search)!!.setText("BRIDGE")
        screen.findViewById<Button>(R.id.btn_search)!!.performClick()
        idle()
        assertTrue(screen.fragmentHost.currentFragment() is OnDemandSearchFragment)
        assertEquals(listOf("The mayor on the new bridge"), screen.rows().texts(R.id.tv_title))
    }

    @Test
    fun lockedFeatureAsksForSignInInsteadOfPlaying() {
        val screen = openOnDemand("south")
        screen.rows().getChildAt(0).performClick()
        idle()
        val play = screen.rows().getChildAt(0).findViewById<Button>(R.id.btn_play)!!
        assertEquals("Sign in to play", play.text.toString())
        play.performClick()
        assertEquals("Sign in", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        // The playing service must not be the locked item, so tapping "Sign in to play" shows the
        // dialog and plays nothing.
        assertNotEquals("south-tides-1", PlaybackManager.currentService?.id)
    }

    @Test
    fun episodeCountAndDownloadedCopy() {
        openOnDemand()
        val feature = AppSession.getFeatures(Startup.FeatureType.ON_DEMAND).first()
        val card = ViewModelFactory.create(ODChannelItemViewVM::class.java)
        // The archive feed has no items, so the label reads "0 episodes" and hasEpisodes is false.
        card.bind(feature, feature.getFeedById("north-archive")!!)
        assertEquals("0 episodes", card.episodesLabel)
        assertFalse(card.hasEpisodes)

        // single() throws unless north-music holds exactly one item.
        val item = ODFeedRepo.getODItemsForId("north-od", "north-music")!!.single()
        assertNull(DownloadManager.downloaded(item))
        DownloadManager.download(DownloadRequest(item.downloadTitle, item))
        waitUntil { item in DownloadManager.downloads.value!! }
        // The downloaded copy's stream URL is a file URI; comparing its bytes with the source
        // audio file checks that the copy is exact.
        val copy = File(java.net.URI(DownloadManager.downloaded(item)!!.streamUrl!!))
        assertEquals(File("stubs/feedserver/data/audio/sample.wav").readBytes().toList(), copy.readBytes().toList())
    }
}
