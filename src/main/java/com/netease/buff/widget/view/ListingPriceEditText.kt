/*
 * Draws a price input field whose decorations are painted by hand in onDraw instead of being held
 * as child views: a currency prefix, a unit suffix, a struck-through earlier price, and one of
 * four items at the end of the field (an error, a converted currency amount, an input range, or a
 * clickable end hint). Each text decoration keeps its own lazily created Paint and a Rect that its
 * setter fills through getTextBounds, and onDraw places the text from those cached bounds. Typing
 * triggers onTextChanged, which calls refreshDecorations to measure the text again, rebuild the
 * currency text, drop errors that no longer show and toggle the clear icon. onTouchEvent checks
 * for taps on the clear icon and on the end hint. When the field loses focus, the typed number is
 * rewritten in a standard price format.
 */
package com.netease.buff.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.InputFilter
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import com.netease.buff.userCenter.model.CurrencyInfo
import app.inputfilter.RangeInputFilter
import ui.dialog.PriceInputFilter
import app.like.CurrencyFormatter
import app.like.formatCurrencyFromDefaultString
import app.resources.ColorRes
import resources.DrawableIds
import resources.StringIds
import app.resources.StyleableAttrs
import price.PriceFormatter
import extensions.toPriceString
import util.ViewUtils
import extensions.exhaustive

class ListingPriceEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Hint drawn just after the prefix while the field is focused and empty; the setter measures
     * it into focusHintRect so onDraw can centre it vertically.
     */
    var focusHintString = ""
        set(value) {
            field = value
            hintPaint.value.getTextBounds(value, 0, value.length, focusHintRect)
            invalidate()
        }
    private var focusHintRect = Rect()
        get() = field

    /**
     * Placeholder drawn by the view itself while the field is unfocused and empty; a hint set
     * through the normal EditText API is only returned by getHint and is not drawn here.
     */
    var hintString = ""
        set(value) {
            field = value
            hintPaint.value.getTextBounds(value, 0, value.length, hintRect)
            invalidate()
        }
    /**
     * Fallback placeholder that onDraw uses when hintString is wider than the space left on the
     * line; if it is empty, the full hint is drawn even when it does not fit.
     */
    var shorterHintString = ""
        set(value) {
            field = value
            hintPaint.value.getTextBounds(value, 0, value.length, shorterHintRect)
            invalidate()
        }
    private var hintRect = Rect()
        get() = field
    private var shorterHintRect = Rect()

    /**
     * Left offset of the self-drawn hint; the hintStartOffset attribute replaces it in init and
     * defaults to currencyMargin.
     */
    private var hintStartOffset = ViewUtils.dp(resources, 8).toFloat()

    /**
     * The text size is read once, on first access of the lazy value, so later textSize changes
     * leave the hint at its first scale; the same applies to every other lazy Paint here.
     */
    private val hintPaint = lazy {
        ViewUtils.createPaint(this, ViewUtils.resolveColor(this, ColorRes.textColor)).apply {
            flags = Paint.ANTI_ALIAS_FLAG
            textSize = this@ListingPriceEditText.textSize * 0.83f
        }
    }

    /**
     * The yen symbol comes from CurrencyFormatter, which is not read in the layout editor preview;
     * init replaces this value with the prefix attribute or the yen symbol again.
     */
    private var prefix = if (!isInEditMode) CurrencyFormatter.yenSymbol else "$"
        set(value) {
            field = value
            prefixPaint.value.getTextBounds(prefix, 0, prefix.length, prefixRect)
        }
    /**
     * Scales the prefix relative to the field's text size, so 1.0 draws it as large as the typed
     * digits.
     */
    private var prefixScale = 1.0f
        set(value) {
            field = value
            prefixPaint.value.textSize = textSize * prefixScale
            prefixPaint.value.getTextBounds(prefix, 0, prefix.length, prefixRect)
            invalidate()
        }

    private val prefixPaint = lazy {
        ViewUtils.createPaint(this, paint.color).apply {
            flags = Paint.ANTI_ALIAS_FLAG
            textSize = this@ListingPriceEditText.textSize * prefixScale
        }
    }

    /**
     * Unit text drawn right after the typed digits; it shows only while there is text.
     */
    private var suffix: String = ""
        set(value) {
            field = value
            suffixPaint.value.getTextBounds(suffix, 0, suffix.length, suffixRect)
            invalidate()
        }
    private var suffixScale = 1.0f
        set(value) {
            field = value
            suffixPaint.value.textSize = textSize * suffixScale
            suffixPaint.value.getTextBounds(suffix, 0, suffix.length, suffixRect)
            invalidate()
        }

    private val suffixPaint = lazy {
        ViewUtils.createPaint(this, paint.color).apply {
            flags = Paint.ANTI_ALIAS_FLAG
            textSize = this@ListingPriceEditText.textSize * suffixScale
        }
    }

    /**
     * Bounds of the typed text, measured in refreshDecorations; onDraw centres the prefix and
     * suffix around its width.
     */
    private val textRect = Rect()
    private val prefixRect = Rect()
    val suffixRect = Rect()

    /**
     * Gap between the typed text and its prefix or suffix, and before the earlier price when a
     * suffix is present.
     */
    private val suffixGap = ViewUtils.dp(resources, 4)

    private val currencyMargin = lazy { ViewUtils.dp(resources, 8) }
    private val clearMargin = lazy { ViewUtils.dp(resources, 2) }

    /**
     * The earlier price, drawn struck through after the current one; its bounds are measured on
     * realDiffString, so the prefix and suffix count toward its width.
     */
    var diffPrice = ""
        set(value) {
            field = value
            diffPaint.value.getTextBounds(realDiffString, 0, realDiffString.length, diffRect)
            invalidate()
        }

    private var diffRect = Rect()

    private val diffPaint = lazy {
        ViewUtils.createPaint(this, ViewUtils.resolveColor(this, ColorRes.textColor)).apply {
            flags = Paint.ANTI_ALIAS_FLAG
            isStrikeThruText = true
            textSize = this@ListingPriceEditText.textSize * 0.833333f
        }

    }

    /**
     * The empty string means no error; setError is the only code that writes this field, and it
     * stores "" while the text is empty or the message is blank.
     */
    private var errorText = ""
    private var errorRect = Rect()
    private val errorPaint = lazy {
        ViewUtils.createPaint(this, ViewUtils.resolveColor(this, ColorRes.errorColor)).apply {
            flags = Paint.ANTI_ALIAS_FLAG
            textSize = this@ListingPriceEditText.textSize * 0.833333f
        }
    }

    private val clearDrawable = lazy { ViewUtils.resolveDrawable(this, DrawableIds.clear) }

    /**
     * Width of the tap zone for the clear icon at the right edge: the icon plus paddingEnd on both
     * sides; for example, 48 + 2 × 12 = 72 px.
     */
    private val clearWidth: Int get() = clearDrawable.value.bounds.width() + paddingEnd * 2

    private var currencyText = ""
    private var currencyRect = Rect()
    private val currencyPaint = lazy {
        ViewUtils.createPaint(this, ViewUtils.resolveColor(this, ColorRes.textColor)).apply {
            flags = Paint.ANTI_ALIAS_FLAG
            textSize = this@ListingPriceEditText.textSize * 0.833333f
        }
    }

    var inputRange = ""
        set(value) {
            field = value
            inputRangePaint.value.getTextBounds(value, 0, value.length, inputRangeRect)
            invalidate()
        }
    private var inputRangeRect = Rect()
    private val inputRangePaint = lazy {
        ViewUtils.createPaint(this, ViewUtils.resolveColor(this, ColorRes.textColor)).apply {
            flags = Paint.ANTI_ALIAS_FLAG
            textSize = this@ListingPriceEditText.textSize * 0.833333f
        }
    }

    private var endHint = ""
        set(value) {
            field = value
            endHintPaint.value.getTextBounds(value, 0, value.length, endHintRect)
            invalidate()
        }
    /**
     * Called when the end hint is tapped; while it is null, taps on the hint pass through to the
     * normal EditText handling.
     */
    private var onEndHintClick: (() -> Unit)? = null
    private var endHintRect = Rect()
    private val endHintPaint = lazy {
        ViewUtils.createPaint(this, ViewUtils.resolveColor(this, ColorRes.textColor)).apply {
            flags = Paint.ANTI_ALIAS_FLAG
            textSize = this@ListingPriceEditText.textSize
        }
    }
    private val endHintStartDrawable = lazy { ViewUtils.resolveDrawable(this, DrawableIds.endHintStart) }
    private val endHintEndDrawable = lazy { ViewUtils.resolveDrawable(this, DrawableIds.endHintEnd) }
    private val endHintDrawableSize = lazy { ViewUtils.dp(resources, 12) }
    private val endDrawablePadding = lazy { ViewUtils.dp(resources, 2) }

    /**
     * Two 12 dp icons, the hint text, 2 dp padding on each side of the text, and paddingEnd; at
     * density 2 with text 100 px and paddingEnd 16 this is 48 + 100 + 8 + 16 = 172 px.
     */
    private val endHintWidth: Int
        get() {
            return endHintDrawableSize.value * 2 + endHintRect.width() + endDrawablePadding.value * 2 + paddingEnd
        }

    /**
     * The range text width plus paddingEnd on both sides; onDraw starts the range text this far
     * from the right edge.
     */
    private val inputRangeWidth: Int
        get() {
            return inputRangeRect.width() + paddingEnd * 2
        }

    /**
     * These switches come from layout attributes; each visibility check below combines its switch
     * with focus and text state.
     */
    private var currencyEnabled = false
    private var errorEnabled = false
    private var clearEnabled = false
    private var inputRangeEnabled = false
    private var endHintEnabled = false

    /**
     * Setting the mode invalidates the view, because prefix, suffix and earlier-price positions
     * are all computed from it in onDraw.
     */
    private var alignmentMode: PriceEditText.AlignmentMode = PriceEditText.AlignmentMode.START
        set(value) {
            field = value
            invalidate()
        }


    /**
     * Stays false until init has read the attributes; refreshDecorations and getHint check it so
     * that calls made before construction is finished do not touch fields that are not yet set.
     */
    var initialized = false

    init {
        val array = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.ListingPriceEditText, defStyleAttr, 0)
        // The finally block recycles the TypedArray even if compiling the inputPattern regex
        // throws.
        val filter = try {
            val regex = array.getString(StyleableAttrs.ListingPriceEditText_inputPattern)
            if (regex != null) {
                RangeInputFilter(Regex(regex))
            } else {
                PriceInputFilter.priceInputPattern
            }.apply {
                // Maps the alignment attribute: 0 is START, 1 is CENTERAL, and any other value
                // falls back to START.
                alignmentMode = when (array.getInteger(StyleableAttrs.ListingPriceEditText_alignment, PriceEditText.AlignmentMode.START.repr)) {
                    0 -> {
                        PriceEditText.AlignmentMode.START
                    }
                    1 -> {
                        PriceEditText.AlignmentMode.CENTERAL
                    }
                    else -> PriceEditText.AlignmentMode.START
                }
                suffix = array.getString(StyleableAttrs.ListingPriceEditText_suffix) ?: ""
                suffixScale = array.getFloat(StyleableAttrs.ListingPriceEditText_suffixScale, 1.0f)
                prefix = array.getString(StyleableAttrs.ListingPriceEditText_prefix) ?: CurrencyFormatter.yenSymbol
                prefixScale = array.getFloat(StyleableAttrs.ListingPriceEditText_prefixScale, 1.0f)
                currencyEnabled = array.getBoolean(StyleableAttrs.ListingPriceEditText_showCurrency, false)
                errorEnabled = array.getBoolean(StyleableAttrs.ListingPriceEditText_showError, false)
                clearEnabled = array.getBoolean(StyleableAttrs.ListingPriceEditText_showClear, false)
                hintString = array.getString(StyleableAttrs.ListingPriceEditText_hint) ?: ""
                // The default is the 8 dp currencyMargin, which is also where the START-aligned
                // prefix is drawn.
                hintStartOffset = array.getDimension(StyleableAttrs.ListingPriceEditText_hintStartOffset, currencyMargin.value.toFloat())
                inputRangeEnabled = array.getBoolean(StyleableAttrs.ListingPriceEditText_showInputRange, false)
                endHintEnabled = array.getBoolean(StyleableAttrs.ListingPriceEditText_showEndHint, false)
                // A missing endHint attribute falls back to a string resource, so isEndHintVisible
                // depends only on the switch and focus unless that resource is empty.
                endHint = array.getString(StyleableAttrs.ListingPriceEditText_endHint) ?: ViewUtils.getString(this@ListingPriceEditText, StringIds.endHintDefault)
            }
        } finally {
            array.recycle()
        }

        // The price filter goes in front of any filters already set on the view
        ArrayList<InputFilter>(2).apply {
            add(filter)
            addAll(filters)
            filters = toTypedArray()
        }

        // The flag has to be set before refreshDecorations runs, because that method returns early
        // while the flag is false.
        initialized = true
        refreshDecorations()
    }


    /**
     * Only ACTION_DOWN is checked. The clear icon and the end hint never compete: the clear icon
     * needs focus, and the end hint needs the field to be unfocused.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            if (this.isClearVisible()) {
                if (y in 0 until height) {
                    // Counts as a tap on the clear icon if the touch falls within the last
                    // clearWidth pixels at the right edge, whatever its vertical position inside
                    // the view.
                    if (x in (width - clearWidth)..width) {
                        setText("")
                        // The event is rewritten to a cancel and false is returned, so the
                        // superclass never sees this down press and the tap does not move the
                        // cursor or open the keyboard.
                        event.action = MotionEvent.ACTION_CANCEL
                        return false
                    }
                }
                return super.onTouchEvent(event)
            } else if (this.isEndHintVisible() && !isErrorVisible() && !isCurrencyVisible() && !isInputRangeVisible() && onEndHintClick != null) {
                if (y in 0 until height) {
                    if (x in width - endHintWidth..width) {
                        onEndHintClick?.invoke()
                        event.action = MotionEvent.ACTION_CANCEL
                        return false
                    }
                }
                return super.onTouchEvent(event)
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * The superclass draws the typed text first, and the decorations are painted over it, offset
     * by scrollX and scrollY so that they stay fixed while the text scrolls.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val shouldDrawPrefix = prefix
        if (isPrefixVisible) {
            val suffixMargin = suffixGap
            val x = when (alignmentMode) {
                // Centred mode places the prefix to the left of the centred text: with width 400,
                // text 100, prefix width 20, prefix left 2 and gap 8, x = 150 − 20 − 2 − 8 = 120.
                PriceEditText.AlignmentMode.CENTERAL -> scrollX.toFloat() + (width - textRect.width()) / 2f - prefixRect.width() - prefixRect.left - suffixMargin
                PriceEditText.AlignmentMode.START -> scrollX.toFloat() + currencyMargin.value
            }.exhaustive.toFloat()
            // Centres the glyph box vertically, where top is negative above the baseline: with
            // height 100, top −30 and bottom 0, the baseline is 50 − 15 + 30 = 65, so the glyphs
            // span 35 to 65.
            val y = scrollY + height / 2f - (prefixRect.bottom - prefixRect.top) / 2f - prefixRect.top
            prefixPaint.value.color = paint.color
            canvas.drawText(shouldDrawPrefix, x, y, prefixPaint.value)
        }
        val shouldDrawSuffix = this.suffix
        if (this.isSuffixVisible) {
            val x = when (alignmentMode) {
                PriceEditText.AlignmentMode.CENTERAL -> scrollX.toFloat() + (width + textRect.width()) / 2f + suffixGap
                // In START mode the suffix follows the measured text from paddingStart; the START
                // prefix does not shift this position.
                PriceEditText.AlignmentMode.START -> scrollX + paddingStart + textRect.width() + suffixGap
            }.exhaustive.toFloat()
            suffixPaint.value.color = paint.color
            val y = scrollY + height / 2f - (suffixRect.bottom - suffixRect.top) / 2f - suffixRect.top
            canvas.drawText(shouldDrawSuffix, 0, shouldDrawSuffix.length, x, y, suffixPaint.value)
        }
        val shouldDrawDiff = realDiffString
        if (this.isDiffVisible) {
            val x = when (alignmentMode) {
                // The earlier price starts currencyMargin after the text, moved further right by
                // the suffix width plus gap when a suffix exists, so the two never overlap.
                PriceEditText.AlignmentMode.CENTERAL -> scrollX.toFloat() + (width + textRect.width()) / 2f + currencyMargin.value + (if (shouldDrawSuffix.isNotEmpty()) suffixRect.width() + suffixGap else 0)
                PriceEditText.AlignmentMode.START -> scrollX + paddingStart + textRect.width() + currencyMargin.value + (if (shouldDrawSuffix.isNotEmpty()) suffixRect.width() + suffixGap else 0)
            }.exhaustive.toFloat()
            val y = scrollY + height / 2f - (diffRect.bottom - diffRect.top) / 2f - diffRect.top
            canvas.drawText(shouldDrawDiff, 0, shouldDrawDiff.length, x, y, diffPaint.value)
        }
        // When a right compound drawable such as the clear icon is present, the end-slot text
        // moves left by its width plus 2 dp.
        val clearMargin = if (compoundDrawables[2] != null) clearMargin.value + clearDrawable.value.bounds.width() else 0
        // Only one item goes in the end slot, and the first visible one in this order wins: error,
        // currency, input range, end hint.
        when {
            this.isErrorVisible() -> canvas.drawText(this.errorText, 0, this.errorText.length, (scrollX + width - currencyMargin.value - paddingEnd - errorRect.width() - errorRect.left - clearMargin).toFloat(), (scrollY + (height + errorRect.height()) / 2 - errorRect.bottom).toFloat(), errorPaint.value)
            this.isCurrencyVisible() -> canvas.drawText(this.currencyText, 0, this.currencyText.length, (scrollX + width - currencyMargin.value - paddingEnd - currencyRect.width() - currencyRect.left - clearMargin).toFloat(), ((scrollY + (height + currencyRect.height()) / 2) - currencyRect.bottom).toFloat(), currencyPaint.value)
            this.isInputRangeVisible() -> canvas.drawText(this.inputRange, 0, this.inputRange.length, (scrollX + width - inputRangeWidth - clearMargin).toFloat(), (scrollY + (height + inputRangeRect.height()) / 2 - inputRangeRect.bottom).toFloat(), inputRangePaint.value)
            this.isEndHintVisible() -> {
                // The end hint is laid out from left to right: start icon, padding, text, padding,
                // end icon, all vertically centred on the icon size.
                val leftTopX = scrollX + width - endHintWidth
                val leftTopY = scrollY + (height - endHintDrawableSize.value) / 2
                val leftBottomY = scrollY + (height + endHintDrawableSize.value) / 2
                endHintStartDrawable.value.apply {
                    setBounds(leftTopX, leftTopY, leftTopX + endHintDrawableSize.value, leftBottomY)
                    draw(canvas)
                }
                val endHintX = leftTopX + (endHintStartDrawable.value.bounds.width() + endDrawablePadding.value)
                canvas.drawText(endHint, 0, endHint.length, endHintX.toFloat(), (scrollY + (height + endHintRect.height()) / 2 - endHintRect.bottom).toFloat(), endHintPaint.value)
                val rightLeftTopX = endHintX + (endHintRect.width() + endDrawablePadding.value)
                endHintEndDrawable.value.apply {
                    setBounds(rightLeftTopX, leftTopY, rightLeftTopX + endHintDrawableSize.value, leftBottomY)
                    draw(canvas)
                }
            }
        }

        if (isHintVisible()) {
            val hintLeft = scrollX + hintStartOffset

            val originY = scrollY + height / 2f - (hintRect.bottom - hintRect.top) / 2f - hintRect.top
            // The shorter hint is chosen when the remaining width is too small: with width 300,
            // hintLeft 16 and a visible end hint of 172, 112 px remain, so a 150 px hint switches
            // to shorterHintString.
            if (width - (if (isEndHintVisible()) hintLeft + endHintWidth else hintLeft) < hintRect.width() && shorterHintString.isNotEmpty()) {
                canvas.drawText(shorterHintString, hintLeft, originY, hintPaint.value)
            } else {
                canvas.drawText(hintString, hintLeft, originY, hintPaint.value)
            }
        }
        if (isFocusHintVisible()) {
            val originY = scrollY + height / 2f - (focusHintRect.bottom - focusHintRect.top) / 2f - focusHintRect.top
            // The focus hint starts where the typed digits would, after the prefix and the gap, or
            // at the margin when there is no prefix.
            val originX = scrollX + if (prefix.isNotEmpty()) {
                currencyMargin.value.toFloat() + prefixRect.width() + suffixGap
            } else {
                currencyMargin.value.toFloat()
            }
            canvas.drawText(focusHintString, originX, originY, hintPaint.value)
        }

    }

    /**
     * Shown only while unfocused, so it gives way to the clear icon and the input range, which
     * both need focus.
     */
    fun isEndHintVisible() = this.endHintEnabled && !this.hasFocus() && this.endHint.isNotEmpty()

    /**
     * Needs clearing enabled, text present and focus; onFocusChanged and refreshDecorations both
     * use it to attach or remove the clear drawable.
     */
    fun isClearVisible(): Boolean {
        return this.clearEnabled && !this.isEmpty && this.hasFocus()
    }

    fun isErrorVisible(): Boolean {
        return this.errorEnabled && !this.isEmpty && this.errorText.isNotEmpty()
    }

    fun isCurrencyVisible(): Boolean {
        // Appears only for a non-default currency, because the conversion would only repeat the
        // typed price in the default currency.
        return this.currencyEnabled && !this.isEmpty && CurrencyFormatter.currencyInfo.code != CurrencyInfo.defaultCurrencyCode() && this.currencyText.isNotEmpty()
    }

    fun isInputRangeVisible(): Boolean {
        // Unlike the other end items, the range shows on focus alone, even when the field is
        // empty.
        return this.inputRangeEnabled && this.hasFocus()
    }

    /**
     * The self-drawn hint and the focus hint exclude each other, since one needs focus and the
     * other needs its absence.
     */
    fun isHintVisible(): Boolean {
        return this.hintString.isNotEmpty() && !this.hasFocus() && this.isEmpty
    }

    /** The hint set on the view, else the one it paints itself ([hintString]), so that screen readers tell what to type. */
    override fun getHint(): CharSequence? = super.getHint() ?: hintString.takeIf { initialized && it.isNotEmpty() }

    fun isFocusHintVisible(): Boolean {
        return this.focusHintString.isNotEmpty() && this.hasFocus() && this.isEmpty
    }

    val isEmpty: Boolean
        get() {
            // A null Editable counts as empty, like empty text.
            return this.text.let { it == null || it.isEmpty() }
        }

    /**
     * Both strings go through toPriceString before they are compared, so the earlier price is
     * hidden when it equals the typed price once both are formatted as prices.
     */
    val isDiffVisible get() = diffPrice.isNotEmpty() && !isEmpty && diffPrice.toPriceString() != text.toString().toPriceString()
    val isSuffixVisible get() = suffix.isNotEmpty() && !isEmpty
    /**
     * An empty field shows the prefix only while focused; otherwise the prefix is shown whenever
     * it is not empty.
     */
    val isPrefixVisible get() = prefix.isNotEmpty() && if (isEmpty) hasFocus() else true

    /**
     * The earlier price is drawn with the same prefix and suffix as the live value.
     */
    private val realDiffString get() = "$prefix$diffPrice$suffix"

    /**
     * On focus loss, the text is normalised into a price. On focus gain, the caret is placed and
     * the clear icon is refreshed, because its visibility depends on focus.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        val text = this.text.toString()
        if (!focused) {
            // Unparsable text and zero both become the empty string; any other value is passed
            // through PriceFormatter.format.
            val price = try {
                this.text.toString().toDouble()
            } catch (e: NumberFormatException) {
                0.0
            }.run {
                this.takeIf { it != 0.0 }?.let {
                    PriceFormatter.format(it)
                } ?: ""
            }

            // setText is called only when the text changes, which avoids an extra text-change pass
            // through refreshDecorations.
            if (price != text) {
                setText(price)
            }
        } else {
            // Selects all text on focus if the view is activated and an error is showing, so the
            // next keystroke replaces the invalid price; otherwise the caret goes to the end.
            setSelectAllOnFocus(isActivated && this.isErrorVisible())
            if (isActivated && this.isErrorVisible()) {
                selectAll()
            } else {
                setSelection(this.text.let { it ?: "" }.length)
            }
        }
        ViewUtils.setEndDrawable(this, end = if (isClearVisible()) clearDrawable.value else null)
    }

    /**
     * Done hides the keyboard and clears focus, which runs the focus-loss formatting in
     * onFocusChanged; after that, the superclass still handles the action.
     */
    override fun onEditorAction(actionCode: Int) {
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            ViewUtils.hideKeyboard(this)
            this.clearFocus()
        }
        super.onEditorAction(actionCode)
    }

    /**
     * Every edit measures the text again, because the prefix, suffix, earlier price and currency
     * positions all depend on the text width.
     */
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        this.refreshDecorations()
    }

    /**
     * Measures the text again, keeps the error only while it is visible, rebuilds the converted
     * currency text, and toggles the clear icon. An error that stops being visible is cleared
     * rather than hidden, so it does not return once text is typed again.
     */
    fun refreshDecorations() {
        if (!this.initialized) return
        val text = this.text.toString()
        paint.getTextBounds(text, 0, text.length, textRect)
        val error: String = (if (this.isErrorVisible()) this.errorText else "")
        errorPaint.value.getTextBounds(error, 0, error.length, errorRect)
        setError(error)
        var currency = ""
        if (this.currencyEnabled && !this.isEmpty && CurrencyFormatter.currencyInfo.code != CurrencyInfo.defaultCurrencyCode()) {
            // Currency text is wrapped in full-width parentheses and is only built while
            // currency display is enabled, the text is not empty and the currency is not the default.
            currency = "（${formatCurrencyFromDefaultString(text)}）"
        }
        currencyPaint.value.getTextBounds(currency, 0, currency.length, currencyRect)
        this.currencyText = currency
        ViewUtils.setEndDrawable(this, end = if (isClearVisible()) clearDrawable.value else null)
        this.invalidate()
    }

    val errorMessage: String
        get() = errorText


    /**
     * Ignores blank messages and any message set while the field is empty, then measures the
     * stored text so that onDraw can right-align it.
     */
    fun setError(value: String) {
        this.errorText = if (this.isEmpty || value.isBlank()) {
            ""
        } else {
            value
        }
        errorPaint.value.getTextBounds(errorText, 0, errorText.length, errorRect)
        this.invalidate()
    }

    /**
     * Once a listener is set, taps on the visible end hint run it instead of reaching the
     * EditText.
     */
    fun setOnEndHintClick(onEndHintClick: () -> Unit) {
        this.onEndHintClick = onEndHintClick
    }

}
