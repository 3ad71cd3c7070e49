package com.renvolia.templateapp.core.tracks

/** A music track: what a track row shows and what a favourite keeps. */
interface TrackType {
    val title: String?
    val artist: String?
    val imageUrl: String?
    val previewUrl: String?
}
