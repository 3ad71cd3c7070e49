package bundle

import android.os.Bundle

object BundleUtils {
    /** The bundle's text values by key. */
    fun parse(bundle: Bundle): Map<String, String> =
        bundle.keySet().mapNotNull { key -> bundle.getString(key)?.let { key to it } }.toMap()
}
