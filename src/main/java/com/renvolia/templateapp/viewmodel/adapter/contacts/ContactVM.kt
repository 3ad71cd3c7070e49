/*
 * Holds one contact for a list row: setContact stores it, and notifyContact hands it to the
 * attached view's showContact, doing nothing while either the contact or the view is missing.
 */
package com.renvolia.templateapp.viewmodel.adapter.contacts

import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.styles.Styles
import contact.Contact
import base.BaseViewModel

class ContactVM: BaseViewModel<ContactVM.ContactActions>() {

    private var contact: Contact? = null
    /**
     * strings and style are lateinit, so reading either before it is assigned throws.
     */
    lateinit var strings: Languages.Language.Strings
    lateinit var style: Styles.Style

    fun getContact(): Contact? {
        return contact
    }

    fun setContact(contact: Contact) {
        this.contact = contact
    }

    fun notifyContact() {
        contact?.let { view?.showContact(it) }
    }

    override fun onCleared() {
        super.onCleared()
    }

    interface ContactActions: BaseViewModel.BaseView<ContactVM> {
        fun showContact(item: Contact)
    }

}
