package span

import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan

/**
 * Shows [drawable] in place of the text it spans, sitting on the baseline by default. The drawable
 * is drawn at its own bounds; a drawable without bounds gets its intrinsic size.
 */
class DrawableSpan @JvmOverloads constructor(
    private val drawable: Drawable,
    verticalAlignment: Int = ALIGN_BASELINE
) : DynamicDrawableSpan(verticalAlignment) {

    init {
        if (drawable.bounds.isEmpty) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
    }

    override fun getDrawable(): Drawable = drawable
}
