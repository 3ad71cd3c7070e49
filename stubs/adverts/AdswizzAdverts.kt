/* Stand-in for the Adswizz advert SDK: a placeholder, no real ad (see PlaceholderAdverts). */
package adswizz

import adverts.PlaceholderAdverts

object AdswizzAdverts : PlaceholderAdverts("Adswizz") {
    enum class Placement { AD_COMPANION }
}
