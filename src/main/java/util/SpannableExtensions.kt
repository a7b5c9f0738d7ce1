package util

import android.text.SpannableStringBuilder
import extensions.appendWithSpanList

/** Span helpers in the static form some callers use (`SpannableExtensions.append(builder, text)`). */
object SpannableExtensions {

    /** Appends [text] to [builder] with each of [spans] over it; returns the builder. */
    fun append(builder: SpannableStringBuilder, text: CharSequence?, vararg spans: Any?): SpannableStringBuilder =
        builder.appendWithSpanList(text, spans.asList())

    /** Appends [text] to [builder] with each of [spans] over it; returns the builder. */
    fun appendSpans(builder: SpannableStringBuilder, text: CharSequence?, vararg spans: Any?): SpannableStringBuilder =
        builder.appendWithSpanList(text, spans.asList())
}
