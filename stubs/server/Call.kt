/*
 * Stand-in for the app's API server: one incoming call (method, path, parameters, cookies) and
 * the answer a route gives to it.
 */
package server

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

/**
 * A call as the routes see it. [params] joins the query string, a form body and the top-level
 * fields of a JSON body; a name given twice keeps its last value.
 */
class Call(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val json: Map<String, Any?>,
    val cookies: Map<String, String>,
    val headers: Map<String, String>,
) {
    fun param(name: String): String? = params[name]

    fun intParam(name: String, default: Int): Int = params[name]?.toIntOrNull() ?: default

    /** The session token the app sends in its `session` cookie, if any. */
    val sessionToken: String?
        get() = cookies[SESSION_COOKIE]

    companion object {
        const val SESSION_COOKIE = "session"

        fun from(exchange: HttpExchange): Call {
            val uri = exchange.requestURI
            val params = LinkedHashMap<String, String>()
            parseForm(uri.rawQuery, params)
            val body = exchange.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)
            val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            var json: Map<String, Any?> = emptyMap()
            if (body.isNotBlank()) {
                if (contentType.contains("json") || body.trimStart().startsWith("{")) {
                    json = Json.readObject(body)
                    for ((name, value) in json) {
                        if (value != null && value !is Map<*, *> && value !is List<*>) {
                            params[name] = Json.scalarText(value)
                        }
                    }
                } else {
                    parseForm(body, params)
                }
            }
            val cookies = LinkedHashMap<String, String>()
            exchange.requestHeaders["Cookie"]?.forEach { header ->
                header.split(';').forEach { pair ->
                    val eq = pair.indexOf('=')
                    if (eq > 0) cookies[pair.substring(0, eq).trim()] = pair.substring(eq + 1).trim()
                }
            }
            val headers = exchange.requestHeaders.entries.associate { (name, values) ->
                name.lowercase() to values.joinToString(",")
            }
            return Call(exchange.requestMethod.uppercase(), uri.path, params, json, cookies, headers)
        }

        private fun parseForm(text: String?, into: MutableMap<String, String>) {
            if (text.isNullOrEmpty()) return
            text.split('&').filter { it.isNotEmpty() }.forEach { pair ->
                val eq = pair.indexOf('=')
                val name = if (eq < 0) pair else pair.substring(0, eq)
                val value = if (eq < 0) "" else pair.substring(eq + 1)
                into[URLDecoder.decode(name, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
            }
        }
    }
}

/** What a route answers: an HTTP status, a JSON body and extra headers (e.g. Set-Cookie). */
class Answer(val status: Int, val body: String, val headers: List<Pair<String, String>> = emptyList())
