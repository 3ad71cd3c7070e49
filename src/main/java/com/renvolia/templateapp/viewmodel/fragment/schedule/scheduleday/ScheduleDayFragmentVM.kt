/*
 * Holds the state for one schedule day. load reads the schedule feature and that day's episodes,
 * keeps the navigator and then tells the view it is ready. The listener turns an episode click
 * into navigation to the schedule detail and stores the disposer it is handed, which onCleared
 * disposes.
 */
package com.renvolia.templateapp.viewmodel.fragment.schedule.scheduleday

import session.AppSession
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import disposal.Disposer
import base.BaseViewModel
import navigation.Navigator
import listeners.EpisodeCallback

class ScheduleDayFragmentVM : BaseViewModel<ScheduleDayFragmentVM.View>() {

    interface View : BaseViewModel.BaseView<ScheduleDayFragmentVM>

    var feature: Startup.Station.Feature? = null
        private set

    var episodes: List<Episode>? = null
        private set

    fun load(dayOfTheYear: Int?, navigator: Navigator?) {
        this.dayOfTheYear = dayOfTheYear
        // first() throws if the session returns no schedule feature, so load expects one to be
        // configured.
        this.feature = AppSession.getFeatures(Startup.FeatureType.SCHEDULE).first()
        // A null day leaves episodes null instead of querying the repository.
        this.episodes = dayOfTheYear?.let { day ->
            ScheduleFeedRepo.getEpisodesForDay(day)
        }
        this.navigator = navigator
        view?.onViewModelReady(this)
    }

    var listener: EpisodeCallback = object : EpisodeCallback {
        override fun onItemClicked(item: Episode) {
            // The detail screen gets the pair (day, index). A null day is sent as 0, and a null
            // list or an item not in it gives -1. For example, the third episode of day 45 sends
            // (45, 2).
            navigator?.navigateTo(
                Navigator.Destination.SCHEDULE_DETAIL,
                feature,
                data = Pair(
                    dayOfTheYear ?: 0,
                    episodes?.indexOf(item)
                        ?: -1
                )
            )
        }

        override fun onDisposer(disposer: Disposer) {
            this@ScheduleDayFragmentVM.disposer = disposer
        }
    }
        private set

    private var dayOfTheYear: Int? = null
    private var navigator: Navigator? = null
    private var disposer: Disposer? = null

    override fun onCleared() {
        super.onCleared()
        // The disposer is released once, when the ViewModel is cleared, and then dropped so it is
        // not disposed twice.
        disposer?.dispose()
        disposer = null
    }

}
