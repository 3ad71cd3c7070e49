/*
 * Lists the startup config's categories and checks those whose ids are in the set stored under
 * KEY. A tap toggles that id in the set and redraws the rows. Done asks the hosting activity,
 * which must implement CategoriesListener, to open the chosen categories.
 */
package category

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renvolia.framework.list.ItemAdapter
import com.renvolia.framework.list.showRows
import com.renvolia.templateapp.core.startup.Startup
import app.ContextHolder
import session.AppSession
import templateapp.R

/** The configured categories; a tap picks or drops one, and the choice is kept; done opens them. */
class CategoriesFragment : Fragment(R.layout.fragment_choices) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // lateinit lets each row's click handler refer to the adapter it belongs to.
        lateinit var rows: ItemAdapter<Startup.Category>
        rows = ItemAdapter(R.layout.item_station) { row, category ->
            (row as TextView).text = if (category.id in chosen()) "✓ ${category.name}" else category.name
            row.setOnClickListener {
                // The set is rebuilt rather than edited. Toggling id b in {a, b} gives {a}, and in
                // {a} gives {a, b}; nulls are dropped before saving.
                val ids = chosen().let { if (category.id in it) it - category.id else it + category.id }.filterNotNull().toSet()
                ContextHolder.current()?.preferences()?.edit { putStringSet(KEY, ids) }
                rows.notifyDataSetChanged()
            }
        }
        view.findViewById<RecyclerView>(R.id.rv_items)!!.showRows(rows).items = AppSession.startup.value?.categories.orEmpty()
        view.findViewById<View>(R.id.btn_done)!!.setOnClickListener { (activity as CategoriesListener).openCategoryScreen() }
    }

    /**
     * Returns an empty set when nothing is stored or no ContextHolder exists.
     */
    private fun chosen(): Set<String?> = ContextHolder.current()?.preferences()?.getStringSet(KEY, null).orEmpty()

    companion object {
        const val KEY = "categories"
        private const val ON_BOARDING = "on_boarding"

        fun newInstance(onBoarding: Boolean) = CategoriesFragment().apply { arguments = bundleOf(ON_BOARDING to onBoarding) }
    }
}
