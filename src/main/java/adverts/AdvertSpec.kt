package adverts

/** An advert to show: the provider, its placement and sizes, and the provider's parameters. */
class AdvertSpec(
    val provider: AdvertProvider,
    val placement: Enum<*>,
    val sizes: List<Enum<*>> = emptyList(),
    val params: Map<String, Any?> = emptyMap()
)
