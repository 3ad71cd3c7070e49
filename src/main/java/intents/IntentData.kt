package intents

/** A phone number to call */
data class NumberIntentData(val number: String)

/** A link to open */
data class LinkIntentData(val link: String)

/** The addresses an email goes to */
class EmailIntentData(val addresses: Array<String>)
