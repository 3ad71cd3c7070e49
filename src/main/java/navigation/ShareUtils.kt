package navigation

import intents.ShareData

object ShareUtils {
    fun createShareData(text: String, link: String) = ShareData(text, link)

    /** Shares a track: "<text> <title> - <artist> on <station>", the station's link and image. */
    fun createTrackShare(shareTrackText: String, songTitle: String?, songArtist: String?, stationName: String?, shareLink: String?, imageUrl: String) =
        ShareData(listOfNotNull(shareTrackText, listOfNotNull(songTitle, songArtist).joinToString(" - "), stationName?.let { "on $it" })
            .filter { it.isNotBlank() }.joinToString(" "), shareLink ?: imageUrl)
}
