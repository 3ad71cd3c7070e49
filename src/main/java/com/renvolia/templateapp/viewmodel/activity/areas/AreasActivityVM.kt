package com.renvolia.templateapp.viewmodel.activity.areas

import base.BaseViewModel
import session.AppSession

/** The areas screen: whether it is part of the on-boarding, and the area chosen so far. */
class AreasActivityVM : BaseViewModel<AreasActivityVM.ViewCallback>() {

    interface ViewCallback : BaseViewModel.BaseView<AreasActivityVM>

    var onBoarding = false
        private set

    val currentAreaName: String?
        get() = AppSession.currentArea()?.name

    fun start(onBoarding: Boolean) {
        this.onBoarding = onBoarding
        view?.onViewModelReady(this)
    }
}
