package com.renvolia.templateapp.core.tracks

/** The track the station plays now, as the now-playing feed gives it. */
class NowPlaying : TrackType {
    var trackTitle: String? = null
    var trackArtist: String? = null
    var trackImageUrl: String? = null
    var trackPreviewUrl: String? = null

    override val title: String? get() = trackTitle
    override val artist: String? get() = trackArtist
    override val imageUrl: String? get() = trackImageUrl
    override val previewUrl: String? get() = trackPreviewUrl
}
