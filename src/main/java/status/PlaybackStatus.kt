package status

enum class PlaybackStatus { STOPPED, BUFFERING, PLAYING }
