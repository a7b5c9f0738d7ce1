package util

/**
 * Reads the cookie header text a WebView's CookieManager gives ("a=1; b=2").
 */
object CookieParser {

    /** The cookies of [cookieString] as name-value pairs, in order; a cookie without "=" has an empty value. */
    fun parse(cookieString: String): List<Pair<String, String>> =
        cookieString.split(';').mapNotNull { part ->
            val item = part.trim()
            if (item.isEmpty()) return@mapNotNull null
            val eq = item.indexOf('=')
            if (eq < 0) item to "" else item.substring(0, eq).trim() to item.substring(eq + 1).trim()
        }
}
