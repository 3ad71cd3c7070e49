package com.renvolia.templateapp.viewmodel.view.toolbar.hometoolbar

import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import session.AppSession

/** The home screen's toolbar: the station's name, the menu button and back. */
class HomeToolbarViewVM : BaseViewModel<HomeToolbarViewVM.View>() {

    interface View : BaseViewModel.BaseView<HomeToolbarViewVM> {
        fun onMenuClicked()
        fun onBackPressed()
    }

    val title = MutableLiveData<String?>()

    /** Shows the current station's name. */
    fun reset() {
        title.value = AppSession.title
    }

    fun onMenuClicked() {
        view?.onMenuClicked()
    }

    fun onBackClicked() {
        view?.onBackPressed()
    }
}
