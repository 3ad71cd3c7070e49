/*
 * Prepares the detail page for one scheduled episode. bindEpisode finds the episode by day and
 * index, then binds the episode and player child ViewModels to it. It also builds the past
 * catch-up episodes of the same series and formats the date text. The child ViewModels come from
 * lazy delegates, the disposer from the view's callback is released when the view is destroyed,
 * and style, strings, primaryColor and player are expected to be set from outside first.
 */
package com.renvolia.templateapp.viewmodel.fragment.schedule.scheduledetail

import session.AppSession
import common.ViewModelDelegate
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.schedule.ScheduleFeedRepo
import com.renvolia.templateapp.core.schedule.getDateTime
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.viewmodel.adapter.schedule.ScheduleEpisodeVM
import theme.PrimaryColor
import player.Player
import disposal.Disposer
import base.BaseViewModel
import playable.PlayableItemVM
import listeners.DisposerCallback

class ScheduleDetailFragmentVM : BaseViewModel<ScheduleDetailFragmentVM.View>() {

    interface View : BaseViewModel.BaseView<ScheduleDetailFragmentVM>

    val episodeVM: ScheduleEpisodeVM get() = episodeLazy.value

    val playerViewModel: PlayableItemVM get() = playerLazy.value

    lateinit var style: Styles.Style

    /**
     * This must be assigned before bindEpisode, because getDateTime reads it there and an unset
     * lateinit throws.
     */
    lateinit var strings: Languages.Language.Strings

    lateinit var primaryColor: PrimaryColor

    lateinit var player: Player

    private var feature: Startup.Station.Feature? = null

    var catchupEpisodes: List<Episode>? = null
        private set

    var dateTime: String? = null
        private set

    fun bindEpisode(dayOfTheYear: Int, index: Int) {
        // first() throws when no schedule feature is configured.
        val feature = AppSession.getFeatures(Startup.FeatureType.SCHEDULE).first()
        val episodes = ScheduleFeedRepo.getEpisodesForDay(dayOfTheYear)
        // An index past the end gives no episode. Nothing is bound and dateTime becomes null, but
        // the view is still notified.
        val episode = if (index < episodes.size) episodes[index] else null

        if (episode != null) {
            episodeVM.bind(episode, episodes, feature)
            // Past episodes of the same series, without the current one
            catchupEpisodes = episode.seriesId
                ?.let { ScheduleFeedRepo.getCatchupForSeries(it) }
                ?.let { it.reversed() }
                ?.let { it.toMutableList() }
                ?.also {
                    // Only the first entry equal to the current episode is removed.
                    it.remove(episode)
                    // The loop walks over a copy, so removing from the list itself cannot break
                    // the iteration. For example, a reversed list [past A, current, future B]
                    // becomes [past A]: the current episode goes in the step above and future B
                    // goes here.
                    it.toList().forEach { catchupEpisode ->
                        if (!catchupEpisode.isInPast) it.remove(catchupEpisode)
                    }
                }
            playerViewModel.bind(episode, episodes, episode.player)
        }
        dateTime = episode?.getDateTime(strings)
        this.feature = feature
        view?.onViewModelReady(this)
    }

    private var disposer: Disposer? = null

    /**
     * Nothing is created at construction. episodeVM and playerViewModel read the delegate's value
     * only when they are accessed.
     */
    private val episodeLazy: Lazy<ScheduleEpisodeVM> = ViewModelDelegate(this, ScheduleEpisodeVM::class)

    private val playerLazy: Lazy<PlayableItemVM> = ViewModelDelegate(this, PlayableItemVM::class)

    var disposerCallback: DisposerCallback = object : DisposerCallback {
        override fun onDisposer(disposer: Disposer) {
            this@ScheduleDetailFragmentVM.disposer = disposer
        }
    }
        private set

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        // Unlike onCleared, this runs on each view teardown, so the disposer is released with the
        // view.
        disposer?.dispose()
        disposer = null
    }

    /**
     * This returns an empty string when no episode has been bound or the title is null.
     */
    fun episodeTitle(): String {
        return episodeVM.getEpisode()?.episodeTitle ?: ""
    }

}
