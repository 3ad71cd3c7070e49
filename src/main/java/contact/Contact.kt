package contact

/** A way to reach the station: a phone number, an email address or a link. */
class Contact {
    var name: String? = null
    var number: String? = null
    var email: String? = null
    var link: String? = null
}
