/*
 * Robolectric tests of favourites after liking the playing track, the stations page, the
 * frequencies page with and without location permission, the sleep timer, and how TrackItemVM
 * matches the now-playing track. Pages open through showPage with the first feature of each type.
 * Results are read from PlaybackManager, AppSession, FavouriteTracksRepo and SleepTimerState. The
 * main looper's simulated clock lets the sleep timer run out without real waiting.
 */
package com.renvolia.templateapp.tracks

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.ViewModelFactory
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.tracks.NowPlaying
import com.renvolia.templateapp.core.tracks.TracksFeedRepo
import com.renvolia.templateapp.idle
import com.renvolia.templateapp.startHome
import com.renvolia.templateapp.view.activity.home.HomeActivity
import com.renvolia.templateapp.viewmodel.adapter.tracks.TrackItemVM
import com.renvolia.templateapp.viewmodel.fragment.sleeptimer.SleepTimerFragmentVM
import com.renvolia.templateapp.waitUntil
import favourites.FavouriteTrack
import favourites.FavouriteTracksRepo
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import playback.PlaybackManager
import session.AppSession
import sleeptimer.SleepTimerState
import status.PlaybackStatus
import templateapp.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TracksStationsFrequenciesSleepTest {

    private fun HomeActivity.open(type: Startup.FeatureType): RecyclerView? {
        showPage(null, AppSession.getFeatures(type).first(), null, null)
        idle()
        // Nullable because not every page has rv_items; the sleep timer test ignores the result.
        return findViewById(R.id.rv_items)
    }

    @Test
    fun likedPlayingTrackIsListedSharedPreviewedAndUnliked() {
        val home = startHome()
        val like = home.findViewById<Button>(R.id.btn_like)!!
        // The like button shows only once now-playing data has arrived.
        waitUntil { like.isShown }
        like.performClick()
        assertEquals("Liked", like.text.toString())

        val rows = home.open(Startup.FeatureType.FAVOURITES)!!
        val row = rows.getChildAt(0)
        assertEquals("Northern Lights", row.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("The Hill Band", row.findViewById<TextView>(R.id.tv_artist)!!.text.toString())
        row.findViewById<Button>(R.id.btn_share)!!.performClick()
        val send = shadowOf(home).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared text is "Listening to", then title - artist, the station name and a link.
        assertEquals("Listening to Northern Lights - The Hill Band on Radio North http://localhost:8765/pages/about.html", send.getStringExtra(Intent.EXTRA_TEXT))
        row.findViewById<Button>(R.id.btn_play)!!.performClick()
        idle()
        // A favourite played from this list gets the id "artist - title".
        assertEquals("The Hill Band - Northern Lights", PlaybackManager.currentService?.id)
        row.findViewById<Button>(R.id.btn_like)!!.performClick()
        idle()
        // Unliking removes the row; a count of 0 means the liked track was the only favourite.
        assertEquals(0, rows.adapter!!.itemCount)
    }

    @Test
    fun stationsPageListsTheOtherStationsAndChangesStation() {
        val home = startHome()
        val rows = home.open(Startup.FeatureType.STATIONS)!!
        assertEquals(6, rows.adapter!!.itemCount)
        // The first row is south with a number prefix, so the playing station is not the first
        // entry.
        assertEquals("2. Radio South", (rows.getChildAt(0) as TextView).text.toString())
        rows.getChildAt(0).performClick()
        idle()
        assertEquals("south", AppSession.currentStation()?.stationId)
        // Changing station finishes this home activity.
        assertTrue(home.isFinishing)
    }

    @Test
    fun frequenciesShowTheDevicePositionWhenGranted() {
        val home = startHome()
        // The permission, the enabled provider and the simulated fix are all set before the page
        // opens, so the page reads a position at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = home.getSystemService(LocationManager::class.java)!!
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 54.7761; longitude = -1.5733 })
        val rows = home.open(Startup.FeatureType.FREQUENCIES)!!
        assertEquals(3, rows.adapter!!.itemCount)
        assertEquals("Your location: 54.7761, -1.5733", home.findViewById<TextView>(R.id.tv_location)!!.text.toString())
    }

    @Test
    fun frequenciesFallBackToTheDefaultPositionWhenRefused() {
        val home = startHome()
        home.open(Startup.FeatureType.FREQUENCIES)
        // Without permission, opening the page starts a permission request.
        val request = shadowOf(home).nextStartedActivity
        Host.answerPermissions(home, request, grant = false)
        idle()
        // After the refusal, the page shows a fixed position with the prefix "Near" instead of
        // "Your location".
        assertEquals("Near 54.9783, -1.6178", home.findViewById<TextView>(R.id.tv_location)!!.text.toString())
    }

    @Test
    fun sleepTimerMarksTheSavedDurationAndStopsPlaybackWhenItRunsOut() {
        val home = startHome()
        home.open(Startup.FeatureType.SLEEP_TIMER)
        val options = home.findViewById<android.view.ViewGroup>(R.id.options)!!
        assertEquals(listOf("15 minutes", "30 minutes", "45 minutes", "1 hour", "2 hours", "3 hours"),
            (0 until options.childCount).map { (options.getChildAt(it) as Button).text.toString() })
        // Nothing is saved yet, so no option is marked.
        assertFalse((0 until options.childCount).any { options.getChildAt(it).isActivated })
        // Playback is started so the timer has something to stop.
        AppSession.currentStation()!!.play()
        idle()
        options.getChildAt(1).performClick()
        assertTrue(options.getChildAt(1).isActivated)
        assertEquals(PlaybackStatus.PLAYING, PlaybackManager.playbackState)
        // Runs 30 minutes of simulated time on the main looper; the option chosen at index 1 is
        // the 30-minute one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        assertEquals(PlaybackStatus.STOPPED, PlaybackManager.playbackState)

        val vm = ViewModelFactory.create(SleepTimerFragmentVM::class.java)
        // A fresh view model reads the saved choice back: 30 × 60,000 ms is 1,800,000 ms.
        vm.setup(null)
        assertEquals(true, vm.is30MinSelected.value)
        assertEquals(30 * 60_000L, SleepTimerState.duration)
    }

    @Test
    fun trackRowMatchesTheNowPlayingTrackAndTintsItsOverlay() {
        startHome()
        waitUntil { TracksFeedRepo.currentNowPlaying != null }
        val row = ViewModelFactory.create(TrackItemVM::class.java)
        val track = FavouriteTrack("Northern Lights", "The Hill Band", null, null)
        // The track must equal the now-playing title and artist for the row to count as playing.
        row.bind(Startup.LayoutType.THEME_ONE, track, track, null, 0)
        idle()
        assertEquals(true, row.nowPlayingState.value)
        // The overlay tint is compared against a fixed ARGB value for the THEME_ONE layout.
        assertEquals(0x661E88E5, row.nowPlayingColor)
        val other = ViewModelFactory.create(TrackItemVM::class.java)
        // The title matches but the artist does not, so this row is not marked as playing.
        val sameTitle = FavouriteTrack("Northern Lights", "Another Band", null, null)
        other.bind(Startup.LayoutType.THEME_ONE, sameTitle, sameTitle, null, 0)
        idle()
        assertEquals(false, other.nowPlayingState.value)
        // Nothing was liked in this test, so the now-playing track is not a favourite.
        assertFalse(FavouriteTracksRepo.isFavourite(NowPlaying().apply { trackTitle = "Northern Lights"; trackArtist = "The Hill Band" }))
    }
}
