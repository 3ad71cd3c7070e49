package status

import player.Player

enum class PlaybackStatus {
    STOPPED, BUFFERING, PLAYING;

    companion object {
        /** Whether the player plays or is about to */
        fun isActive(player: Player) = player.playbackState != STOPPED
    }
}
