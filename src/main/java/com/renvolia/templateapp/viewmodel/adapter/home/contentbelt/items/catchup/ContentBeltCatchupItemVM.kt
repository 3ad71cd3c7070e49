/*
 * Builds one catch-up episode card for a content belt. bindEpisode stores the episode, binds it
 * into a nested schedule episode model and derives a subtitle from the episode's start date and
 * the nested model's time text. A click on the card is reported back through notifyEpisodeClicked.
 */
package com.renvolia.templateapp.viewmodel.adapter.home.contentbelt.items.catchup

import app.TemplateAppCore
import common.ViewModelDelegate
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import com.renvolia.templateapp.viewmodel.adapter.schedule.ScheduleEpisodeVM
import util.parseDate
import util.formatDate
import base.BaseViewModel
import java.util.Locale

class ContentBeltCatchupItemVM: BaseViewModel<ContentBeltCatchupItemVM.CatchupItemActions>() {

    /**
     * The renamed JVM getter avoids a signature clash with getScheduleVM().
     */
    @get:JvmName("scheduleEpisodeVM")
    private val scheduleVM by ViewModelDelegate(this, ScheduleEpisodeVM::class)
    private var episode: Episode? = null
    private var subtitle: String? = null

    lateinit var strings: Languages.Language.Strings
    lateinit var style: Styles.Style

    fun getScheduleVM(): ScheduleEpisodeVM {
        return scheduleVM
    }

    fun bindEpisode(item: Episode, feature: Startup.Station.Feature) {
        episode = item
        // The nested model is bound with a one-item list that holds only this episode.
        scheduleVM.bind(item, listOf(item), feature)

        // The date part is formatted in the app language's locale as weekday abbreviation,
        // two-digit day and month abbreviation. It is followed by ", " and then the time text.
        // getTime is called only after the bind above.
        subtitle = StringBuilder().apply{
            append(item.startTime?.parseDate()?.formatDate(
                Locale.forLanguageTag(TemplateAppCore.getLanguageCode()),
                "EEE dd MMM"))
                .append(", ")
                .apply {
                    append(scheduleVM.getTime())
                }
        }.toString()
    }

    fun getSubtitle(): String? {
        return subtitle
    }

    fun notifyEpisodeClicked() {
        episode?.let { view?.onEpisodeSelected(it) }
    }

    interface CatchupItemActions: BaseViewModel.BaseView<ContentBeltCatchupItemVM> {
        fun onEpisodeSelected(it: Episode)
    }

}
