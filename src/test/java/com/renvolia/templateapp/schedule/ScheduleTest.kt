/*
 * Robolectric tests of the schedule: the day list and its detail pager, a locked station that asks
 * for sign-in, and the day label built by getDateTime. Each UI test starts home, waits until
 * ScheduleFeedRepo holds today's episodes, then moves by clicking views. It calls idle() after
 * each click so fragment transactions and posted work settle before views are read. Row counts are
 * checked against the repo's own lists, while times and titles are checked against fixed strings.
 */
package com.renvolia.templateapp.schedule

import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renvolia.templateapp.core.languages.LanguagesFeedRepo
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.schedule.getDateTime
import com.renvolia.templateapp.idle
import com.renvolia.templateapp.startHome
import com.renvolia.templateapp.view.activity.home.HomeActivity
import com.renvolia.templateapp.view.fragment.schedule.ScheduleDayFragment
import com.renvolia.templateapp.view.fragment.schedule.ScheduleDetailFragment
import com.renvolia.templateapp.view.fragment.schedule.ScheduleDetailPagerFragment
import com.renvolia.templateapp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import navigation.Navigator
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import playback.PlaybackManager
import session.AppSession
import status.PlaybackStatus
import templateapp.R
import util.formatDate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {

    /**
     * A getter, so it is recomputed on each read in the default time zone in force at that moment;
     * openSchedule sets UTC before the first read.
     */
    private val today get() = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)

    private fun openSchedule(): HomeActivity {
        // Pinning UTC before home starts makes the expected "06:00" and "Today" texts match
        // whatever zone the test machine uses.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val home = startHome()
        // Without this wait, the day list could be built before the feed arrives, and the count
        // comparison below would read an empty repo.
        waitUntil { ScheduleFeedRepo.getEpisodesForDay(today).isNotEmpty() }
        // The menu row is found by its title, not its position. first throws if no laid-out row
        // reads "Schedule", because only attached children are searched.
        val menu = home.findViewById<RecyclerView>(R.id.rv_menu)!!
        (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_title)!!.text == "Schedule" }.performClick()
        idle()
        return home
    }

    /**
     * Returns whatever fragment the last navigation put in the page container; callers cast it, so
     * an unexpected page fails with ClassCastException.
     */
    private fun HomeActivity.page() = supportFragmentManager.findFragmentById(R.id.page_container)

    @Test
    fun dayListsEpisodesAndTheDetailShowsAndPlaysOne() {
        val home = openSchedule()
        val day = home.page() as ScheduleDayFragment
        val rows = day.requireView().findViewById<RecyclerView>(R.id.rv_items)!!
        val episodes = ScheduleFeedRepo.getEpisodesForDay(today)
        assertEquals(episodes.size, rows.adapter!!.itemCount)
        // Index 1 is the 06:00 to 10:00 episode; the pager position, the catch-up filter and the
        // played id below all rely on the same index.
        assertEquals("06:00 - 10:00", rows.getChildAt(1).findViewById<TextView>(R.id.tv_time)!!.text.toString())
        rows.getChildAt(1).performClick()
        idle()

        val pager = home.page() as ScheduleDetailPagerFragment
        // Clicking row 1 opens the pager at that same index.
        assertEquals(1, pager.requireView().findViewById<ViewPager>(R.id.pager)!!.currentItem)
        // The pager keeps neighbouring pages alive as child fragments, so the detail is chosen by
        // its date-time text rather than taken as the first fragment.
        val detail = pager.childFragmentManager.fragments.filterIsInstance<ScheduleDetailFragment>()
            .first { it.requireView().findViewById<TextView>(R.id.tv_date_time)!!.text.startsWith("Today, 06:00") }
        assertEquals("The Breakfast Show", detail.requireView().findViewById<TextView>(R.id.tv_title)!!.text.toString())
        val catchup = detail.requireView().findViewById<RecyclerView>(R.id.rv_items)!!
        // The expected catch-up list is the series' past episodes minus the one whose detail is
        // open.
        val past = ScheduleFeedRepo.getCatchupForSeries("north-breakfast").filter { it.isInPast && it != episodes[1] }
        assertEquals(past.size, catchup.adapter!!.itemCount)
        // Only laid-out children are checked, so this covers the visible rows rather than every
        // adapter item.
        assertTrue((0 until catchup.childCount).all { catchup.getChildAt(it).findViewById<TextView>(R.id.tv_title)!!.text == "The Breakfast Show" })

        detail.requireView().findViewById<Button>(R.id.btn_play)!!.performClick()
        idle()
        assertEquals(episodes[1].id, PlaybackManager.currentService?.id)
        assertEquals(PlaybackStatus.PLAYING, PlaybackManager.playbackState)
    }

    @Test
    fun lockedScheduleAsksForSignInInsteadOfPlaying() {
        // Home first starts on the default station; after the station changes to "south", a second
        // HomeActivity is built so the page is shown under that station.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        startHome()
        AppSession.changeStation("south")
        val south = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { ScheduleFeedRepo.getEpisodesForDay(today).isNotEmpty() }
        // Opens the detail directly with today's day of year paired with 0, so the page built is
        // the first episode of the day.
        south.showPage(Navigator.Destination.SCHEDULE_DETAIL, null, null, today to 0)
        idle()
        val detail = (south.page() as ScheduleDetailPagerFragment).childFragmentManager.fragments.filterIsInstance<ScheduleDetailFragment>().first()
        val play = detail.requireView().findViewById<Button>(R.id.btn_play)!!
        assertEquals("Sign in to play", play.text.toString())
        play.performClick()
        idle()
        // The locked button leads to the sign-in dialog, and the episode does not become the
        // current service.
        assertEquals("Sign in", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        assertNotEquals(ScheduleFeedRepo.getEpisodesForDay(today)[0].id, PlaybackManager.currentService?.id)
    }

    @Test
    fun dayLabelSaysYesterdayTodayTomorrowOrTheDate() {
        startHome()
        val strings = LanguagesFeedRepo.strings
        // The pattern includes the zone offset, so the string parses back to the same instant
        // whatever the default zone is.
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
        // Builds an episode from 09:00 to 10:00 on a day offset from today and returns its label;
        // for example, label(-1) gives "Yesterday, 09:00 - 10:00".
        fun label(daysFromToday: Int) = Episode().apply {
            val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, daysFromToday); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0) }
            startTime = iso.format(start.time)
            // apply changes the same Calendar, so the end is the start plus one hour.
            endTime = iso.format(start.apply { add(Calendar.HOUR_OF_DAY, 1) }.time)
        }.getDateTime(strings)
        assertEquals("Yesterday, 09:00 - 10:00", label(-1))
        assertEquals("Today, 09:00 - 10:00", label(0))
        assertEquals("Tomorrow, 09:00 - 10:00", label(1))
        // Beyond tomorrow the label falls back to the date; only the day matters for "EEE dd MMM",
        // so the current time of day is harmless here.
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 3) }.time
        assertEquals(date.formatDate(Locale.ENGLISH, "EEE dd MMM") + ", 09:00 - 10:00", label(3))
    }
}
