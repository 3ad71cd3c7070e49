package com.renvolia.framework.mvvvm

import android.app.Activity
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import com.renvolia.templateapp.databinding.BindingMapper
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Sets the layout as the activity's content on first read and gives the binding of its views. */
class ActivityViewBindingProperty<T>(private val layoutId: Int) : ReadOnlyProperty<Activity, T> {

    private var binding: T? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): T = binding ?: run {
        thisRef.setContentView(layoutId)
        val root = ActivityCompat.requireViewById<ViewGroup>(thisRef, android.R.id.content).getChildAt(0)
        @Suppress("UNCHECKED_CAST")
        (BindingMapper.bind(layoutId, root) as T).also { binding = it }
    }
}
