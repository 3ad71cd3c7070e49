/*
 * Shows one day's episodes in a swipeable pager. The arguments carry the day of the year and a
 * start index. onViewCreated passes both, with AppNavigator, to the view model's load.
 * onViewModelReady then gives the pager an adapter with one ScheduleDetailFragment page per
 * episode, built from the day and the page's position.
 */
package com.renvolia.templateapp.view.fragment.schedule

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import base.pageViewModel
import com.renvolia.templateapp.viewmodel.fragment.schedule.scheduledetail.ScheduleDetailPagerFragmentVM
import navigation.AppNavigator
import templateapp.R

/** The day's episodes, one page each, opened at the tapped one. */
class ScheduleDetailPagerFragment : Fragment(R.layout.fragment_pager), ScheduleDetailPagerFragmentVM.View {

    private val viewModel by pageViewModel(ScheduleDetailPagerFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        // getInt returns 0 for a key missing from a present bundle; only a missing arguments
        // bundle passes null.
        viewModel.load(arguments?.getInt(INDEX), arguments?.getInt(DAY), AppNavigator)
    }

    override fun onViewModelReady(vm: ScheduleDetailPagerFragmentVM) {
        val day = vm.dayOfTheYear ?: 0
        requireView().findViewById<ViewPager>(R.id.pager)!!.apply {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed. Each
            // page gets only the day and its position, so it must find its own episode.
            adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount() = vm.episodesForDay.orEmpty().size
                override fun getItem(position: Int) = ScheduleDetailFragment.newInstance(day, position)
            }
            // Set after the adapter, because ViewPager positions against the adapter's count and
            // clamps an index past the end to the last page.
            currentItem = vm.startIndex ?: 0
        }
    }

    companion object {
        private const val DAY = "day"
        private const val INDEX = "index"

        fun newInstance(dayOfTheYear: Int, index: Int) =
            ScheduleDetailPagerFragment().apply { arguments = bundleOf(DAY to dayOfTheYear, INDEX to index) }
    }
}
