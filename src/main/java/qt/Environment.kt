package qt

import hosts.BuffHosts

/**
 * The server the app talks to and the session it talks as.
 */
object Environment {

    /** The API host name (see [BuffHosts]). */
    val host: String
        get() = BuffHosts.current().host()

    /**
     * Gives the current account's session id, or null when nobody is logged in. The Application
     * sets it at start.
     */
    @Volatile
    var sessionIdProvider: () -> String? = { null }

    /** The Cookie header for the current session ("" when logged out). */
    val cookie: String
        get() = cookieFor(null)

    /** The Cookie header for [sessionId], or for the current session when it is null. */
    fun cookieFor(sessionId: String?): String =
        (sessionId ?: sessionIdProvider())?.let { "session=$it" } ?: ""
}
