package ids

import java.security.SecureRandom

/**
 * Random ids, e.g. for the sessions that tell a running load from the one that replaced it.
 */
object RandomIds {

    private const val CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
    private val random = SecureRandom()

    /** A new id of [length] letters and digits. */
    fun create(length: Int): String {
        val builder = StringBuilder(length)
        repeat(length) {
            builder.append(CHARS[random.nextInt(CHARS.length)])
        }
        return builder.toString()
    }
}
