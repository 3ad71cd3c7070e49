/*
 * Robolectric tests of core pieces under a freshly started app: the configuration filling the
 * session, social items, the view-model factory's injection, date and colour parsing, and the age
 * text of social items. Tests that need the configuration wait for it through loadConfiguration;
 * the parsing tests need nothing loaded.
 */
package com.renvolia.templateapp.core

import base.BaseViewModel
import base.ViewModelFactory
import com.renvolia.templateapp.startApp
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.languages.LanguagesFeedRepo
import com.renvolia.templateapp.core.social.SocialFeedRepo
import com.renvolia.templateapp.core.social.SocialItem
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import session.AppSession
import util.formatDate
import util.parseColor
import util.parseDate
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CoreTest {

    @Before
    fun start() = startApp()

    /**
     * Takes the style by constructor and the strings by lateinit field, so the factory must fill
     * both kinds for the test to pass.
     */
    class InjectedVM(val style: Styles.Style) : BaseViewModel<Any>() {
        lateinit var strings: Languages.Language.Strings
    }

    private fun loadConfiguration(): Startup {
        waitUntil { AppSession.startup.value != null }
        return AppSession.startup.value!!
    }

    @Test
    fun configurationLoadsIntoTheSession() {
        val startup = loadConfiguration()
        assertEquals(listOf("north", "south", "east", "west", "hills", "bay", "city"), startup.stations?.map { it.stationId })
        assertEquals("north", AppSession.currentStation()?.stationId)
        assertEquals(listOf("north-social"), AppSession.getFeatures(Startup.FeatureType.SOCIAL).map { it.id })
        assertEquals(Styles.StyleType.LIGHT, AppSession.currentStyle.type)
        assertEquals("Today", LanguagesFeedRepo.strings.day_today)
    }

    @Test
    fun socialItemsArriveWithTheirType() {
        loadConfiguration()
        // The social feed loads after the configuration, so the test waits for items before
        // reading them.
        waitUntil { SocialFeedRepo.getSocialItemsForFeature("north-social").isNotEmpty() }
        val items = SocialFeedRepo.getSocialItemsForFeature("north-social")
        assertEquals(
            listOf(SocialItem.SocialType.FACEBOOK, SocialItem.SocialType.TWITTER, SocialItem.SocialType.INSTAGRAM),
            items.map { it.type }
        )
    }

    @Test
    fun factoryFillsConstructorAndLateinitFromTheSession() {
        loadConfiguration()
        val vm = ViewModelFactory.create(InjectedVM::class.java)
        assertSame(AppSession.currentStyle, vm.style)
        assertSame(LanguagesFeedRepo.strings, vm.strings)
    }

    @Test
    fun datesParseFromTheFeedsFormsAndFormat() {
        val utc = TimeZone.getTimeZone("UTC")
        // The ISO and RSS forms of the same instant must parse to equal dates; the Z suffix is
        // matched by the XXX zone pattern.
        val iso = "2026-12-16T09:30:00Z".parseDate()!!
        val rss = "Wed, 16 Dec 2026 09:30:00 +0000".parseDate()!!
        assertEquals(iso, rss)
        assertEquals(9, Calendar.getInstance(utc).apply { time = iso }.get(Calendar.HOUR_OF_DAY))
        // Text in none of the patterns gives null rather than an exception.
        assertNull("yesterday-ish".parseDate())
        // The default zone is set to UTC so the formatted day cannot shift with the machine's
        // zone.
        TimeZone.setDefault(utc)
        assertEquals("Wed 16 Dec", iso.formatDate(Locale.UK, "EEE dd MMM"))
    }

    @Test
    fun colorsParseWithOrWithoutHash() {
        // Six digits gain an opaque alpha byte, eight keep their own, and a missing hash is added
        // before parsing.
        assertEquals(0xFFFF0000.toInt(), parseColor("#FF0000"))
        assertEquals(0x8000FF00.toInt(), parseColor("8000FF00"))
    }

    @Test
    fun socialAgeShowsTheLargestWholeUnit() {
        val strings = Languages.Language.Strings().apply {
            time_abbrev_day = "d"; time_abbrev_hour = "h"; time_abbrev_minute = "m"; time_abbrev_second = "s"
        }
        val from = Calendar.getInstance().apply { timeInMillis = 0 }
        fun after(ms: Long) = Calendar.getInstance().apply { timeInMillis = ms }
        val item = SocialItem()
        // 90 seconds shows as 1m and 29 hours as 1d: only the largest whole unit, rounded down.
        assertEquals("1m", item.getDifferenceString(from, after(90_000), strings))
        assertEquals("1d", item.getDifferenceString(from, after(29 * 3_600_000L), strings))
        // A start after the end gives 0s rather than a negative age.
        assertEquals("0s", item.getDifferenceString(after(5_000), from, strings))
    }
}
