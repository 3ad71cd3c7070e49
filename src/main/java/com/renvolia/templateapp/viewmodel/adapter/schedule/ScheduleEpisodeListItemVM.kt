/*
 * Prepares a single-episode schedule row. bind gives the nested ScheduleEpisodeVM a one-element
 * list holding just this episode, derives an overlay colour from the primary colour and the
 * style's opacity, and binds a PlayableItemVM to PlaybackManager. Clicking reports the stored
 * episode to the listener. style must be set before bind.
 */
package com.renvolia.templateapp.viewmodel.adapter.schedule

import android.graphics.Color
import common.ViewModelDelegate
import session.AppSession
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import kotlin.math.roundToInt
import base.BaseViewModel
import util.parseColor
import playable.PlayableItemVM
import playback.PlaybackManager

class ScheduleEpisodeListItemVM :
    BaseViewModel<ScheduleEpisodeListItemVM.Listener>() {

    interface Listener : BaseViewModel.BaseView<ScheduleCatchupListItemVM> {
        fun onEpisodeSelected(episode: Episode)
    }

    private var episode: Episode? = null
    val episodeViewModel by ViewModelDelegate(this, ScheduleEpisodeVM::class)
    val playerViewModel by ViewModelDelegate(this, PlayableItemVM::class)

    fun bind(item: Episode, feature: Startup.Station.Feature) {
        episode = item
        // Passing only this item means the nested episode model's player receives a list of one
        // episode.
        episodeViewModel.bind(item, listOf(item), feature)

        val overlayOpacity = style.nowPlayingOverlayOpacity
        // Same scaling as the catch-up row: an opacity of 0.2 gives 51, and no opacity gives 0.
        val colorAlpha = overlayOpacity?.let { (it * 255).roundToInt() } ?: 0
        val primaryColorHex = AppSession.primaryColorHex

        // Null when the session has no primary colour hex; otherwise the RGB with the computed
        // alpha.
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

        // The second parameter keeps its default value
        playerViewModel.bind(item, player = PlaybackManager)
    }

    private var color: Int? = null
    fun getColor() = color

    /**
     * Does nothing before bind, or when no view is attached.
     */
    fun onClick() {
        episode?.also { episode ->
            view?.run {
                onEpisodeSelected(episode)
            }
        }
    }

    lateinit var style: Styles.Style
    lateinit var strings: Languages.Language.Strings

    override fun onCleared() {
        super.onCleared()
    }
}
