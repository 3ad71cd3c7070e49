package intents

/** What a share sends: the text and the link. */
data class ShareData(val text: String, val link: String)
