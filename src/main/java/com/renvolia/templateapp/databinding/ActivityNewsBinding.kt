package com.renvolia.templateapp.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.renvolia.templateapp.viewmodel.activity.news.NewsActivityVM
import templateapp.R

/** The views of activity_news: the toolbar, which full screen hides, the progress and the pages. */
class ActivityNewsBinding(val root: View) {
    val toolbar: View = ViewCompat.requireViewById(root, R.id.toolbar)
    val title: TextView = ViewCompat.requireViewById(root, R.id.tv_title)
    val progress: ProgressBar = ViewCompat.requireViewById(root, R.id.progress)
    val toolbarActions = ToolbarActionsBinding(ViewCompat.requireViewById(root, R.id.toolbar_actions))

    fun setViewModel(vm: NewsActivityVM) {
        val owner = root.context as LifecycleOwner
        vm.title.observe(owner) { title.text = it }
        vm.fullScreen.observe(owner) { toolbar.isVisible = !it }
        vm.progressVisible.observe(owner) { progress.isVisible = it }
    }
}
