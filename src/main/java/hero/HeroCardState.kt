package hero

/** What a card shows of an item: image, label, progress, title and subtitle. */
data class HeroCardState(val imageUrl: String?, val label: String?, val progress: Int?, val title: String, val subtitle: String)
