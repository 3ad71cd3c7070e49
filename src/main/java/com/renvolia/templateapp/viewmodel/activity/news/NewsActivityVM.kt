/*
 * Holds the news screen's state as LiveData: the title, the full-screen flag and the progress
 * flag. start looks up the feature, sets the screen's destination through the activity and then
 * tells the view it is ready.
 */
package com.renvolia.templateapp.viewmodel.activity.news

import androidx.lifecycle.MutableLiveData
import base.BaseActivity
import base.BaseViewModel
import navigation.Navigator
import session.AppSession

/** The news screen: its title, whether a page is full screen, and the loading progress. */
class NewsActivityVM : BaseViewModel<NewsActivityVM.View>() {

    interface View : BaseViewModel.BaseView<NewsActivityVM>

    val title = MutableLiveData<String?>()
    val fullScreen = MutableLiveData(false)
    val progressVisible = MutableLiveData(false)

    fun start(activity: BaseActivity, featureId: String?, feedId: String?, pageType: Navigator.Destination) {
        val feature = AppSession.getFeatureById(featureId)
        /**
         * The feed's title is used when the feed id finds a feed; otherwise the feature's title,
         * or null.
         */
        title.value = feedId?.let { feature?.getFeedById(it)?.title } ?: feature?.title
        activity.getScreen().setDestination(pageType, feature)
        view?.onViewModelReady(this)
    }

    /**
     * A null value counts as not full screen.
     */
    fun isFullScreen(): Boolean = fullScreen.value == true

    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen.value = fullScreen
    }

    fun setProgressVisible(visible: Boolean) {
        progressVisible.value = visible
    }
}
