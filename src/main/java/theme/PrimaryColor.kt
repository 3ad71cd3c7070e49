package theme

/** The current station's primary colour, which views tint with. */
class PrimaryColor(val color: Int)
