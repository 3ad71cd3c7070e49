package login

import account.AccountHelper
import androidx.lifecycle.MutableLiveData

/** Whether the user is signed in, from the sign-in service. */
object LoginManager {

    val loginLiveData: MutableLiveData<Boolean>
        get() = AccountHelper.instance.signedIn

    val loggedIn: Boolean
        get() = loginLiveData.value == true
}
