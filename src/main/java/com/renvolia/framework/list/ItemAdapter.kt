package com.renvolia.framework.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Shows a list's items, each in a row of [layoutId] that [bind] fills. */
class ItemAdapter<T>(private val layoutId: Int, private val bind: (View, T) -> Unit) : RecyclerView.Adapter<ItemAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) = bind(holder.itemView, items[position])
}

/** Shows [rows] in this list, one under another. */
fun <T> RecyclerView.showRows(rows: ItemAdapter<T>): ItemAdapter<T> {
    layoutManager = LinearLayoutManager(context)
    adapter = rows
    return rows
}

/** Pulling the list down sets [loading] and runs [refresh]; the spinner follows [loading]. */
fun SwipeRefreshLayout.refreshWith(owner: LifecycleOwner, loading: MutableLiveData<Boolean>, refresh: () -> Unit) {
    setOnRefreshListener {
        loading.value = true
        refresh()
    }
    loading.observe(owner) { isRefreshing = it }
}
