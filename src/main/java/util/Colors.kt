package util

import android.graphics.Color

/** Parses a "#RRGGBB" or "#AARRGGBB" colour; the leading '#' may be left out. */
fun parseColor(hex: String): Int = Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")
