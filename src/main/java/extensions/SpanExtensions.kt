package extensions

import android.text.SpannableStringBuilder
import android.text.Spanned

/** Appends [text] with every non-null span of [spans] over the appended range. */
fun SpannableStringBuilder.appendWithSpanList(text: CharSequence?, spans: List<Any?>): SpannableStringBuilder {
    if (text == null) return this
    val start = length
    append(text)
    for (span in spans) {
        if (span != null) setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return this
}

/** Appends [text] (nothing when null) with each of [spans] set over it; returns this builder. */
fun SpannableStringBuilder.appendSpan(text: CharSequence?, vararg spans: Any?): SpannableStringBuilder =
    appendWithSpanList(text, spans.asList())

/** Appends [text] (nothing when null) with each of [spans] set over it; returns this builder. */
fun SpannableStringBuilder.appendSpanned(text: CharSequence?, vararg spans: Any?): SpannableStringBuilder =
    appendWithSpanList(text, spans.asList())

/** Appends [text] (nothing when null) with each of [spans] set over it; returns this builder. */
fun SpannableStringBuilder.appendWithSpan(text: CharSequence?, vararg spans: Any?): SpannableStringBuilder =
    appendWithSpanList(text, spans.asList())

/** Appends [text] (nothing when null) with each of [spans] set over it; returns this builder. */
fun SpannableStringBuilder.appendSpans(text: CharSequence?, vararg spans: Any?): SpannableStringBuilder =
    appendWithSpanList(text, spans.asList())

/** Appends [text] (nothing when null) with each of [spans] set over it; returns this builder. */
@JvmName("appendSpansArray")
fun SpannableStringBuilder.appendSpans(text: CharSequence?, spans: Array<out Any?>): SpannableStringBuilder =
    appendWithSpanList(text, spans.asList())

/** Appends [text] (nothing when null) with each of [spans] set over it; returns this builder. */
fun SpannableStringBuilder.appendWithSpans(text: CharSequence?, vararg spans: Any?): SpannableStringBuilder =
    appendWithSpanList(text, spans.asList())

/** Appends [text] (nothing when null) with each of [spans] set over it; returns this builder. */
@JvmName("appendWithSpansArray")
fun SpannableStringBuilder.appendWithSpans(text: CharSequence?, spans: Array<out Any?>): SpannableStringBuilder =
    appendWithSpanList(text, spans.asList())
