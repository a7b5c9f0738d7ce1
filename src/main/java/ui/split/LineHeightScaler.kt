/*
 * Enlarges a line's font metrics by a size ratio taken from the size spans in that line. Android
 * calls chooseHeight for each line in order. Each call compares the line with the height and scale
 * stored by the previous call, may rescale the metrics, and then stores its own pair, so state
 * carries from line to line and resets at start 0.
 */
package ui.split

import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.LineHeightSpan
import android.text.style.RelativeSizeSpan
import kotlin.math.roundToInt

internal class LineHeightScaler(val text: SpannableStringBuilder) : LineHeightSpan {

    /**
     * Top-to-bottom height and scale of the previously measured line, read by the next
     * chooseHeight call.
     */
    private var lineHeight: Int = 0
    private var scale: Float = 0f

    private fun setValues(height: Int, scale: Float) {
        this.lineHeight = height
        this.scale = scale
    }

    // Largest size ratio of the size spans overlapping [start, end), relative to lineHeight
    private fun computeScale(lineHeight: Int, text: SpannableStringBuilder, start: Int, end: Int): Float {
        val source: Float = run {
            val absoluteSpans = text.getSpans(start, end, AbsoluteSizeSpan::class.java)
            var maxSize = 0f
            for (span in absoluteSpans) {
                // getSpans also returns spans that only touch the range edges, so the strict tests
                // keep only spans that really overlap.
                if (text.getSpanStart(span) < end && text.getSpanEnd(span) > start) {
                    val size = span.size.toFloat() / lineHeight
                    if (size > maxSize) {
                        maxSize = size
                    }
                }
            }

            val relativeSpans = text.getSpans(start, end, RelativeSizeSpan::class.java)
            for (span in relativeSpans) {
                if (text.getSpanStart(span) < end && text.getSpanEnd(span) > start) {
                    val size = span.sizeChange
                    if (size > maxSize) {
                        maxSize = size
                    }
                }
            }

            maxSize
        }

        // When no span overlaps, the result is 0, which becomes 1.0. Ratios below 1 are raised to
        // 1. Example: a descent-ascent of 20 with an AbsoluteSizeSpan of 30 gives 1.5, which beats
        // a RelativeSizeSpan of 1.2.
        return if (source <= 0) 1.0f else source.coerceAtLeast(1f)
    }

    override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, v: Int, fm: Paint.FontMetricsInt) {
        val lineHeight = fm.bottom - fm.top
        val lineScaledHeight = fm.descent - fm.ascent

        // Spans are read from the builder given to the constructor, not from the text argument.
        val scale = computeScale(lineScaledHeight, this.text, start, end)
        if (start == 0) {
            setValues(lineHeight, scale)
            return
        }

        if (lineHeight <= 0) {
            setValues(lineHeight, scale)
            return
        }

        // Rescale this line's metrics when the previous line had the same height but a larger scale
        if (this.lineHeight == lineHeight && this.scale > scale) {
            // Example with top -24, ascent -20, descent 4, bottom 8 and scale 1.5: t is 6, descent
            // becomes 12, ascent becomes 12 - 48 = -36, bottom becomes 18 and top becomes -42.
            val t = (fm.ascent - fm.top) * scale
            val oldDescent = fm.descent
            val d = (oldDescent * scale).roundToInt() + t.roundToInt()
            fm.descent = d
            fm.ascent = d - (lineHeight * scale).toInt()
            fm.bottom = d + ((fm.bottom - oldDescent) * scale).roundToInt()
            fm.top = fm.ascent - t.roundToInt()
        }

        setValues(lineHeight, scale)
    }
}
