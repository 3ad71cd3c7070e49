/*
 * Prepares a catch-up schedule row. bind passes the episode and its whole episode list to the
 * nested ScheduleEpisodeVM, builds a tinted overlay colour, and formats the row's date text. style
 * and strings must be assigned before bind, since bind reads both.
 */
package com.renvolia.templateapp.viewmodel.adapter.schedule

import android.graphics.Color
import common.ViewModelDelegate
import session.AppSession
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.schedule.getDateTime
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import kotlin.math.roundToInt
import base.BaseViewModel
import util.parseColor

class ScheduleCatchupListItemVM : BaseViewModel<Any>() {

    private var episode: Episode? = null
    val episodeViewModel by ViewModelDelegate(this, ScheduleEpisodeVM::class)

    fun bind(item: Episode, episodes: List<Episode>, feature: Startup.Station.Feature) {
        episode = item
        episodeViewModel.bind(item, episodes, feature)

        val overlayOpacity = style.nowPlayingOverlayOpacity
        // Opacity is a 0–1 fraction scaled to an alpha byte: 0.5 gives 127.5, which rounds to 128.
        // A missing opacity gives 0, which is fully transparent.
        val colorAlpha = overlayOpacity?.let { (it * 255).roundToInt() } ?: 0
        val primaryColorHex = AppSession.primaryColorHex

        // Keeps the primary colour's RGB but replaces its alpha; the result is null when the
        // session has no primary colour.
        color =
            primaryColorHex?.let { hex ->
                parseColor(hex).let { rgb ->
                    Color.argb(
                        colorAlpha,
                        Color.red(rgb),
                        Color.green(rgb),
                        Color.blue(rgb)
                    )
                }
            }
        dateTime = item.getDateTime(strings)
    }

    private var color: Int? = null
    var dateTime: String? = null
        private set

    lateinit var style: Styles.Style
    lateinit var strings: Languages.Language.Strings
}
