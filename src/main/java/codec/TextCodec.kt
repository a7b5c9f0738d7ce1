package codec

import android.util.Base64

/**
 * Wraps text for storage as Base64 of its UTF-8 bytes, so stored JSON is kept as one plain token.
 */
object TextCodec {

    fun encode(text: String): String = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    /** The text back, or null when [encoded] is not Base64. */
    fun decode(encoded: String): String? = try {
        String(Base64.decode(encoded, Base64.NO_WRAP), Charsets.UTF_8)
    } catch (e: IllegalArgumentException) {
        null
    }
}
