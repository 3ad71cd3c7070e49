/*
 * Stand-in for the sign-in service: the user is signed out until a test signs in.
 */
package account

import androidx.lifecycle.MutableLiveData

class AccountHelper private constructor() {

    val signedIn = MutableLiveData(false)

    fun signIn() {
        signedIn.value = true
    }

    fun signOut() {
        signedIn.value = false
    }

    companion object {
        val instance = AccountHelper()
    }
}
