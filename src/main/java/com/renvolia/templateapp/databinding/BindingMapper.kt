/*
 * Maps a layout id to the binding that looks up that layout's views under a root view.
 */
package com.renvolia.templateapp.databinding

import android.view.View
import com.renvolia.templateapp.consent.databinding.ActivityPrivacyPolicyBinding
import templateapp.R

/** Makes the binding of a layout's views, as data binding's generated mapper does. */
object BindingMapper {
    /**
     * Only the layouts listed here have a binding, and any other id throws
     * IllegalArgumentException, so a new layout needs its own branch.
     */
    fun bind(layoutId: Int, root: View): Any = when (layoutId) {
        R.layout.activity_privacy_policy -> ActivityPrivacyPolicyBinding(root)
        R.layout.activity_intro -> ActivityIntroBinding(root)
        R.layout.activity_news -> ActivityNewsBinding(root)
        R.layout.activity_on_demand -> ActivityOnDemandBinding(root)
        R.layout.activity_alarm_settings -> databinding.ActivityAlarmSettingsBinding(root)
        R.layout.activity_areas -> databinding.ActivityAreasBinding(root)
        R.layout.activity_categories -> databinding.ActivityCategoriesBinding(root)
        else -> throw IllegalArgumentException("No binding for layout $layoutId")
    }
}
