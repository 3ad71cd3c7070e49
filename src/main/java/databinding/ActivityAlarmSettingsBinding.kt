package databinding

import android.view.View
import androidx.core.view.ViewCompat
import com.renvolia.templateapp.databinding.ToolbarActionsBinding
import com.renvolia.templateapp.viewmodel.activity.alarmsettings.AlarmSettingsActivityVM
import templateapp.R

/** The views of activity_alarm_settings: the toolbar with the cast button, and the page. */
class ActivityAlarmSettingsBinding(val root: View) {
    val toolbarActions = ToolbarActionsBinding(ViewCompat.requireViewById(root, R.id.toolbar_actions))

    fun setVm(vm: AlarmSettingsActivityVM) {}
}
