package helpers

import android.graphics.Paint

/** Font measures of the default typeface. */
object TextMetrics {

    /** The font metrics of text of [textSizePx] pixels. */
    fun fontMetricsOf(textSizePx: Int): Paint.FontMetrics =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = textSizePx.toFloat() }.fontMetrics
}
