package util

import android.text.SpannableStringBuilder
import android.text.Spanned
import extensions.appendWithSpanList

/** Appends [text] (nothing when null) with each of [spans] set over it; returns this builder. */
fun SpannableStringBuilder.appendText(text: CharSequence?, vararg spans: Any?): SpannableStringBuilder =
    appendWithSpanList(text, spans.asList())
