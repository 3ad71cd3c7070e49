package alarm

/** The wake-up alarm: when it rings and whether it is set. */
data class Alarm(val isEnabled: Boolean, val hour: Int, val minute: Int)
