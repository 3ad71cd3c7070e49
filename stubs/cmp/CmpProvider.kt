/*
 * Stand-in for the consent-management platform's SDK (Didomi): it initialises at once, and its
 * preferences screen is a plain dialog that says it has no choices here.
 */
package cmp

import android.app.Activity
import android.app.AlertDialog

object CmpProvider {
    fun state(): InitStatus.State = InitStatus.State.INITIALISED

    fun showPreferences(activity: Activity) {
        AlertDialog.Builder(activity).setTitle("Consent preferences").setMessage("The consent provider has no preferences here.").setPositiveButton("OK", null).show()
    }
}
