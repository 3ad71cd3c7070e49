package login

import account.AccountHelper
import androidx.lifecycle.MutableLiveData

/** Whether the user is signed in, from the sign-in service. */
object LoginManager {

    val loginLiveData: MutableLiveData<Boolean>
        get() = AccountHelper.instance.signedIn

    /** Whether the user is signed in; setting it false asks the user to sign in. */
    var loggedIn: Boolean
        get() = loginLiveData.value == true
        set(value) {
            if (!value) AccountHelper.instance.requestSignIn()
        }
}
