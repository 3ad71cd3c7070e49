/*
 * Wraps activity_categories's title view and sets a fixed title on it.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.renvolia.templateapp.viewmodel.activity.categories.CategoriesActivityVM
import templateapp.R

/** The views of activity_categories: the title and the page. */
class ActivityCategoriesBinding(val root: View) {
    val title: TextView = ViewCompat.requireViewById(root, R.id.tv_title)

    fun setVm(vm: CategoriesActivityVM) {
        // The view model is not read; the title is always the same string.
        title.setText(R.string.choose_categories)
    }
}
