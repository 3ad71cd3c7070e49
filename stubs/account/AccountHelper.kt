/*
 * Stand-in for the sign-in service: the user is signed out until a test signs in. A request to
 * sign in shows a plain dialog that says so.
 */
package account

import android.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import com.renvolia.framework.lifecycle.AppLifecycleManager

class AccountHelper private constructor() {

    val signedIn = MutableLiveData(false)

    fun signIn() {
        signedIn.value = true
    }

    fun requestSignIn() {
        val activity = AppLifecycleManager.currentActivity() ?: return
        AlertDialog.Builder(activity).setTitle("Sign in").setMessage("Sign-in is not available here.").setPositiveButton("OK", null).show()
    }

    fun logout() {
        signedIn.value = false
    }

    companion object {
        val instance = AccountHelper()
    }
}
