package app.util

import android.graphics.Paint

/** Builds the fill paints that the app's drawables draw with. */
object PaintFactory {

    /** A fill paint of [color] for [owner] (the drawable or view that draws with it), anti-aliased when [antiAlias]. */
    fun createPaint(owner: Any?, color: Int, antiAlias: Boolean = true): Paint =
        Paint(if (antiAlias) Paint.ANTI_ALIAS_FLAG else 0).apply { this.color = color }
}
