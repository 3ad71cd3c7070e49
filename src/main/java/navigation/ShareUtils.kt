package navigation

import com.renvolia.templateapp.core.languages.Languages
import intents.ShareData
import session.AppSession

object ShareUtils {
    fun createShareData(text: String, link: String) = ShareData(text, link)

    /** The share of the current station: its name and link; null without a station. */
    fun createShareData(strings: Languages.Language.Strings, onReady: (ShareData?) -> Unit) =
        onReady(AppSession.currentStation()?.let { ShareData(listOfNotNull(strings.share_station_text, it.name).joinToString(" "), it.shareLink.orEmpty()) })

    /** Shares a track: "<text> <title> - <artist> on <station>", the station's link and image. */
    fun createTrackShare(shareTrackText: String, songTitle: String?, songArtist: String?, stationName: String?, shareLink: String?, imageUrl: String) =
        ShareData(listOfNotNull(shareTrackText, listOfNotNull(songTitle, songArtist).joinToString(" - "), stationName?.let { "on $it" })
            .filter { it.isNotBlank() }.joinToString(" "), shareLink ?: imageUrl)
}
