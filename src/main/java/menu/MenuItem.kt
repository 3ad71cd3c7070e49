package menu

import androidx.lifecycle.MutableLiveData
import com.renvolia.templateapp.core.startup.Startup

/** An entry of the drawer menu: a feature, with an enabled state where the feature has one (the alarm). */
class MenuItem(
    val guid: String?,
    val feature: Startup.Station.Feature,
    val title: String?,
    val iconUrl: String?,
    val iconColor: Int?,
    val enabledIconUrl: String? = null,
    val enabledIconColor: Int? = null,
    val enabledState: MutableLiveData<Boolean>? = null
)
