/*
 * Fills one list with either the current station's other apps or its contacts, chosen by the apps
 * argument. Each row gets its own row view model, added as a child of the activity's
 * HomeActivityVM. A tap goes through that view model back to open, which starts an ACTION_VIEW
 * intent for the row's URI.
 */
package com.renvolia.templateapp.view.fragment.contacts

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import base.ViewModelFactory
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.viewmodel.adapter.contacts.ContactVM
import com.renvolia.templateapp.viewmodel.adapter.otherapps.OtherAppVM
import com.renvolia.templateapp.viewmodel.activity.home.HomeActivityVM
import contact.Contact
import session.AppSession
import templateapp.R

/**
 * The station's contacts (showing one opens its number, address or link), or, as the other-apps
 * page, the station's other apps (opening one opens its link).
 */
class ContactsFragment : Fragment(R.layout.fragment_list) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Gets the activity's HomeActivityVM, so every row view model is added as its child.
        val parent = ViewModelProvider(requireActivity())[HomeActivityVM::class.java]
        // With no current station, both lists are empty.
        val station = AppSession.currentStation()
        val list = view.findViewById<RecyclerView>(R.id.rv_items)!!
        // Missing arguments count as contacts.
        if (arguments?.getBoolean(APPS) == true) {
            list.showRows(ItemAdapter<Startup.Station.App>(R.layout.item_station) { row, app ->
                val rowVM = ViewModelFactory.create(OtherAppVM::class.java).also { parent.addChild(it) }
                rowVM.setView(object : OtherAppVM.Listener {
                    override fun onAppSelected(app: Startup.Station.App) = open(app.url)
                })
                rowVM.bind(app)
                (row as TextView).text = app.name
                row.setOnClickListener { rowVM.onClick() }
            }).items = station?.apps.orEmpty()
        } else {
            list.showRows(ItemAdapter<Contact>(R.layout.item_episode) { row, contact ->
                val rowVM = ViewModelFactory.create(ContactVM::class.java).also { parent.addChild(it) }
                rowVM.setView(object : ContactVM.ContactActions {
                    override fun showContact(item: Contact) =
                        open(item.number?.let { "tel:$it" } ?: item.email?.let { "mailto:$it" } ?: item.link)
                })
                rowVM.setContact(contact)
                row.findViewById<TextView>(R.id.tv_title)!!.text = contact.name
                // The subtitle uses the same order as the link opened on a tap, shown without a
                // scheme.
                row.findViewById<TextView>(R.id.tv_time)!!.text = contact.number ?: contact.email ?: contact.link
                row.setOnClickListener { rowVM.notifyContact() }
            }).items = station?.contacts.orEmpty()
        }
    }

    private fun open(uri: String?) {
        // A null URI does nothing.
        uri?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }

    companion object {
        private const val APPS = "apps"

        /**
         * Stores the flag in arguments, which onViewCreated reads back.
         */
        fun newInstance(apps: Boolean) = ContactsFragment().apply { arguments = androidx.core.os.bundleOf(APPS to apps) }
    }
}
