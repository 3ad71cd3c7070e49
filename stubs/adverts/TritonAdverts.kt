/* Stand-in for the Triton advert SDK: a placeholder, no real ad (see PlaceholderAdverts). */
package com.renvolia.framework.adverts.triton

import adverts.PlaceholderAdverts

object TritonAdverts : PlaceholderAdverts("Triton") {
    enum class Placement { BANNER }
    enum class Size(var x: Int, var y: Int) { BANNER(320, 50) }
}
