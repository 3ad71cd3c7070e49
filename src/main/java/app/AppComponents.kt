package app

import cast.CastManager
import session.AppSession

/** The app's shared parts, as the screens are given them. */
object AppComponents {

    class Dependencies(val session: AppSession)

    fun dependencies() = Dependencies(AppSession)

    private val cast = CastManager()

    fun castManager(): CastManager? = cast
}
