/*
 * Drawable resource ids for the options menu's actions, gathered for the menu entries.
 */
package icons

import templateapp.R

/** The icons of the options menu */
object MenuIcons {
    val share = R.drawable.ic_share
    val call = R.drawable.ic_call
    val whatsApp = R.drawable.ic_whatsapp
    val sms = R.drawable.ic_sms
    val email = R.drawable.ic_email
    val recordMessage = R.drawable.ic_record
    val defaultStation = R.drawable.ic_default_station
}
