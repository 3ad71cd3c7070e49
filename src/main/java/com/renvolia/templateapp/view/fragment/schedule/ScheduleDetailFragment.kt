/*
 * Shows one episode, found by day of the year and index through the view model. Once the view
 * model is ready, the page fills in the title, date and time, sets up the play button and then
 * lists the catch-up episodes. The play button's text follows the episode's locked state. The
 * catch-up rows are bound against the first schedule feature and the full catch-up list.
 */
package com.renvolia.templateapp.view.fragment.schedule

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import base.ViewModelFactory
import base.pageViewModel
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.viewmodel.adapter.schedule.ScheduleCatchupListItemVM
import com.renvolia.templateapp.viewmodel.fragment.schedule.scheduledetail.ScheduleDetailFragmentVM
import session.AppSession
import com.renvolia.templateapp.core.startup.Startup
import templateapp.R

/** An episode: its title, day and time, play (sign-in first where the feature is locked) and the series' past episodes. */
class ScheduleDetailFragment : Fragment(R.layout.fragment_schedule_detail), ScheduleDetailFragmentVM.View {

    /**
     * The page view model, which is also the parent of each catch-up row's view model.
     */
    private val viewModel by pageViewModel(ScheduleDetailFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        // requireArguments throws when the page has no arguments, and a missing key reads as 0.
        viewModel.bindEpisode(requireArguments().getInt(DAY), requireArguments().getInt(INDEX))
    }

    override fun onViewModelReady(vm: ScheduleDetailFragmentVM) {
        val root = requireView()
        root.findViewById<TextView>(R.id.tv_title)!!.text = vm.episodeTitle()
        root.findViewById<TextView>(R.id.tv_date_time)!!.text = vm.dateTime
        val play = root.findViewById<Button>(R.id.btn_play)!!
        // The play button is tinted with the view model's primary colour.
        play.backgroundTintList = ColorStateList.valueOf(vm.primaryColor.color)
        // Play goes through the episode view model, which handles the case of a locked feature.
        play.setOnClickListener { vm.episodeVM.onPlayClicked() }
        vm.episodeVM.lockedState.observe(viewLifecycleOwner) { locked ->
            play.setText(if (locked == true) R.string.sign_in_to_play else R.string.play)
        }
        // Without a schedule feature the catch-up list is not built, but the title and play button
        // set above stay.
        val feature = AppSession.getFeatures(Startup.FeatureType.SCHEDULE).firstOrNull() ?: return
        // Read once, so later changes to the catch-up episodes do not reach the list.
        val catchup = vm.catchupEpisodes.orEmpty()
        val rows = ItemAdapter<Episode>(R.layout.item_episode) { row, episode ->
            val rowVM = ViewModelFactory.create(ScheduleCatchupListItemVM::class.java).also { vm.addChild(it) }
            // Each row is bound with the whole catch-up list as well as its own episode.
            rowVM.bind(episode, catchup, feature)
            // The row shows the date and time from its view model rather than from the episode.
            row.findViewById<TextView>(R.id.tv_time)!!.text = rowVM.dateTime
            row.findViewById<TextView>(R.id.tv_title)!!.text = episode.episodeTitle
        }
        root.findViewById<RecyclerView>(R.id.rv_items)!!.showRows(rows)
        // Rows are filled from the same list that each row was bound with.
        rows.items = catchup
    }

    companion object {
        private const val DAY = "day"
        private const val INDEX = "index"

        /**
         * Both values are read back in onViewCreated, where their absence makes requireArguments
         * throw or the keys read as 0.
         */
        fun newInstance(dayOfTheYear: Int, index: Int) =
            ScheduleDetailFragment().apply { arguments = bundleOf(DAY to dayOfTheYear, INDEX to index) }
    }
}
