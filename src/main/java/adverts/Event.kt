package adverts

/** What an advert provider reports about a spec's advert. */
class Event(val spec: AdvertSpec, val type: Type) {
    enum class Type { LOADED, NO_FILL }
}
