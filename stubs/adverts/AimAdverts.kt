/* Stand-in for the Aim advert server's SDK: a placeholder, no real ad (see PlaceholderAdverts). */
package aim

import adverts.PlaceholderAdverts

object AimAdverts : PlaceholderAdverts("Aim") {
    enum class Placement { BANNER, MPU, LIVE_AUDIO_PRE_ROLL }
}
