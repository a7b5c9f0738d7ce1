/*
 * Draws a row of per-character boxes over a numeric EditText, with separators in date mode, and a
 * wrapped error message below them. The init block reads styled attributes that fix the mode, box
 * count and sizes, then sets up input limits and listeners. onMeasure scales the boxes to the
 * available width, keeps their aspect ratio for the height, and splits errorText into lines.
 * drawContent then paints the boxes, digits and error lines from those results. setState changes
 * the drawable states used for the boxes, and the text watcher and delete-key listener report to
 * InputCompleteListener.
 */
package com.netease.buff.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import app.resources.ColorRes
import app.resources.DimenRes
import res.DrawableRes
import res.StyleableRes
import sv.ValueProvider
import utils.createPaint
import util.dpToPxF
import extensions.exhaustive
import util.getColor
import util.getDrawable

/**
 * [BorderedEditText]是一个按字符逐个绘制边框的输入框。
 *
 * 详情参见[InputMode]。
 * */
class BorderedEditText constructor(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    /**
     * 验证状态。
     * */
    enum class ValidationState(override val value: String) : ValueProvider {
        ERROR("1"),
        VALID("2"),
        ENABLE("3")
    }

    /**
     * 模式。
     * */
    enum class InputMode(override val value: String) : ValueProvider {
        DATE("0"),
        AUTOCODE("1")
    }

    /**
     * Receives callbacks from the text watcher and the delete-key listener set up in init; only
     * one listener is held at a time.
     */
    interface InputCompleteListener {

        /**
         * Called through handleBackspace on every delete-key press, even when the field is already
         * empty, before the framework removes the character.
         */
        fun onCleared()

        /**
         * Receives the whole text each time a change leaves its length exactly equal to maxLength,
         * so setting the same full text again calls it again.
         */
        fun onComplete(inputContent: String)
    }

    /**
     * With this default and the separator indices below, date mode shows groups of 4, 2 and 2
     * boxes.
     */
    private val defaultMaxLength = 8

    private val defaultCharWidth = resources.dpToPxF(28f)
    private val defaultCharHeight = resources.dpToPxF(40f)
    private val defaultSpacing = resources.dpToPxF(8f)
    private val defaultBorder = resources.dpToPxF(1f)
    private val defaultGap = resources.dpToPxF(6f)
    private val defaultPadding = resources.dpToPxF(4f)
    private val defaultPaddingPx = resources.getDimension(DimenRes.errorTextSize).toInt()

    /**
     * These are zero-based box indices; in date mode a separator follows the 4th and 6th boxes.
     */
    private val firstSeparatorIndex = 3
    private val secondSeparatorIndex = 5
    private var dateBackground = getDrawable(DrawableRes.dateCharBackground)
    private var codeBackground = getDrawable(DrawableRes.codeCharBackground)
    private val separatorDrawable = getDrawable(DrawableRes.dateSeparator)
    /**
     * init replaces this with styled height over styled width, and onMeasure keeps the ratio when
     * it scales boxes. For example, 40/28 ≈ 1.43, so a 40px-wide box becomes 57px tall.
     */
    private var charAspectRatio = defaultCharHeight / defaultCharWidth
    /**
     * onMeasure fills this from errorText and drawContent reads it, so the lines drawn always come
     * from the last measure pass.
     */
    private var errorLines = mutableListOf<String>()

    var errorText: String = ""
        set(value) {
            field = value
            // Layout, not just a redraw, is needed because line wrapping and the extra height are
            // computed in onMeasure.
            requestLayout()
        }

    private val mode: InputMode
    val maxLength: Int
    private val spacing: Float
    private val styledCharWidth: Float
    private val styledCharHeight: Float
    private val separatorWidth: Float
    private val separatorHeight: Float
    private val textSize: Float
    private val errorSpacing: Float

    /**
     * Lazy so the paint is built on first use, after init has assigned textSize; an eager
     * initializer here would run before init and read an unassigned size.
     */
    private val errorTextPaint: Paint by lazy {
        createPaint(getColor(ColorRes.errorText)).apply {
            textSize = this@BorderedEditText.textSize
        }
    }
    private val errorFontMetrics: Paint.FontMetrics by lazy {
        errorTextPaint.fontMetrics
    }

    /**
     * Set only in onMeasure; both stay 0 until the first measure pass.
     */
    private var charWidth = 0

    private var charHeight = 0
    /**
     * These rects are reused for every box on every draw instead of being allocated per box.
     */
    private val charRect = Rect()
    private val separatorRect = Rect()
    private val textBoundsRect = Rect()

    private var inputCompleteListener: InputCompleteListener? = null

    private var state: ValidationState = ValidationState.ENABLE

    init {
        val attributes = context.theme.obtainStyledAttributes(attrs, StyleableRes.BorderedEditText, 0, 0)

        try {
            // A missing attribute yields 0, which means date mode; any other integer throws and
            // inflation fails.
            mode = when (val type = attributes.getInteger(StyleableRes.BorderedEditText_inputMode, 0)) {
                0 -> InputMode.DATE
                1 -> InputMode.AUTOCODE
                else -> throw IllegalArgumentException("Unknown type: $type")
            }
            maxLength = attributes.getInteger(StyleableRes.BorderedEditText_maxLength, defaultMaxLength)
            spacing = attributes.getDimension(StyleableRes.BorderedEditText_spacing, defaultGap)
            separatorWidth = attributes.getDimension(StyleableRes.BorderedEditText_separatorWidth, defaultSpacing)
            separatorHeight = attributes.getDimension(StyleableRes.BorderedEditText_separatorHeight, defaultBorder)
            styledCharWidth = attributes.getDimension(StyleableRes.BorderedEditText_charWidth, defaultCharWidth)
            styledCharHeight = attributes.getDimension(StyleableRes.BorderedEditText_charHeight, defaultCharHeight)
            textSize = attributes.getDimensionPixelSize(StyleableRes.BorderedEditText_errorTextSize, defaultPaddingPx).toFloat()
            errorSpacing = attributes.getDimension(StyleableRes.BorderedEditText_errorSpacing, defaultPadding)
        } finally {
            // Recycling in finally returns the TypedArray even when an unknown mode throws.
            attributes.recycle()
        }

        charAspectRatio = styledCharHeight / styledCharWidth

        // The length filter caps the text at maxLength, so the completion check in
        // afterTextChanged can only match a full field.
        filters = arrayOf(InputFilter.LengthFilter(maxLength))
        // onDraw never calls super, so the framework's own text, cursor and selection are not
        // drawn; these settings also switch off long-press selection and the cursor.
        isLongClickable = false
        isCursorVisible = false
        maxLines = 1

        inputType = InputType.TYPE_CLASS_NUMBER
        // The boxes drawn by drawContent form the whole visible background.
        setBackgroundColor(Color.TRANSPARENT)

        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                if (editable.length == maxLength) {
                    inputCompleteListener?.onComplete(editable.toString())
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                // ignore
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // ignore
            }
        })

        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                handleBackspace()
            }

            // Returning false lets the framework still perform the deletion. Matching only
            // ACTION_DOWN gives one onCleared per press.
            false
        }
    }

    /**
     * Boxes are laid out from paddingStart and paddingTop, and x advances by charWidth plus
     * truncated spacing for each box. In date mode a separator and another spacing are added after
     * the separator indices. Error lines are drawn last, anchored to the bottom edge.
     */
    internal fun drawContent(canvas: Canvas) {
        var x = paddingStart
        val y = paddingTop

        when (mode) {
            BorderedEditText.InputMode.DATE -> {
                for (i in 0 until maxLength) {
                    charRect.apply {
                        left = x
                        top = y
                        right = x + charWidth
                        bottom = y + charHeight
                    }
                    // The focused box is the next one to fill, or the last box once the input is full
                    val isFocus = (maxLength - 1).coerceAtMost(editableText.length) == i
                    charRect.apply {
                        left = x
                        top = y
                        right = x + charWidth
                        bottom = y + charHeight
                    }
                    dateBackground.bounds = charRect

                    // The focus look appears only in ENABLE; in ERROR or VALID every box shows
                    // that state's look.
                    if (state == ValidationState.ENABLE && isFocus) {
                        // Framework state attributes serve as keys here, and the drawable resource
                        // decides what each one looks like.
                        dateBackground.state = intArrayOf(android.R.attr.state_first)
                        dateBackground.draw(canvas)
                    } else {
                        dateBackground.state = when (state) {
                            ValidationState.ERROR -> {
                                intArrayOf(android.R.attr.state_last)
                            }
                            ValidationState.VALID -> {
                                intArrayOf(android.R.attr.state_middle)
                            }
                            ValidationState.ENABLE -> intArrayOf()
                        }
                        dateBackground.draw(canvas)
                    }

                    if (i < editableText.length) {
                        val char = editableText[i].toString()
                        paint.run {
                            color = currentTextColor
                            getTextBounds(char, 0, 1, textBoundsRect)
                            // The glyph is centred from its bounds using integer division. With
                            // charWidth 40, a bounds centerX of 11, charHeight 57 and a glyph
                            // height of 20, it is drawn at x+9 with its baseline at y+38.
                            canvas.drawText(char, (charWidth / 2 - textBoundsRect.centerX() + x).toFloat(), (charHeight / 2 + textBoundsRect.height() / 2 + y).toFloat(), this)
                        }
                    }
                    x += charWidth + spacing.toInt()

                    // The separator is centred vertically on the box. With charHeight 57 and
                    // separatorHeight 2, it spans y+27 to y+29.
                    if (i == firstSeparatorIndex || i == secondSeparatorIndex) {
                        separatorRect.apply {
                            left = x
                            top = y + (charHeight / 2 - separatorHeight / 2f).toInt()
                            right = x + separatorWidth.toInt()
                            bottom = y + (charHeight / 2 + separatorHeight / 2f).toInt()
                        }
                        separatorDrawable.bounds = separatorRect
                        separatorDrawable.draw(canvas)
                        x += separatorWidth.toInt() + spacing.toInt()
                    }
                }
            }
            BorderedEditText.InputMode.AUTOCODE -> {
                for (i in 0 until maxLength) {
                    charRect.apply {
                        left = x
                        top = y
                        right = x + charWidth
                        bottom = y + charHeight
                    }
                    codeBackground.bounds = charRect
                    codeBackground.state = when (state) {
                        ValidationState.ERROR -> {
                            intArrayOf(android.R.attr.state_last)
                        }
                        // Code mode has no focus or valid look; only ERROR changes the state set.
                        ValidationState.VALID, ValidationState.ENABLE -> intArrayOf()
                    }
                    codeBackground.draw(canvas)

                    if (i < editableText.length) {
                        val char = editableText[i].toString()
                        paint.run {
                            color = currentTextColor
                            getTextBounds(char, 0, 1, textBoundsRect)
                            canvas.drawText(char, (charWidth / 2 - textBoundsRect.centerX() + x).toFloat(), (charHeight / 2 + textBoundsRect.height() / 2 + y).toFloat(), this)
                        }
                    }
                    x += charWidth + spacing.toInt()
                }
            }
        }

        // Each error line takes the full font height, bottom minus top.
        val textHeight = errorFontMetrics.bottom - errorFontMetrics.top
        for (i in errorLines.indices) {
            // The last line sits on the bottom edge, and earlier lines stack upward by textHeight.
            // With height 100, 2 lines, textHeight 20, paddingBottom 0 and a font bottom of 4, the
            // baselines are 76 and 96.
            canvas.drawText(
                    errorLines[i],
                    paddingStart.toFloat(),
                    (height - (errorLines.size - i - 1) * textHeight) - paddingBottom.toFloat() - errorFontMetrics.bottom,
                    errorTextPaint
            )
        }
    }

    fun hideKeyboard() {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
        inputManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * UNSPECIFIED returns defaultSize truncated to int, AT_MOST returns the smaller of that and
     * the spec size, and EXACTLY returns the spec size.
     */
    fun resolveSize(measureSpec: Int, defaultSize: Float): Int {
        var result = defaultSize.toInt()
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        when (specMode) {
            MeasureSpec.AT_MOST -> result = result.coerceAtMost(specSize)
            MeasureSpec.EXACTLY -> {
                // We were told how big to be
                result = specSize
            }
        }
        return result
    }

    internal fun handleBackspace() {
        // Any delete press clears an ERROR or VALID look before the listener is told.
        setState(ValidationState.ENABLE)
        inputCompleteListener?.onCleared()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super runs first so TextView completes its own measuring, and the measured dimension is
        // then overwritten below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthDesired = when (mode) {
            BorderedEditText.InputMode.DATE -> {
                // With 8 boxes 28 wide, spacing 6 and separatorWidth 8, this gives 224 + 54 + 16 =
                // 294 plus padding.
                styledCharWidth * maxLength + spacing * (maxLength + 1) + separatorWidth * 2 + paddingStart
            }
            BorderedEditText.InputMode.AUTOCODE -> {
                styledCharWidth * maxLength + spacing * (maxLength - 1) + paddingStart
            }
        } + paddingEnd

        val measuredWidth = resolveSize(widthMeasureSpec, widthDesired.exhaustive.toFloat())
        // The resolved width is wrapped with the incoming width mode.
        val finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.getMode(widthMeasureSpec))

        // Box width is whatever remains after padding, spacing and separators, divided evenly and
        // truncated. In code mode, a width of 300 with 6 boxes, spacing 12 and no padding gives
        // (300 − 60) / 6 = 40.
        charWidth = when (mode) {
            BorderedEditText.InputMode.DATE -> {
                ((measuredWidth - paddingStart - paddingEnd - spacing * (maxLength + 1) - separatorWidth * 2).exhaustive.toFloat() / maxLength).toInt()
            }
            BorderedEditText.InputMode.AUTOCODE -> {
                ((measuredWidth - paddingStart - paddingEnd - spacing * (maxLength - 1)).exhaustive.toFloat() / maxLength).toInt()
            }
        }
        charHeight = (charWidth * charAspectRatio).toInt()

        val maxWidth = measuredWidth - paddingStart - paddingEnd
        var remainingError = errorText
        errorLines.clear()
        while (remainingError.isNotEmpty()) {
            // breakText counts the characters that fit in maxWidth; coerceAtLeast(1) keeps the
            // loop moving even when a single character is wider than the view.
            val charCount = errorTextPaint.breakText(remainingError, true, maxWidth.toFloat(), null).coerceAtLeast(1)
            errorLines.add(remainingError.substring(0, charCount))
            remainingError = remainingError.substring(charCount)
        }
        // With no error text the view adds no extra height; otherwise it adds the stacked lines
        // plus errorSpacing.
        val finalHeight = if (errorLines.isEmpty()) {
            0
        } else {
            (errorLines.size * (errorFontMetrics.bottom - errorFontMetrics.top) + errorSpacing).toInt()
        }

        // The height is box height plus vertical padding plus the error block; the incoming height
        // size is not consulted.
        val finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(charHeight + paddingTop + paddingBottom + finalHeight, MeasureSpec.getMode(heightMeasureSpec))
        setMeasuredDimension(finalWidthMeasureSpec, finalHeightMeasureSpec)
    }

    fun setState(state: ValidationState) {
        this.state = state
        // Only a redraw is requested, because the state changes drawable looks but not sizes.
        invalidate()
    }

    override fun getDefaultMovementMethod(): MovementMethod? {
        // Without a movement method, keys and touches do not move a cursor or selection.
        return null
    }

    override fun getOffsetForPosition(x: Float, y: Float): Int {
        // Any touch position maps to the end of the text, so insertion stays at the end.
        return text?.length ?: 0
    }

    override fun onDraw(canvas: Canvas) {
        drawContent(canvas)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Returning false refuses every text context menu action, such as cut, copy or paste.
        return false
    }

    fun setInputCompleteListener(listener: InputCompleteListener?) {
        // Passing null removes the listener, and the callbacks then do nothing.
        inputCompleteListener = listener
    }

    companion object
}
