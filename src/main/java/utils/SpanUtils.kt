package utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import extensions.appendWithSpanList

/** Appends [text] (nothing when null) with [style] set over it; returns this builder. */
fun SpannableStringBuilder.appendStyled(text: CharSequence?, style: Any? = null): SpannableStringBuilder =
    appendWithSpanList(text, listOf(style))

/** Appends [text] (nothing when null) with each of [styles] set over it; returns this builder. */
fun SpannableStringBuilder.appendStyled(text: CharSequence?, vararg styles: Any?): SpannableStringBuilder =
    appendWithSpanList(text, styles.asList())
