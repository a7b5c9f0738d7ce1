package com.netease.buff.widget.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that, when its text runs past [getMaxLines], cuts the last shown line short and
 * ends it with an ellipsis, then a space and the "more" text set by [setMoreText] (e.g. "… More").
 */
class OmitEndTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // No initializers: setText runs from the TextView constructor, before they would be applied.
    private lateinit var fullText: CharSequence
    private var moreText: CharSequence? = null
    private var fitting: Boolean = false

    /** The text put at the end of the last line when the text does not fit. */
    fun setMoreText(text: CharSequence) {
        moreText = text
        if (::fullText.isInitialized) text(fullText)
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (!fitting) fullText = text ?: ""
        super.setText(text, type)
    }

    private fun text(value: CharSequence) {
        super.setText(value, BufferType.NORMAL)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val more = moreText
        val layout = layout ?: return
        val max = maxLines
        if (more.isNullOrEmpty() || fitting || max <= 0 || layout.lineCount <= max) return
        // The last shown line keeps what fits, with its ellipsis, beside a space and the "more" text.
        val lastStart = layout.getLineStart(max - 1)
        val end = TextUtils.concat(" ", more.trimStart())
        val available = layout.width - paint.measureText(end, 0, end.length)
        val lastLine = TextUtils.ellipsize(fullText.subSequence(lastStart, fullText.length), paint, available.coerceAtLeast(0f), TextUtils.TruncateAt.END)
        fitting = true
        try {
            text(TextUtils.concat(fullText.subSequence(0, lastStart), lastLine, end))
        } finally {
            fitting = false
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
