package app

import java.net.URL
import java.util.Locale

/** The app-wide settings of the template. */
object TemplateAppCore {
    fun getLanguageCode(): String = Locale.getDefault().language
}

/** Fills the url's "{language}" parameter with the app's language code. */
fun URL.applyDynamicUrlParameters(): String = toString().replace("{language}", TemplateAppCore.getLanguageCode())
