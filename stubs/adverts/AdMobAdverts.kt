/* Stand-in for the AdMob advert SDK: a placeholder, no real ad (see PlaceholderAdverts). */
package com.renvolia.framework.adverts.google.admob

import adverts.PlaceholderAdverts

object AdMobAdverts : PlaceholderAdverts("AdMob") {
    enum class Placement { BANNER, MPU }
    enum class Size { BANNER, MEDIUM_RECTANGLE }
    class Param(val key: String, val value: String)
}
