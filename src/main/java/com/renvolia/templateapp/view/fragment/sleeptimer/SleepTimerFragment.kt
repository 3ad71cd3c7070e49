/*
 * Builds the sleep timer's choices as buttons, one per fixed duration from 15 minutes to 3 hours.
 * Labels and selection flags come from SleepTimerFragmentVM. A tap saves the duration, starts the
 * timer through SleepTimerState and runs setup again so the choices can be redrawn with the new
 * one marked.
 */
package com.renvolia.templateapp.view.fragment.sleeptimer

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import base.pageViewModel
import com.renvolia.templateapp.viewmodel.fragment.sleeptimer.SleepTimerFragmentVM
import navigation.AppNavigator
import sleeptimer.SleepTimerState
import templateapp.R
import util.parseColor
import java.util.concurrent.TimeUnit

/** The sleep timer's six durations, the saved one marked; picking one starts the timer. */
class SleepTimerFragment : Fragment(R.layout.fragment_sleep_timer), SleepTimerFragmentVM.SleepTimerView {

    private val viewModel by pageViewModel(SleepTimerFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        viewModel.setup(AppNavigator)
    }

    override fun onViewModelReady(vm: SleepTimerFragmentVM) {
        val options = requireView().findViewById<ViewGroup>(R.id.options)!!
        // Each ready pass adds all six buttons again, so without this clear they would pile up.
        options.removeAllViews()
        // Each entry is a label, its selected flag and its length in milliseconds; for example, 45
        // minutes is 2,700,000 ms.
        listOf(
            Triple(vm.label15Min, vm.is15MinSelected, TimeUnit.MINUTES.toMillis(15)),
            Triple(vm.label30Min, vm.is30MinSelected, TimeUnit.MINUTES.toMillis(30)),
            Triple(vm.label45Min, vm.is45MinSelected, TimeUnit.MINUTES.toMillis(45)),
            Triple(vm.label1Hour, vm.is1HourSelected, TimeUnit.HOURS.toMillis(1)),
            Triple(vm.label2Hours, vm.is2HoursSelected, TimeUnit.HOURS.toMillis(2)),
            Triple(vm.label3Hours, vm.is3HoursSelected, TimeUnit.HOURS.toMillis(3)),
        ).forEach { (label, selected, duration) ->
            options.addView(Button(requireContext()).apply {
                text = label
                isActivated = selected.value == true
                // The selected button takes the primary colour; the others take the parsed default
                // colour.
                backgroundTintList = ColorStateList.valueOf(if (isActivated) vm.primaryColor.color else parseColor(vm.defaultColor))
                setTextColor(Color.WHITE)
                setOnClickListener {
                    // Saved first, then started, then setup is rerun to redraw the buttons.
                    vm.sleepTimerPrefs.save(duration)
                    SleepTimerState.start(duration)
                    vm.setup(AppNavigator)
                }
            })
        }
    }
}
