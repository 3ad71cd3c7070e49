/*
 * Shows the episodes of one day of the schedule. The day of the year from the arguments is passed
 * to the view model's load. Once the view model is ready, each episode row gets its own child view
 * model, which supplies the time and colour, and a tap on the row goes through that view model to
 * the page listener.
 */
package com.renvolia.templateapp.view.fragment.schedule

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import base.ViewModelFactory
import base.pageViewModel
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.viewmodel.adapter.schedule.ScheduleEpisodeListItemVM
import com.renvolia.templateapp.viewmodel.fragment.schedule.scheduleday.ScheduleDayFragmentVM
import navigation.AppNavigator
import templateapp.R

/** A day of the schedule: its episodes with their times; a tap opens the episode's details. */
class ScheduleDayFragment : Fragment(R.layout.fragment_list), ScheduleDayFragmentVM.View {

    /**
     * The page view model, which is also the parent of each row's view model.
     */
    private val viewModel by pageViewModel(ScheduleDayFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        // A missing day key reads as 0, and with no arguments at all the view model receives null.
        viewModel.load(arguments?.getInt(DAY), AppNavigator)
    }

    override fun onViewModelReady(vm: ScheduleDayFragmentVM) {
        // Without a feature, no list is built at all.
        val feature = vm.feature ?: return
        val rows = ItemAdapter<Episode>(R.layout.item_episode) { row, episode ->
            val rowVM = ViewModelFactory.create(ScheduleEpisodeListItemVM::class.java).also { vm.addChild(it) }
            rowVM.setView(object : ScheduleEpisodeListItemVM.Listener {
                override fun onEpisodeSelected(episode: Episode) = vm.listener.onItemClicked(episode)
            })
            rowVM.bind(episode, feature)
            row.findViewById<TextView>(R.id.tv_time)!!.text = rowVM.episodeViewModel.getTime()
            row.findViewById<TextView>(R.id.tv_title)!!.text = episode.episodeTitle
            // Falls back to transparent so that a recycled row does not keep an earlier colour.
            row.setBackgroundColor(rowVM.getColor() ?: Color.TRANSPARENT)
            // The row view model reports the selection, and the page listener opens the episode's
            // details.
            row.setOnClickListener { rowVM.onClick() }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_items)!!.showRows(rows)
        // The list is filled once from the view model's episodes, and null shows none.
        rows.items = vm.episodes.orEmpty()
    }

    companion object {
        private const val DAY = "day"

        /**
         * The day is a day of the year, in the same numbering as Calendar.DAY_OF_YEAR.
         */
        fun newInstance(dayOfTheYear: Int) = ScheduleDayFragment().apply { arguments = bundleOf(DAY to dayOfTheYear) }
    }
}
