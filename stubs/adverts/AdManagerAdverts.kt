/* Stand-in for the AdManager advert SDK: a placeholder, no real ad (see PlaceholderAdverts). */
package com.renvolia.framework.adverts.google.admanager

import adverts.PlaceholderAdverts

object AdManagerAdverts : PlaceholderAdverts("AdManager") {
    enum class Placement { BANNER, MPU }
    enum class Size { BANNER, LARGE_BANNER, MEDIUM_RECTANGLE }
    class Param(val key: String, val value: String)
}
