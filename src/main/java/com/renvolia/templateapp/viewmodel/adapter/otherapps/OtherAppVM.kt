/*
 * Holds one app entry for a list row and reports it to the listener when the row is clicked.
 * strings and style must be assigned before they are read.
 */
package com.renvolia.templateapp.viewmodel.adapter.otherapps

import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import base.BaseViewModel

class OtherAppVM :
    BaseViewModel<OtherAppVM.Listener>() {

    interface Listener : BaseViewModel.BaseView<OtherAppVM> {
        fun onAppSelected(app: Startup.Station.App)
    }

    lateinit var strings: Languages.Language.Strings
    lateinit var style: Styles.Style
    var app: Startup.Station.App? = null
        private set

    fun bind(app: Startup.Station.App) {
        this.app = app
    }

    /**
     * Silent if bind was never called or no view is attached.
     */
    fun onClick() {
        app?.also { app ->
            view?.run {
                onAppSelected(app)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
    }
}
