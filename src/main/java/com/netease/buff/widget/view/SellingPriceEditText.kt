/*
 * Wraps a price input in a layout that reacts to touch, focus and keyboard state and shows extra
 * price text around it. The constructor reads whether the average price should be shown, tracks
 * the soft keyboard through KeyboardHeightHelper, and installs touch, focus and text listeners.
 * Every text change, and every assignment of averagePrice or diffPrice, reruns updateDisplay.
 * updateDisplay uses the entered text, the display mode and whether the currency differs from the
 * default to decide what the struck-through diff price and the extra price text show. The
 * remaining setters forward hint, IME options, filters, enabled state, prefix and text to the
 * inner edit text.
 */
package com.netease.buff.widget.view

import extensions.appendSpan
import util.ViewUtils
import extensions.hide
import util.layoutInflater
import extensions.show
import extensions.showKeyboard
import extensions.findBuffActivity
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.StrikethroughSpan
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.buff.databinding.SellingPriceEditTextBinding
import app.like.CurrencyFormatter
import app.like.formatCurrencyFromDefault
import app.like.formatCurrencyFromDefaultString
import app.like.formatDefaultCurrencyString
import res.StringRes
import app.resources.StyleableAttrs
import com.netease.buff.userCenter.model.CurrencyInfo
import ui.dialog.KeyboardHeightHelper

@SuppressLint("ClickableViewAccessibility")
class SellingPriceEditText : ConstraintLayout {

    /**
     * Set by the keyboard listener in the constructor. The touch handler reads it so a tap does
     * not request the keyboard while it is already up.
     */
    var keyboardShown = false

    private val binding = SellingPriceEditTextBinding.inflate(layoutInflater(), this)

    /**
     * Decided once, when the view is built, from the active currency code.
     */
    private val isNonDefaultCurrency = CurrencyFormatter.currencyInfo.code != CurrencyInfo.defaultCurrencyCode()

    /**
     * Layout previews get a literal "$" instead of the formatter's symbol.
     */
    private var prefix = if (!isInEditMode) CurrencyFormatter.yenSymbol else "$"

    private val prefixGap = ViewUtils.dpToPx(resources, 4)

    /**
     * Half of the prefix width plus the 4dp gap, negated, and computed once from the initial
     * prefix. With a 20px prefix and an 8px gap it is −14px, which is the shift onDraw applies to
     * the diff price line.
     */
    private val prefixOffset = -(binding.editText.paint.measureText(prefix) + prefixGap) / 2

    private var showAveragePrice = false

    var averagePrice = 0.0

        @SuppressLint("SetTextI18n")
        set(value) {
            // Stores the value, then rebuilds the extra text from the current input.
            field = value
            updateDisplay(text?.toString())
        }

    var diffPrice = ""

        set(value) {
            // Outside average-price mode, the inner edit text receives the raw value before it is
            // formatted for the bottom line.
            if (!showAveragePrice) {
                binding.editText.diffPrice = value
            }
            // Blank input is stored as empty, which updateDisplay treats as nothing to show.
            field = if (value.isNotBlank()) value.formatDefaultCurrencyString() else ""
            updateDisplay(text?.toString())
        }

    val text
        get() = binding.editText.text

    fun addPriceTextWatcher(watcher: TextWatcher) {
        binding.editText.addTextChangedListener(watcher)
    }

    fun refreshEditText() {
        binding.editText.showKeyboard()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // The typed array is recycled in finally, so it is released even if reading the attribute
        // fails.
        val ta = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.SellingPriceEditText, defStyleAttr, 0)
        try {
            showAveragePrice = ta.getBoolean(StyleableAttrs.SellingPriceEditText_should_show_average_price, false)
        } finally {
            ta.recycle()
        }
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Requires the context to resolve to the app's activity; otherwise the non-null assertion
        // throws.
        KeyboardHeightHelper.create(context.findBuffActivity()!!, false, object : KeyboardHeightHelper.KeyboardListener {
            override fun onKeyboardChanged(isActive: Boolean, keyboardHeight: Int) {
                keyboardShown = isActive
            }
        })
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && !binding.root.isPressed) {
                binding.root.isPressed = true
                binding.editText.requestFocus()
                binding.editText.setSelection(binding.editText.text?.length ?: 0)
                if (!keyboardShown) {
                    binding.editText.showKeyboard()
                }
            }
            false // Propagate the event to bubble the event.
        }
        // Keeps the pressed look in step with the input's focus, so losing focus also clears the
        // pressed state the touch handler set.
        binding.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus != binding.root.isPressed) {
                binding.root.isPressed = hasFocus
            }
        }
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                updateDisplay(s?.toString())
            }
        })
    }

    /**
     * Empty or null input hides the diff line and clears the extra text. In average-price mode the
     * struck diff shows whenever it is set; otherwise it shows only for a non-default currency.
     * For a non-default currency the extra text is the entered price, converted and wrapped in
     * full-width parentheses. In average-price mode with the default currency it is the average
     * price, or empty when that is 0.0. In the remaining case it keeps its previous value.
     */
    fun updateDisplay(currentPrice: String?) {
        if (!currentPrice.isNullOrEmpty()) {
            if (showAveragePrice) {
                if (diffPrice.isNotEmpty()) {
                    binding.diffPriceBottom.show()
                    binding.diffPriceBottom.text = SpannableStringBuilder().apply { appendSpan(diffPrice, StrikethroughSpan()) }
                } else {
                    binding.diffPriceBottom.hide()
                }
                if (isNonDefaultCurrency) {
                    // The converted amount is read from the edit text itself rather than from
                    // currentPrice.
                    binding.extraPriceText.text = binding.editText.text.let { text ->
                        if (!text.isNullOrEmpty()) {
                            "（${binding.editText.text.toString().formatCurrencyFromDefaultString()}）"
                        } else {
                            ""
                        }
                    }
                } else {
                    binding.extraPriceText.text = if (averagePrice != 0.0) {
                        " (${context.getString(StringRes.product_published_selling_price_average, averagePrice.formatCurrencyFromDefault())}) "
                    } else {
                        ""
                    }
                }
            } else {
                if (diffPrice.isNotEmpty() && isNonDefaultCurrency) {
                    binding.diffPriceBottom.show()
                    binding.diffPriceBottom.text = SpannableStringBuilder().apply { appendSpan(diffPrice, StrikethroughSpan()) }
                } else {
                    binding.diffPriceBottom.hide()
                }
                if (isNonDefaultCurrency) {
                    binding.extraPriceText.text = binding.editText.text.let { text ->
                        if (!text.isNullOrEmpty()) {
                            "（${binding.editText.text.toString().formatCurrencyFromDefaultString()}）"
                        } else {
                            ""
                        }
                    }
                }
            }
        } else {
            binding.diffPriceBottom.hide()
            binding.extraPriceText.text = ""
        }
    }

    /**
     * Clearing focus on the layout alone would leave the inner input focused, so the input is
     * cleared too.
     */
    override fun clearFocus() {
        super.clearFocus()
        binding.editText.clearFocus()
    }

    override fun onDraw(canvas: Canvas) {
        binding.diffPriceBottom.run {
            // Shifts the diff line left by prefixOffset on every draw.
            translationX = prefixOffset.toFloat()
        }
        super.onDraw(canvas)
    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // Returns the layout's own result, but the inner input is always asked for focus
        // afterwards.
        return super.requestFocus(direction, previouslyFocusedRect).also {
            binding.editText.requestFocus()
        }
    }

    fun setHint(hint: CharSequence) {
        binding.editText.hint = hint
    }

    /** The hint of the input, as a property. */
    var hint: CharSequence?
        get() = binding.editText.hint
        /**
         * Renamed on the JVM because this setter would otherwise have the same JVM signature as
         * setHint(CharSequence). A null value becomes an empty hint.
         */
        @JvmName("assignHint") set(value) {
            setHint(value ?: "")
        }

    fun setImeOptions(imeOptions: Int) {
        binding.editText.imeOptions = imeOptions
    }

    fun setInputFilters(filters: Array<InputFilter>) {
        binding.editText.filters = filters
    }

    /**
     * The layout, the input and the diff line are enabled or disabled together.
     */
    fun setIsEnable(isEnable: Boolean) {
        binding.root.isEnabled = isEnable
        binding.editText.isEnabled = isEnable
        binding.diffPriceBottom.isEnabled = isEnable
    }

    /**
     * Only the stored prefix and the input's prefix change here.
     */
    fun setPrefixText(text: String) {
        prefix = text
        binding.editText.prefix = text
    }

    /**
     * Only sets the mode; the display follows it at the next text or price update.
     */
    fun setShowAveragePrice(show: Boolean) {
        showAveragePrice = show
    }

    fun setText(text: String) {
        binding.editText.setText(text)
    }
}
