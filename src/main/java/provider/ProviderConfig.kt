package provider

/** A named source of a feed's data. */
class ProviderConfig(val name: String, val url: String)
