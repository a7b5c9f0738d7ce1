/*
 * Stand-in for the app's API server: JSON in and out (through Moshi's standard adapters) and the
 * response envelope the app's BaseResponse models read: code, msg, error, data.
 */
package server

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

object Json {
    private val moshi = Moshi.Builder().build()
    private val anyAdapter = moshi.adapter(Any::class.java)
    private val mapAdapter = moshi.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )

    /** Writes maps, lists, strings, numbers and booleans; null map values are left out. */
    fun write(value: Any?): String = if (value == null) "null" else anyAdapter.toJson(value)

    fun readObject(text: String): Map<String, Any?> = mapAdapter.fromJson(text) ?: emptyMap()

    /** A JSON scalar as the app sends it in a form field: whole numbers without ".0". */
    fun scalarText(value: Any): String = when (value) {
        is Double -> if (value == Math.floor(value) && !value.isInfinite()) value.toLong().toString() else value.toString()
        else -> value.toString()
    }
}

/**
 * The envelopes. Success is `{"code": "OK", "data": ...}`. An error carries the server's code
 * (the strings that BroadcastMessenger maps, e.g. "Login Required", "Invalid Argument") and the
 * message both in `error` and in `msg`.
 */
object Answers {
    const val OK = "OK"
    const val LOGIN_REQUIRED = "Login Required"
    const val INVALID_ARGUMENT = "Invalid Argument"
    const val NOT_FOUND = "Not Found"
    const val RATE_LIMIT_EXCEEDED = "Rate Limit Exceeded"
    const val PATH_NOT_FOUND = "Path Not Found"
    const val INTERNAL_SERVER_ERROR = "Internal Server Error"

    fun ok(data: Any?, headers: List<Pair<String, String>> = emptyList()): Answer =
        Answer(200, Json.write(mapOf("code" to OK, "msg" to null, "data" to data)), headers)

    /** A business error: HTTP 200 with a code other than "OK" and its message. */
    fun error(code: String, message: String): Answer =
        Answer(200, Json.write(mapOf("code" to code, "error" to message, "msg" to message)))

    fun loginRequired(): Answer = error(LOGIN_REQUIRED, "Please log in first")

    /** A web page titled [title] whose body is [body] (HTML, escaped by the caller). */
    fun page(title: String, body: String): Answer =
        Answer(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${html(title)}</title></head><body>$body</body></html>",
            listOf("Content-Type" to "text/html; charset=utf-8"))

    /** [text] with the characters HTML gives a meaning escaped. */
    fun html(text: String): String = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    fun invalidArgument(message: String): Answer = error(INVALID_ARGUMENT, message)

    fun notFound(path: String): Answer =
        Answer(404, Json.write(mapOf("code" to PATH_NOT_FOUND, "error" to "No API at $path", "msg" to "No API at $path")))

    fun internalError(e: Exception): Answer =
        Answer(500, Json.write(mapOf("code" to INTERNAL_SERVER_ERROR, "error" to e.toString(), "msg" to e.toString())))
}
