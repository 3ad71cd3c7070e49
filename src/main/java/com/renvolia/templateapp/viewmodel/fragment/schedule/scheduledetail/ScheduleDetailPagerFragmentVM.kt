/*
 * Loads the episodes of one schedule day for a detail pager, together with the index the pager
 * should open at. It also registers schedule detail as the current navigation destination. The
 * disposer handed in by the view's callback is released when the view is destroyed.
 */
package com.renvolia.templateapp.viewmodel.fragment.schedule.scheduledetail

import session.AppSession
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import disposal.Disposer
import base.BaseViewModel
import navigation.Navigator
import listeners.DisposerCallback

class ScheduleDetailPagerFragmentVM : BaseViewModel<ScheduleDetailPagerFragmentVM.View>() {

    interface View : BaseViewModel.BaseView<ScheduleDetailPagerFragmentVM>

    var episodesForDay: List<Episode>? = null
        private set

    var startIndex: Int? = null
        private set

    var dayOfTheYear: Int? = null
        private set

    lateinit var style: Styles.Style

    fun load(startIdx: Int?, dayOfTheYear: Int?, navigator: Navigator?) {
        // A missing start index opens the pager at the first page.
        startIndex = startIdx ?: 0
        // A null day fetches day 0, while dayOfTheYear itself keeps the null.
        this.episodesForDay = ScheduleFeedRepo.getEpisodesForDay(dayOfTheYear ?: 0)
        this.dayOfTheYear = dayOfTheYear

        // first() throws when no schedule feature exists in the session.
        val feature = AppSession.getFeatures(Startup.FeatureType.SCHEDULE).first()
        navigator?.setDestination(Navigator.Destination.SCHEDULE_DETAIL, feature)

        view?.onViewModelReady(this)
    }

    private var disposer: Disposer? = null

    var disposerCallback: DisposerCallback = object : DisposerCallback {
        override fun onDisposer(disposer: Disposer) {
            this@ScheduleDetailPagerFragmentVM.disposer = disposer
        }
    }
        private set

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        // The disposer is released and cleared so a later teardown does not dispose it again.
        disposer?.dispose()
        disposer = null
    }

}
