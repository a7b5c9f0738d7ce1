package level

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import span.TagSpan

/**
 * A user's activity level, read from a user's `active_level`; [id] is the level's number.
 */
enum class UserLevel(val id: String) {
    ;

    /** The level's badge ("Lv" and the number, white on a rounded blue tag) for one placeholder character. */
    fun createSpan(resources: Resources): TagSpan {
        val density = resources.displayMetrics.density
        val background = GradientDrawable().apply {
            cornerRadius = 2 * density
            setColor(0xFF3B7CF7.toInt())
        }
        return TagSpan(background, "Lv$id", Color.WHITE, (10 * density).toInt(), (3 * density).toInt(), (1 * density).toInt())
    }
}
