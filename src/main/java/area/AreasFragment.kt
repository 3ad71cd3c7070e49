/*
 * Lists the areas from the loaded startup config as rows and puts a check mark before the current
 * area. Tapping a row stores that area in the session. With the on-boarding argument true the next
 * screen is launched; otherwise the activity closes.
 */
package area

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.startup.Startup
import screens.ScreenLauncher
import session.AppSession
import templateapp.R

/** The configured areas, the chosen one marked; picking one keeps it, then the start goes on or the screen closes. */
class AreasFragment : Fragment(R.layout.fragment_choices) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The done button is hidden because a single tap already makes the choice.
        view.findViewById<View>(R.id.btn_done)!!.isVisible = false
        view.findViewById<RecyclerView>(R.id.rv_items)!!.showRows(ItemAdapter<Startup.Area>(R.layout.item_station) { row, area ->
            (row as TextView).text = if (area.id == AppSession.currentArea()?.id) "✓ ${area.name}" else area.name
            row.setOnClickListener {
                AppSession.setCurrentArea(area.id)
                if (requireArguments().getBoolean(ON_BOARDING)) ScreenLauncher.launch(requireActivity()) else requireActivity().finish()
            }
        }).items = AppSession.startup.value?.areas.orEmpty()
    }

    companion object {
        private const val ON_BOARDING = "on_boarding"

        fun newInstance(onBoarding: Boolean) = AreasFragment().apply { arguments = bundleOf(ON_BOARDING to onBoarding) }
    }
}
