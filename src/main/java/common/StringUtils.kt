package common

import java.net.URLEncoder

object StringUtils {
    /** Encodes a value for a url's query. */
    fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
