/*
 * Robolectric test that opens the first contacts feature and the first other-apps feature on home
 * and checks what their rows start. The first three contact rows must open a phone number, an
 * email address and a web page, each as a view intent, and the first app row must open its web
 * link.
 */
package com.renvolia.templateapp.contacts

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.idle
import com.renvolia.templateapp.startHome
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import session.AppSession
import templateapp.R

@RunWith(RobolectricTestRunner::class)
class ContactsAndAppsTest {

    @Test
    fun aContactOpensItsNumberAddressOrLinkAndAnotherAppItsLink() {
        val home = startHome()
        home.showPage(null, AppSession.getFeatures(Startup.FeatureType.CONTACTS).first(), null, null)
        // Idles so the list's rows are laid out before they are read.
        idle()
        val contacts = home.findViewById<RecyclerView>(R.id.rv_items)!!
        assertEquals("Studio", contacts.getChildAt(0).findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // Each click is followed by reading the started intent, which also removes it, so the
        // three results stay in row order.
        val opened = (0 until 3).map {
            contacts.getChildAt(it).performClick()
            shadowOf(home).nextStartedActivity.let { intent -> intent.action to intent.dataString }
        }
        assertEquals(listOf(Intent.ACTION_VIEW to "tel:+44 191 000 0000", Intent.ACTION_VIEW to "mailto:news@radionorth.example",
            Intent.ACTION_VIEW to "http://localhost:8765/pages/about.html"), opened)

        home.showPage(null, AppSession.getFeatures(Startup.FeatureType.OTHER_APPS).first(), null, null)
        idle()
        val apps = home.findViewById<RecyclerView>(R.id.rv_items)!!
        assertEquals("Radio North Kids", (apps.getChildAt(0) as TextView).text.toString())
        apps.getChildAt(0).performClick()
        assertEquals("http://localhost:8765/pages/kids.html", shadowOf(home).nextStartedActivity.dataString)
    }
}
