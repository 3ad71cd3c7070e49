package ui

/** What the user asks of an item or the hero card. */
enum class NavigationEvent {
    SHARE, LIKE, MORE, MORE_INFO, CALL_US, WHATS_APP, TEXT_US, EMAIL_US, RECORD_MESSAGE, SET_AS_DEFAULT_STATION
}
