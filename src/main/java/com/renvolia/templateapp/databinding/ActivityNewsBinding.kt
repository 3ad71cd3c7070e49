package com.renvolia.templateapp.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.renvolia.templateapp.viewmodel.activity.news.NewsActivityVM
import templateapp.R

/** The views of a screen with a toolbar: its title, the cast button, the progress and the pages. */
open class ScreenBinding(val root: View) {
    val toolbar: View = ViewCompat.requireViewById(root, R.id.toolbar)
    val title: TextView = ViewCompat.requireViewById(root, R.id.tv_title)
    val progress: ProgressBar = ViewCompat.requireViewById(root, R.id.progress)
    val toolbarActions = ToolbarActionsBinding(ViewCompat.requireViewById(root, R.id.toolbar_actions))
}

/** The views of activity_news; full screen hides the toolbar. */
class ActivityNewsBinding(root: View) : ScreenBinding(root) {

    fun setViewModel(vm: NewsActivityVM) {
        val owner = root.context as LifecycleOwner
        vm.title.observe(owner) { title.text = it }
        vm.fullScreen.observe(owner) { toolbar.isVisible = !it }
        vm.progressVisible.observe(owner) { progress.isVisible = it }
    }
}
