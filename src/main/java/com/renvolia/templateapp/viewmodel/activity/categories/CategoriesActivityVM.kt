package com.renvolia.templateapp.viewmodel.activity.categories

import base.BaseViewModel

/** The categories screen: whether it is part of the on-boarding. */
class CategoriesActivityVM : BaseViewModel<CategoriesActivityVM.ViewCallback>() {

    interface ViewCallback : BaseViewModel.BaseView<CategoriesActivityVM>

    var onBoarding = false
        private set

    fun start(onBoarding: Boolean) {
        this.onBoarding = onBoarding
        view?.onViewModelReady(this)
    }
}
