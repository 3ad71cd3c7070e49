/*
 * Backs the settings screen. start fills LiveData flags and titles from the session, feature
 * cache, subscription objects and CMP state, then registers a station listener that keeps the
 * default station label current. The remaining methods forward user actions: they navigate, change
 * settings, toggle the push subscription, or clear local data and refresh the view. start must run
 * before these methods, since they use the navigator and strings it relies on, and onCleared
 * removes the station listener.
 */
package com.renvolia.templateapp.viewmodel.fragment.settings

import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import session.AppSession
import com.renvolia.templateapp.core.cmp.TACMPRepo
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import theme.PrimaryColor
import push.LegacySubscription
import push.ProductSubscription
import cache.FeatureCache
import app.ContextHolder
import base.BaseViewModel
import com.renvolia.templateapp.core.cmp.CmpRepoDelegate
import navigation.Navigator
import cmp.InitStatus
import app.LocalDataCleaner
import cmp.CmpProvider
import account.AccountHelper
import stations.StationManager

class SettingsFragmentVM : BaseViewModel<SettingsFragmentVM.View>() {

    companion object

    interface View : BaseViewModel.BaseView<SettingsFragmentVM> {
        fun refresh()
    }

    /**
     * These flags are written once in start, and the view observes them to show or hide rows.
     */
    val hasLocation = MutableLiveData<Boolean>()

    val locationEnabled = MutableLiveData<Boolean>()

    val hasAlarm = MutableLiveData<Boolean>()

    val hasConsent = MutableLiveData<Boolean>()

    val hasCmpConsent = MutableLiveData<Boolean>()

    val hasNotifications = MutableLiveData<Boolean>()

    val showPushTopics = MutableLiveData<Boolean>()

    val hasPremium = MutableLiveData<Boolean>()

    val hasSubscription = MutableLiveData<Boolean>()

    val isAimRadio = MutableLiveData<Boolean>()

    val canSignOut = MutableLiveData<Boolean>()

    val showCmpPreferences = MutableLiveData<Boolean>()

    var hasOffline = MutableLiveData<Boolean>()
        private set

    lateinit var style: Styles.Style

    lateinit var strings: Languages.Language.Strings

    lateinit var primaryColor: PrimaryColor

    /**
     * start replaces this with the active subscription's own LiveData. An observer attached before
     * start would keep watching the old object.
     */
    var subscriptionState = MutableLiveData<Boolean>()
        private set

    val areaTitle = MutableLiveData<String>()

    val pushTopicsTitle = MutableLiveData<String>()

    val defaultStationLabel = MutableLiveData<String>()

    /**
     * The emitted station is ignored, and the label is read again from StationManager.
     */
    private val stationObserver = Observer<Startup.Station> { station ->
        updateStationLabel()
    }

    fun start(navigator: Navigator?) {
        this.navigator = navigator
        navigator?.setDestination(Navigator.Destination.SETTINGS)

        // A null context or application makes the comparison false.
        isAimRadio.value = ContextHolder.current()?.application()?.packageName == "com.renvolia.aimradio"
        hasNotifications.value = AppSession.isProductSubscriptionEnabled() || AppSession.isLegacySubscriptionEnabled()
        hasLocation.value = AppSession.isLocationAvailable()
        areaTitle.value = AppSession.getAreaConfig()?.title
        // Both conditions must hold. A null push configuration or a null or empty topic list gives
        // false.
        showPushTopics.value = AppSession.getPushNotification()?.displayPushTopicsScreen == true && FeatureCache.getPushTopics()?.isNotEmpty() == true
        pushTopicsTitle.value = AppSession.getPushNotification()?.pushTopicsScreenTitle
        // Product subscriptions take precedence. The legacy state is used only when product
        // subscriptions are disabled.
        subscriptionState = if(AppSession.isProductSubscriptionEnabled()) ProductSubscription.getState() else LegacySubscription.getState()
        hasOffline.value = AppSession.isOfflineAvailable()
        hasAlarm.value = AppSession.isAlarmEnabled()
        locationEnabled.value = AppSession.isLocationEnabled()
        hasConsent.value = FeatureCache.hasConsent()
        hasCmpConsent.value = FeatureCache.hasCmpConsent()
        hasSubscription.value = AppSession.isSubscriptionAvailable() && AppSession.isSubscriptionConfigured()

        // The label is set once here and then again on each station change through the listener.
        updateStationLabel()
        StationManager.addListener(stationObserver)

        // This is shown only for the DIDOMI CMP type once the provider reports INITIALISED. Any
        // other type or state hides it.
        showCmpPreferences.value = AppSession.getCmp()?.type == Startup.CMPType.DIDOMI && CmpProvider.state() == InitStatus.State.INITIALISED

        hasPremium.value = AppSession.isPremiumAvailable()
        canSignOut.value = AppSession.canSignOut()
        view?.onViewModelReady(this)
    }

    private var navigator: Navigator? = null
    private val cmpRepo: TACMPRepo by CmpRepoDelegate()

    override fun onCleared() {
        super.onCleared()

        // Removing the observer stops StationManager from holding a reference to this ViewModel
        // after it is cleared.
        StationManager.removeListener(stationObserver)
    }

    fun clearData() {
        // commit = true writes the cleared preferences synchronously, before the later cleanup
        // steps run.
        ContextHolder.current()?.preferences()?.edit(commit = true) { clear() }
        AccountHelper.instance.logout()
        AppSession.clearState()
        AppSession.clearCache()
        FeatureCache.clearTopics()
        FeatureCache.clear()
        LocalDataCleaner().run()
        LegacySubscription.reset()
        ProductSubscription.reset()
        // The view refreshes only after every store and subscription has been reset.
        view?.refresh()
    }

    fun onSubscriptionClicked() {
        // If active, a product subscription is reset and the view refreshed. A legacy one is
        // always reset, but refreshed only when a refresh is required. If inactive, the product
        // subscription is started when product subscriptions are enabled, else the legacy one.
        if (subscriptionState.value == true) {
            if (AppSession.isProductSubscriptionEnabled()) {
                ProductSubscription.reset()
                view?.refresh()
            } else if (AppSession.isLegacyRefreshRequired()) {
                LegacySubscription.reset()
                view?.refresh()
            } else {
                LegacySubscription.reset()
            }

        } else if (AppSession.isProductSubscriptionEnabled()) {
            ProductSubscription.start(false)
        } else {
            LegacySubscription.start(false)
        }
    }

    fun openPrivacy() {
        // A throwaway Feature carries the PRIVACY type and the localized title. The legal page
        // arguments from the session go along as the destination data.
        navigator?.navigateTo(
            Navigator.Destination.WEB,
            Startup.Station.Feature().also { it.type = Startup.FeatureType.PRIVACY; it.title = strings.settings_menu_option_privacy },
            data = AppSession.getLegalPageArgs()
        )
    }

    fun openTerms() {
        // This is the same as openPrivacy but with the TERMS type and title.
        navigator?.navigateTo(
            Navigator.Destination.WEB,
            Startup.Station.Feature().also { it.type = Startup.FeatureType.TERMS; it.title = strings.settings_menu_option_terms },
            data = AppSession.getLegalPageArgs()
        )
    }

    private fun updateStationLabel() {
        // This yields "label (name)". With no default station it becomes "label ()".
        defaultStationLabel.value =
            "${strings.settings_menu_change_default_station} (${StationManager.defaultStation()?.name ?: ""})"
    }

    fun openAreaSettings() {
        navigator?.navigateTo(Navigator.Destination.AREA_SETTINGS)
    }

    fun setLocationEnabled(boolean: Boolean) {
        AppSession.setLocationEnabled(boolean)
    }

    fun openCmpPreferences() {
        navigator?.navigateTo(Navigator.Destination.CMP_PREFERENCES)
    }

    fun openCategorySettings() {
        navigator?.navigateTo(Navigator.Destination.CATEGORY_SETTINGS)
    }

    fun openDefaultStationSettings() {
        navigator?.navigateTo(Navigator.Destination.DEFAULT_STATION_SETTINGS)
    }

    fun setPersonalised(boolean: Boolean) {
        FeatureCache.setPersonalised(boolean)
    }

    fun setOfflineEnabled(boolean: Boolean) {
        AppSession.setOfflineEnabled(boolean)
    }

}
