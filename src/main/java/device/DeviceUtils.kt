/*
 * Tells tablets from phones by screen size.
 */
package device

import android.content.Context

object DeviceUtils {
    /**
     * The smallest width ignores orientation, so rotating never changes the answer.
     */
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
