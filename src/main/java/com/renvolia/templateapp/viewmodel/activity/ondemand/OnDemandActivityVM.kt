/*
 * Holds the on-demand screen's title and the OnDemandHost passed to start. The title is the
 * matching feed's title, else the feature's. The host is dropped when the view is destroyed.
 */
package com.renvolia.templateapp.viewmodel.activity.ondemand

import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import ondemand.OnDemandHost
import session.AppSession

/** The on-demand screen: its title, and the host its pages open searches in. */
class OnDemandActivityVM : BaseViewModel<OnDemandActivityVM.View>() {

    interface View : BaseViewModel.BaseView<OnDemandActivityVM>

    val title = MutableLiveData<String?>()

    var navigator: OnDemandHost? = null
        private set

    fun start(featureId: String?, feedId: String?, navigator: OnDemandHost) {
        this.navigator = navigator
        val feature = AppSession.getFeatureById(featureId)
        title.value = feedId?.let { feature?.getFeedById(it)?.title } ?: feature?.title
        view?.onViewModelReady(this)
    }

    override fun onViewDestroyed() {
        // Cleared with the view, so the host is not held afterwards and navigator reads null until
        // start runs again.
        navigator = null
    }
}
