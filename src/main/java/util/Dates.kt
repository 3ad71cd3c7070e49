package util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The forms the feeds give dates in: ISO 8601, and RFC 822 for RSS. */
private val DATE_PATTERNS = listOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "EEE, dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd")

/** Parses a feed's date, or null when it has none of the known forms. */
fun String.parseDate(): Date? = DATE_PATTERNS.firstNotNullOfOrNull { pattern ->
    try {
        SimpleDateFormat(pattern, Locale.US).parse(this)
    } catch (e: ParseException) {
        null
    }
}

fun Date.formatDate(locale: Locale = Locale.getDefault(), format: String): String =
    SimpleDateFormat(format, locale).format(this)

/** The time of day, as "HH:mm". */
fun Date.timeStr(): String = formatDate(format = "HH:mm")
