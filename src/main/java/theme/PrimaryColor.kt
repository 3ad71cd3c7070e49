package theme

/** The current station's primary colour, which views tint with. */
class PrimaryColor(val color: Int)

/** The colour of the hero cards' icons */
class HeroIconColor(val color: Int)
