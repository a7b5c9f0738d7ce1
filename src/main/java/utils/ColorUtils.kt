package utils

/** Colour values written as text. */
object ColorUtils {
    /** [color] as `#AARRGGBB`, the form `Color.parseColor` reads. */
    fun toHexString(color: Int): String = String.format("#%08X", color)
}
