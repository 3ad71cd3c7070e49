/*
 * Stand-in for androidx.mediarouter's MediaRouteButton, which no registry serves: a plain button
 * that shows the cast indicator it is given.
 */
package androidx.mediarouter.app

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

class MediaRouteButton(context: Context, attrs: AttributeSet? = null) : AppCompatImageButton(context, attrs) {
    fun setRemoteIndicatorDrawable(drawable: Drawable?) = setImageDrawable(drawable)
}
