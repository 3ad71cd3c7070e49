package navigation

import intents.ShareData

object ShareUtils {
    fun createShareData(text: String, link: String) = ShareData(text, link)
}
