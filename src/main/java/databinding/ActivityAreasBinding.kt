/*
 * Wraps activity_areas's title view and fills it from AreasActivityVM.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.renvolia.templateapp.viewmodel.activity.areas.AreasActivityVM
import templateapp.R

/** The views of activity_areas: the title and the page. */
class ActivityAreasBinding(val root: View) {
    val title: TextView = ViewCompat.requireViewById(root, R.id.tv_title)

    fun setVm(vm: AreasActivityVM) {
        // A known area name is added in brackets after the choose-area text; with no area only
        // that text shows.
        title.text = listOfNotNull(root.context.getString(R.string.choose_area), vm.currentAreaName?.let { "($it)" }).joinToString(" ")
    }
}
