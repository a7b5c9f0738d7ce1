package hosts

import java.net.URI

/**
 * Where the API and the web pages are served. The base URL is a setting: the Java system
 * property [HOST_PROPERTY] (for example `http://127.0.0.1:38517`); unset, the placeholder host.
 */
class BuffHosts private constructor(val baseUrl: String) {

    /** The host name of the base URL, as links on it carry it. */
    fun host(): String = URI(baseUrl).host ?: baseUrl

    /** The other host whose links the app opens itself. */
    fun secondaryHost(): String = SECONDARY_HOST

    companion object {
        const val HOST_PROPERTY = "app.api.host"
        const val DEFAULT_BASE_URL = "https://market.example"
        private const val SECONDARY_HOST = "trade.example"

        fun current(): BuffHosts =
            BuffHosts((System.getProperty(HOST_PROPERTY)?.takeIf { it.isNotBlank() } ?: DEFAULT_BASE_URL).trimEnd('/'))
    }
}
