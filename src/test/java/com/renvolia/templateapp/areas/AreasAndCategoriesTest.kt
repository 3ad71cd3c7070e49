/*
 * Robolectric tests for the area and category choice screens, each opened from home through the
 * intent the home page starts. The area test picks an area and checks that the session keeps it
 * across a new screen instance, and that the on-boarding variant goes on to default station
 * selection. The category test toggles rows, checks that the preferences keep only the final
 * choice, and checks that done returns to home.
 */
package com.renvolia.templateapp.areas

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import category.CategoriesFragment
import com.renvolia.templateapp.idle
import com.renvolia.templateapp.startHome
import com.renvolia.templateapp.view.activity.areas.AreasActivity
import com.renvolia.templateapp.view.activity.categories.CategoriesActivity
import com.renvolia.templateapp.view.activity.defaultstationselection.DefaultStationSelectionActivity
import com.renvolia.templateapp.view.activity.home.HomeActivity
import app.ContextHolder
import navigation.Navigator.Destination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import session.AppSession
import templateapp.R

@RunWith(RobolectricTestRunner::class)
class AreasAndCategoriesTest {

    /**
     * Finds the first laid-out row whose text ends with the name, so a leading check mark does not
     * stop the match. Rows off screen are not children and cannot be found, and no match throws.
     */
    private fun RecyclerView.row(text: String) = (0 until childCount).map { getChildAt(it) as TextView }.first { it.text.endsWith(text) }

    @Test
    fun areasScreenKeepsTheChosenArea() {
        val home = startHome()
        home.showPage(Destination.AREA_SETTINGS, null, null, null)
        val areas = Robolectric.buildActivity(AreasActivity::class.java, shadowOf(home).nextStartedActivity).setup().get().also { idle() }
        areas.findViewById<RecyclerView>(R.id.rv_items)!!.row("Wearside").performClick()
        assertEquals("Wearside", AppSession.currentArea()?.name)
        assertTrue(areas.isFinishing)

        // A fresh screen with no intent extras shows the kept area marked in its row and named in
        // the title.
        val again = Robolectric.buildActivity(AreasActivity::class.java).setup().get().also { idle() }
        assertEquals("✓ Wearside", again.findViewById<RecyclerView>(R.id.rv_items)!!.row("Wearside").text.toString())
        assertEquals("Choose your area (Wearside)", again.findViewById<TextView>(R.id.tv_title)!!.text.toString())

        // With the on_boarding extra, choosing an area also starts the next step of the start
        // flow.
        val onBoarding = Robolectric.buildActivity(AreasActivity::class.java, Intent().putExtra("on_boarding", true)).setup().get().also { idle() }
        onBoarding.findViewById<RecyclerView>(R.id.rv_items)!!.row("Teesside").performClick()
        // The start goes on: no default station is chosen yet
        assertEquals(DefaultStationSelectionActivity::class.java.name, shadowOf(onBoarding).nextStartedActivity.component?.className)
    }

    @Test
    fun categoriesScreenKeepsTheChoiceAndOpensIt() {
        val home = startHome()
        home.showPage(Destination.CATEGORY_SETTINGS, null, null, null)
        val screen = Robolectric.buildActivity(CategoriesActivity::class.java, shadowOf(home).nextStartedActivity).setup().get().also { idle() }
        val rows = screen.findViewById<RecyclerView>(R.id.rv_items)!!
        // Sport on, News on, then Sport off: the stored set ends as just news.
        rows.row("Sport").performClick()
        rows.row("News").performClick()
        rows.row("Sport").performClick()
        // Runs pending main-looper work before the stored set and the row text are checked.
        idle()
        assertEquals(setOf("news"), ContextHolder.current()!!.preferences().getStringSet(CategoriesFragment.KEY, null))
        assertEquals("✓ News", rows.row("News").text.toString())
        screen.findViewById<android.view.View>(R.id.btn_done)!!.performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(screen.isFinishing)
    }
}
