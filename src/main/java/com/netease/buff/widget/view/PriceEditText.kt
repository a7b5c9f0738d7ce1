/*
 * An edit text for prices that draws a currency prefix before the centred or start-aligned number.
 * It can also draw two extras: a converted amount in parentheses at the right edge when the active
 * currency is not the default, and a struck-through difference text beside the number when
 * diffPrice is set under the default currency. updateBounds and the diffPrice setter measure and
 * cache these strings, and onDraw only positions them. A text, prefix or diffPrice change
 * therefore shows only through a setter or onTextChanged. Losing focus rewrites the text as a
 * normalised price.
 */
package com.netease.buff.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import com.netease.buff.userCenter.model.CurrencyInfo
import price.PriceFormatter
import app.inputfilter.RangeInputFilter
import ui.dialog.PriceInputFilter
import app.resources.ColorRes
import res.StyleableRes
import extensions.toPriceString
import util.dpToPx
import util.getColor
import extensions.hideKeyboard
import util.ViewUtils

class PriceEditText : AppCompatEditText {

    enum class AlignmentMode(val repr: Int) {
        START(0),
        CENTERAL(1),
    }

    /**
     * In the layout editor a fixed symbol is used instead of the default currency's symbol. The
     * setter remeasures.
     */
    var prefix = if (isInEditMode) {
        "$"
    } else {
        CurrencyInfo.defaultCurrency().symbol
    }
        set(value) {
            field = value
            updateBounds()
        }
    /**
     * Taken from the showCurrency attribute; false suppresses the converted amount.
     */
    private var showCurrency = true
    private val textBounds = Rect()
    private val prefixBounds = Rect()
    /**
     * Gap in pixels between the prefix and the text, and between the text and the difference text.
     */
    private val margin: Int = resources.dpToPx(4)
    /**
     * Despite its name, this holds the converted amount in parentheses. An empty value means
     * nothing is drawn at the right edge.
     */
    private var currencySymbol = ""
    private val currencyBounds = Rect()
    private val currencyMargin by lazy { resources.dpToPx(8) }
    private val currencyPaint: Paint by lazy {
        ViewUtils.createPaint(this, getColor(ColorRes.text)).apply {
            flags = Paint.ANTI_ALIAS_FLAG
        }
    }
    private var diffPriceText: String = ""
    private val diffBounds = Rect()
    private val diffPricePaint: Paint by lazy {
        ViewUtils.createPaint(this, getColor(ColorRes.text)).apply {
            flags = Paint.ANTI_ALIAS_FLAG
            isStrikeThruText = true
        }
    }
    var alignmentMode: AlignmentMode = AlignmentMode.CENTERAL
        set(value) {
            field = value
            invalidate()
        }

    private var initialized: Boolean = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, StyleableRes.PriceEditText, defStyle, 0)
        val wantedFilter = try {
            alignmentMode = typedArray.getInteger(StyleableRes.PriceEditText_priceViewAlignmentMode, AlignmentMode.CENTERAL.repr).let { it -> if (it == AlignmentMode.START.repr) AlignmentMode.START else AlignmentMode.CENTERAL }
            showCurrency = typedArray.getBoolean(StyleableRes.PriceEditText_showCurrency, true)
            typedArray.getString(StyleableRes.PriceEditText_targetPrice)?.let { value ->
                RangeInputFilter(value.toRegex())
            } ?: PriceInputFilter.priceInputPattern
        } finally {
            typedArray.recycle()
        }

        filters = arrayOf(
                wantedFilter,
                *filters)

        initialized = true
        updateBounds()
    }

    /**
     * Returns early until construction finishes. For text "10" under a non-default currency, it
     * caches the converted amount wrapped in full-width parentheses; blank text or the default
     * currency caches "".
     */
    private fun updateBounds() {
        if (!this.initialized) {
            return
        }
        val text = text.toString()
        paint.getTextBounds(text, 0, text.length, textBounds)
        val prefix = prefix
        paint.getTextBounds(prefix, 0, prefix.length, prefixBounds)

        if (!isInEditMode) {

            // The converted price is only shown when the current currency is not the base one
            val currencyInfo = PriceFormatter.currency
            val currencySymbol = if (!showCurrency || text.isBlank() || currencyInfo.code == CurrencyInfo.defaultCurrencyCode()) "" else "（${PriceFormatter.convertPrice(text)}）"
            // Both annotation paints are sized to a fixed fraction of the field's text size, so
            // they render smaller than the input.
            currencyPaint.textSize = textSize * 0.833333f
            currencyPaint.getTextBounds(currencySymbol, 0, currencySymbol.length, currencyBounds)
            this.currencySymbol = currencySymbol

            // Recomputed here so that editing the text refreshes the difference text; the
            // diffPrice setter covers changes to diffPrice itself.
            val diffPriceText = (if (text.isNotBlank() && diffPrice.isNotBlank()) {
                PriceFormatter.formatDiff(diffPrice)
            } else {
                ""
            })
            diffPricePaint.run {
                textSize = this@PriceEditText.textSize * 0.833333f
                getTextBounds(diffPriceText, 0, diffPriceText.length, diffBounds)
            }
            this.diffPriceText = diffPriceText
        } else {
            // Only a sample symbol is set for the preview; no difference text is computed.
            currencySymbol = "¥"
        }

        invalidate()
    }

    /**
     * Setting "" hides the difference text. A non-blank value shows only while the field has text.
     */
    var diffPrice: String = ""
        set(value) {
            field = value
            val text = text
            val diffPriceText = (if (text.isNullOrEmpty() || value.isBlank()) {
                ""
            } else {
                PriceFormatter.formatDiff(value)
            })
            diffPricePaint.run {
                textSize = this@PriceEditText.textSize * 0.833333f
                getTextBounds(diffPriceText, 0, diffPriceText.length, diffBounds)
            }
            this.diffPriceText = diffPriceText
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
     * In CENTERAL mode the prefix ends margin pixels left of the centred text. With width 200,
     * text width 40, prefix width 12, left 1 and margin 8, x = 80 - 12 - 1 - 8 = 59. In START mode
     * the prefix sits currencyMargin from the left edge.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!text.isNullOrEmpty() && layout.lineCount != 0 && prefix.isNotEmpty()) {
            val width = width
            val height = height

            val prefixX = when (alignmentMode) {
                AlignmentMode.CENTERAL -> {
                    scrollX.toFloat() + (width - textBounds.width()) / 2.0f - prefixBounds.width() - prefixBounds.left.toFloat() - margin
                }
                AlignmentMode.START -> {
                    scrollX.toFloat() + currencyMargin
                }
            }
            canvas.drawText(prefix, prefixX, scrollY.toFloat() + (height / 2.0f) - (prefixBounds.bottom - prefixBounds.top) / 2.0f - prefixBounds.top, paint)

            // The converted amount is right-aligned to end currencyMargin pixels from the right
            // edge and is centred vertically by its own bounds.
            if (currencySymbol.isNotEmpty()) {
                canvas.drawText(
                        currencySymbol,
                        0,
                        currencySymbol.length,
                        (scrollX + width - currencyMargin - currencyBounds.width() - currencyBounds.left).toFloat(),
                        (scrollY + (height + currencyBounds.height()) / 2 - currencyBounds.bottom).toFloat(),
                        currencyPaint)
            }

            // Drawn only under the default currency, just right of the centred text, with a
            // baseline taken from the text's bounds.
            if (diffPriceText.isNotEmpty() && PriceFormatter.currency.code == CurrencyInfo.defaultCurrencyCode()) {
                canvas.drawText(
                        diffPriceText,
                        0,
                        diffPriceText.length,
                        (scrollX + (width + textBounds.width()) / 2.0f + margin).toFloat(),
                        (scrollY + (height + textBounds.height()) / 2 - textBounds.bottom).toFloat(),
                        diffPricePaint)
            }
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        updateBounds()
    }

    /**
     * On blur, "05" parses to 5.0 and is rewritten through toPriceString. If the result equals the
     * old text, the function returns early, so no setText triggers another onTextChanged. On focus
     * gain, the cursor moves to the end.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (!focused) {
            val oldText = text.toString()
            val value = try {
                text.toString().toDouble()
            } catch (e: NumberFormatException) {
                0.0
            }
            // A zero or unparsable value clears the field
            val newText = (if (value == 0.0) "" else value.toPriceString()).takeUnless { it == oldText } ?: return
            setText(newText)
        } else {
            setSelection((text ?: "").length)
        }
    }

}
