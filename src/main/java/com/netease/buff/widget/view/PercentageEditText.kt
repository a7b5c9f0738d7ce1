/*
 * An edit text that draws a suffix, "%" by default, just after the typed text. updateBounds
 * measures the text and suffix with the field's paint whenever either changes, and onDraw places
 * the suffix from those cached bounds according to alignmentMode. The initialized flag makes
 * updateBounds return early while the superclass constructor runs, because onTextChanged can fire
 * before this class's fields are set.
 */
package com.netease.buff.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import res.StyleableRes
import util.dpToPx
import extensions.hideKeyboard

class PercentageEditText : AppCompatEditText {

    enum class AlignmentMode(val repr: Int) {
        START(0),
        CENTRAL(1),
    }

    private var suffix = "%"
        set(value) {
            field = value
            updateBounds()
        }
    private val textBounds = Rect()
    private val suffixBounds = Rect()
    /**
     * Gap in pixels between the end of the text and the suffix.
     */
    private val suffixMargin: Int = resources.dpToPx(4)

    var alignmentMode = AlignmentMode.CENTRAL
        set(value) {
            field = value
            invalidate()
        }

    private var initialized: Boolean = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, StyleableRes.PercentageEditText, defStyle, 0)
        try {
            alignmentMode = typedArray.getInteger(StyleableRes.PriceEditText_priceViewAlignmentMode, AlignmentMode.CENTRAL.repr).let { it -> if (it == AlignmentMode.START.repr) AlignmentMode.START else AlignmentMode.CENTRAL }
        } finally {
            typedArray.recycle()
        }
        initialized = true
        updateBounds()
    }

    private fun updateBounds() {
        if (!this.initialized) {
            return
        }
        val text = text.toString()
        paint.getTextBounds(text, 0, text.length, textBounds)
        val suffix = suffix
        paint.getTextBounds(suffix, 0, suffix.length, suffixBounds)
        invalidate()
    }

    /**
     * The Done action hides the keyboard and drops focus before the default handling runs.
     */
    override fun onEditorAction(actionCode: Int) {
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard()
            clearFocus()
        }
        super.onEditorAction(actionCode)
    }

    /**
     * Nothing is drawn for empty text or before the layout has lines. In CENTRAL mode with width
     * 200, text width 40 and a margin of 8, x = scrollX + 100 + 20 + 8 = 128. The baseline centres
     * the suffix box: with top -20, bottom 4 and height 60, y = 30 - 12 + 20 = 38.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!text.isNullOrEmpty() && layout.lineCount != 0 && suffix.isNotEmpty()) {
            val width = width
            val height = height

            val prefixX = when (alignmentMode) {
                AlignmentMode.CENTRAL -> {
                    scrollX.toFloat() + (width / 2.0f) + (textBounds.width() / 2.0f) + suffixMargin
                }
                AlignmentMode.START -> {
                    scrollX + textBounds.width() + suffixMargin.toFloat()
                }
            }
            canvas.drawText(suffix, prefixX, scrollY.toFloat() + (height / 2.0f) - (suffixBounds.bottom - suffixBounds.top) / 2.0f - suffixBounds.top, paint)
        }
    }

    /**
     * Keeps the cached text bounds in step with every edit so onDraw uses the current width.
     */
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        updateBounds()
    }
}
