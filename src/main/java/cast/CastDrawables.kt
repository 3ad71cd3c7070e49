/*
 * Loads the cast button's indicator drawable; the !! throws if the resource cannot be loaded.
 */
package cast

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import templateapp.R

object CastDrawables {
    /** The cast button's indicator */
    fun remoteIndicator(context: Context): Drawable = ContextCompat.getDrawable(context, R.drawable.ic_cast)!!
}
