package util

import java.security.SecureRandom

/** Ids for the short sessions an activity keeps while it is in front (one per resume). */
object SessionUtils {

    private const val ID_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz"

    private val random = SecureRandom()

    /** A random id of [length] lower-case letters and digits. */
    fun nextId(length: Int): String = buildString(length) {
        repeat(length) { append(ID_CHARS[random.nextInt(ID_CHARS.length)]) }
    }

    /** A session named by [id] and the time it began. */
    fun createSession(id: String): String = "$id-${System.currentTimeMillis()}"
}
