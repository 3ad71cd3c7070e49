/*
 * Prepares the list of stations offered for switching and forwards clicks to the view. setup must
 * run before title, style or stations are read; it copies the given list, removes the current
 * station from the copy, and picks a title.
 */
package com.renvolia.templateapp.viewmodel.view

import androidx.annotation.CallSuper

import session.AppSession

import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles

import base.BaseViewModel

import ui.StationClickListener

/**
 * Lets the user switch between stations
 */

class StationSwitcherVM : BaseViewModel<StationSwitcherVM.StationSwitcherCallbacks>(),
    StationClickListener {

    //region ViewState
    interface StationSwitcherCallbacks : BaseViewModel.BaseView<StationSwitcherVM> {
        fun openStation(stationItem: Startup.Station)
    }
    //endregion

    //region Fields
    private var strings: Languages.Language.Strings? = null
    var style: Styles.Style? = null
        private set

    var title: String? = null
        private set

    var stations: MutableList<Startup.Station>? = null
        private set
    //endregion

    //region LifeCycle
    @CallSuper
    override fun release() {
        super.release()
    }
    //endregion

    //region setup

    /**
     * setup this viewmodel with a list of other stations
     */
    fun setup(
        strings: Languages.Language.Strings,
        style: Styles.Style,
        feature: Startup.Station.Feature?,
        stations: MutableList<Startup.Station>
    ) {
        this.strings = strings
        this.style = style
        // The title falls back to menu_other_stations when either the feature or its title is
        // null.
        title = feature?.title ?: strings.menu_other_stations
        // The list is copied, so removing the current station leaves the caller's list unchanged.
        val list = stations.toMutableList()
        AppSession.currentStation()?.let {
            // remove matches by equals and drops only the first match; if the current station is
            // not in the list, the list is unchanged.
            list.remove(it)
        }
        this.stations = list
    }
    //endregion

    //region StationClickListener
    override fun onStationClicked(stationItem: Startup.Station) {
        view?.openStation(stationItem)
    }
    //endregion

}
