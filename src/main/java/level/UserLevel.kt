package level

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import span.TagSpan

/**
 * A user's activity level, read from a user's `active_level`; [id] is the level's number. A
 * number that is no level here reads as no level (see [forNumber]).
 */
enum class UserLevel(val id: String) {
    LV1("1"), LV2("2"), LV3("3"), LV4("4"), LV5("5"), LV6("6"), LV7("7"), LV8("8"), LV9("9"), LV10("10");

    /** The level's badge ("Lv" and the number, white on a rounded blue tag) for one placeholder character. */
    fun createSpan(resources: Resources): TagSpan {
        val density = resources.displayMetrics.density
        val background = GradientDrawable().apply {
            cornerRadius = 2 * density
            setColor(0xFF3B7CF7.toInt())
        }
        return TagSpan(background, "Lv$id", Color.WHITE, (10 * density).toInt(), (3 * density).toInt(), (1 * density).toInt())
    }

    companion object {
        /** The level numbered [number] (as the server sends it, a number or its text), or null. */
        fun forNumber(number: String?): UserLevel? = values().firstOrNull { it.id == number }
    }
}
