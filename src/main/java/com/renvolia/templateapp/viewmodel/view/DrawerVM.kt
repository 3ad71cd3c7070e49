/*
 * Drives the navigation drawer. load resolves theme colours, fonts, titles and alarm state, builds
 * the menu item list and sets up the nested station switcher. style and strings must be assigned
 * before load, because load and setupStationSwitcher read them. As an alarm listener registered
 * with AlarmNotifier, it copies alarm changes into alarmEnabled and into the alarm menu item's
 * enabled state, and it unregisters when the view is destroyed or the model is cleared. Menu
 * clicks, openAlarm and openSettings go through the navigator given to load, and station picks
 * from the switcher are forwarded to the view.
 */
package com.renvolia.templateapp.viewmodel.view

import menu.MenuItem
import android.graphics.Color
import androidx.lifecycle.MutableLiveData
import session.AppSession
import common.ViewModelDelegate
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.startup.Startup.FeatureType.ALARM
import com.renvolia.templateapp.core.startup.Startup.FeatureType.MGS
import com.renvolia.templateapp.core.startup.Startup.FeatureType.SETTINGS
import com.renvolia.templateapp.core.startup.Startup.FeatureType.STATIONS
import com.renvolia.templateapp.core.styles.Styles
import theme.AccentColor
import theme.FeatureColor
import theme.PrimaryTextColor
import theme.SecondaryTextColor
import theme.StationColor
import disposal.Disposer
import base.BaseViewModel
import util.parseColor
import alarm.Alarm
import alarm.AlarmListener
import alarms.AlarmRepository
import navigation.Navigator
import ui.MenuClickListener
import notifier.AlarmNotifier
import login.LoginManager

/**
 * Drawer ViewModel
 */

class DrawerVM : BaseViewModel<DrawerVM.View>(),
    AlarmListener,
    StationSwitcherVM.StationSwitcherCallbacks {

    // view layer
    interface View : BaseView<DrawerVM> {
        /**
         * Called with the station chosen in the station switcher, which reaches this model through
         * openStation.
         */
        fun onStationSelected(station: Startup.Station)
    }

    // properties
    var navigator: Navigator? = null
        private set
    /**
     * Kept by buildMenu so alarm callbacks can update the alarm entry's enabledState without
     * rebuilding the whole menu.
     */
    private var alarmItem: MenuItem? = null
    private var disposable: Disposer? = null
    lateinit var strings: Languages.Language.Strings
    lateinit var style: Styles.Style
    private var layoutType: Startup.LayoutType? = null
    var backgroundColor: String? = null
        private set
    var secondaryColor: String? = null
        private set
    var title: String? = null
        private set
    var stationColor: Int? = null
        private set
    var menuIconColor: Int? = null
        private set
    var gradientColors: IntArray? = null
        private set
    var primaryTextColor: Int? = null
        private set
    var fontFamily: String? = null
        private set
    var secondaryTextColor: Int? = null
        private set
    var fontName: String? = null
        private set
    var accentColor: Int? = null
        private set
    var subtitle: String? = null
        private set
    val alarmEnabled = MutableLiveData<Boolean>()
    val alarmSet = MutableLiveData<Boolean>()
    var themeEnabled: Boolean = true
        private set
    var stationSwitcherVisible: Boolean = true
        private set
    /**
     * Child view model from the delegate; it is configured only when the switcher is visible and
     * there is more than one station.
     */
    val stationSwitcher by ViewModelDelegate(this, StationSwitcherVM::class)
    val menuItems = MutableLiveData<ArrayList<MenuItem>>()

    // menu click listener
    val menuClickListener = object : MenuClickListener {
        override fun onDisposerCreated(disposer: Disposer) {
            setDisposable(disposer)
        }

        override fun onMenuItemClick(menuItem: MenuItem) {
            // Menu clicks are ignored until load supplies a navigator.
            navigator?.let {
                it.navigateTo(
                    feature = menuItem.feature
                )
            }
        }
    }

    /**
     * Skips features that have no type, are hidden from the menu, or are of type STATIONS or MGS.
     * The alarm feature gets an item with separate disabled and enabled icons and colours, seeded
     * with the current alarm flag; every other feature gets a plain item coloured by its id. When
     * logged in, only features for which shouldShowForLoginState(false) is true are kept; when
     * logged out, every candidate is added.
     */
    private fun buildMenu() {
        val items = AppSession.features
        val menuItems = ArrayList<MenuItem>()
        items.forEach {
            if (it.type != null) {
                if (it.showOnMenu
                    && it.type != STATIONS
                    && it.type != MGS
                ) {
                    val item: MenuItem = when {
                        it.type == ALARM -> {
                            val alarm = AlarmRepository.alarm
                            MenuItem(
                                guid = it.id,
                                feature = it,
                                title = it.title,
                                iconUrl = it.menuAlarmDisabledIconUrl,
                                iconColor = SecondaryTextColor().resolve(),
                                enabledIconUrl = it.menuAlarmEnabledIconUrl,
                                enabledIconColor = AccentColor().resolve(),
                                enabledState = MutableLiveData(alarm.isEnabled)
                            ).apply {
                                // If several ALARM features are present, alarmItem ends up as the
                                // last one built.
                                alarmItem = this
                            }
                        }
                        else -> {
                            MenuItem(
                                it.id,
                                it,
                                it.title,
                                it.menuImageUrl,
                                it.id?.let { guid -> FeatureColor(guid).resolve() }
                            )
                        }
                    }
                    if (LoginManager.loggedIn) {
                        if (it.shouldShowForLoginState(false)) {
                            menuItems.add(item)
                        }
                    } else {
                        menuItems.add(item)
                    }
                }
            }
        }
        // Publishes the finished list in a single LiveData update.
        this.menuItems.value = menuItems
    }

    private fun setupStationSwitcher(
        strings: Languages.Language.Strings,
        style: Styles.Style
    ) {
        val stations = AppSession.getFeatures(STATIONS)
        val stationsFeature = if (stations.isNotEmpty()) stations.first() else null
        // The switcher is visible only when there is more than one station and no STATIONS feature
        // has showOnMenu false. With 3 stations and no STATIONS feature it is visible; with 3
        // stations and a hidden STATIONS feature it is not; with 1 station it is never visible.
        stationSwitcherVisible = !(stationsFeature != null && !stationsFeature.showOnMenu) && AppSession.stationCount > 1
        if (AppSession.stationCount > 1 && stationSwitcherVisible) {
            // Sets this model as the switcher's callbacks so that picks come back through
            // openStation.
            stationSwitcher.setView(this)
            stationSwitcher.setup(
                strings,
                style,
                stationsFeature,
                AppSession.stations.toMutableList()
            )
        }
    }

    override fun onAlarmCancelled(alarm: Alarm) {
        alarmEnabled.value = alarm.isEnabled
        alarmItem?.apply {
            enabledState?.value = alarm.isEnabled
        }
    }

    override fun onAlarmChanged(alarm: Alarm) {
        alarmEnabled.value = alarm.isEnabled
        alarmItem?.apply {
            enabledState?.value = alarm.isEnabled
        }
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        disposable?.dispose()
        disposable = null
        // Unregisters here as well as in onCleared, so that the notifier stops calling into this
        // model once its view is gone.
        AlarmNotifier.unregister(this)
    }

    fun load(layoutType: Startup.LayoutType?, navigator: Navigator) {
        this.layoutType = layoutType
        this.navigator = navigator
        themeEnabled = AppSession.isThemeEnabled
        menuIconColor = style.menuIconColor?.let { parseColor(it) }
        fontFamily = AppSession.fontFamily
        primaryTextColor = PrimaryTextColor().resolve()
        subtitle = AppSession.subtitle
        accentColor = AccentColor().resolve()
        fontName = AppSession.fontName
        secondaryTextColor = SecondaryTextColor().resolve()
        // Dark styles and THEME_ONE layouts use the primary background; a light style on any other
        // layout uses the secondary background.
        backgroundColor = if (style.type == Styles.StyleType.DARK
            || layoutType == Startup.LayoutType.THEME_ONE
        )
            style.primaryBackgroundColor
        else
            style.secondaryBackgroundColor
        // THEME_ONE has no secondary colour. On other layouts it is the background that
        // backgroundColor did not take: secondary for dark styles, primary for light ones.
        secondaryColor = when (layoutType) {
            Startup.LayoutType.THEME_ONE -> null
            else -> {
                if (style.type == Styles.StyleType.DARK)
                    style.secondaryBackgroundColor
                else
                    style.primaryBackgroundColor
            }

        }
        title = AppSession.title
        stationColor = AppSession.currentStation()?.stationId?.let { StationColor(it).resolve() }
        gradientColors = when (style.type) {
            // Dark styles use the first four stops, ending at Color.BLACK; every other style type
            // uses the second set.
            Styles.StyleType.DARK -> intArrayOf(0, 0x45000000.toInt(), 0x90000000.toInt(), Color.BLACK)
            else -> intArrayOf(0x00ffffff.toInt(), 0x55ffffff.toInt(), 0xaaffffff.toInt(), 0xffffffff.toInt())
        }
        alarmEnabled.value = AlarmRepository.alarm.isEnabled
        // True whenever any ALARM feature exists, whether or not the alarm is switched on.
        alarmSet.value = AppSession.getFeatures(ALARM).firstOrNull() != null
        // Registered before buildMenu runs, so on a first load an early callback updates only
        // alarmEnabled, because alarmItem is still null.
        AlarmNotifier.register(this)
        buildMenu()
        setupStationSwitcher(strings, style)
    }

    fun openAlarm() {
        navigator?.let {
            it.navigateTo(
                feature = Startup.Station.Feature().apply {
                    type = ALARM
                }
            )
        }
    }

    fun openSettings() {
        navigator?.let {
            it.navigateTo(
                feature = Startup.Station.Feature().apply {
                    type = SETTINGS
                }
            )
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
        disposable = null
        // Repeats the onViewDestroyed cleanup, so the disposer and the alarm registration are also
        // released when the model is cleared without that callback.
        AlarmNotifier.unregister(this)
    }

    private fun setDisposable(disposer: Disposer) {
        disposable = disposer
    }

    override fun openStation(station: Startup.Station) {
        view?.onStationSelected(station)
    }

}
