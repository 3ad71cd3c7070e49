package intro

import account.AccountHelper
import analytics.AnalyticsController
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.AppComponents
import base.BaseViewModel
import cache.FeatureCache
import com.renvolia.templateapp.core.startup.Startup
import helpers.KeyHelper

/**
 * The start: waits for the configuration and the permissions, then lets the view go on; it goes
 * on again once consent is given.
 */
class IntroActivityVM : BaseViewModel<IntroActivityVM.View>() {

    interface View : BaseViewModel.BaseView<IntroActivityVM> {
        fun requestPermissions(callback: () -> Unit)

        /** Goes on to the screen the start leads to. */
        fun initToolbar()
    }

    val version = MutableLiveData<String>()

    private var dependencies: AppComponents.Dependencies? = null
    private var permissionsAsked = false

    private val observer = Observer<Any?> { proceed() }

    /**
     * [launchData] is what a notification or link started the app with: its item is kept to open
     * after home. The sign-in service keeps the user's sign-in across starts.
     */
    fun start(
        dependencies: AppComponents.Dependencies,
        keyHelper: KeyHelper,
        accountHelper: AccountHelper,
        versionName: String,
        versionCode: Long,
        launchData: Map<String, String>?,
    ) {
        this.dependencies = dependencies
        version.value = "$versionName ($versionCode)"
        launchData?.get(keyHelper.TYPE)?.let { type ->
            FeatureCache.restore(
                FeatureCache.CachedFeature(
                    type,
                    launchData[keyHelper.FEED_ID],
                    launchData[keyHelper.ITEM_ID],
                    launchData[keyHelper.TITLE],
                    url = launchData[keyHelper.URL]
                )
            )
        }
        view?.onViewModelReady(this)
        dependencies.session.startup.observeForever(observer)
        AnalyticsController.consent.observeForever(observer)
        view?.requestPermissions {
            permissionsAsked = true
            proceed()
        }
    }

    /** Goes on once the configuration is loaded and the permissions asked; with consent given, for good. */
    private fun proceed() {
        if (!permissionsAsked || dependencies?.session?.startup?.value == null) return
        if (AnalyticsController.hasConsent()) release()
        view?.initToolbar()
    }

    override fun release() {
        dependencies?.session?.startup?.removeObserver(observer)
        AnalyticsController.consent.removeObserver(observer)
    }
}
