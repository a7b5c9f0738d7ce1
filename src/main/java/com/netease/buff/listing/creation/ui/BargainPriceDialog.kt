/*
 * Shows a bottom sheet where the seller either turns bargaining off or sets the lowest acceptable
 * offer as a percentage, allowed between minRatio and maxRatio, and reports the choice to a
 * ResultCallback. open() must be called first: it stores the callback, sets the switch and clears
 * the field. Typing restarts a one-second timer that validates the text and clamps it. The step
 * buttons and the hint line are redrawn through refreshUi. The confirm button checks the range,
 * calls onResult with a ratio only while bargaining is on, and then dismisses.
 */
package com.netease.buff.listing.creation.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.BargainPriceBinding
import extensions.color
import extensions.hide
import extensions.invisible
import extensions.setDebouncedClick
import extensions.shake
import extensions.show
import utils.toast
import app.inputfilter.RangeInputFilter
import app.listing.sell.PercentFormatter.formatPercentageString
import app.listing.sell.PercentFormatter.formatPercentageValue
import ui.dialog.KeyboardHeightHelper
import res.Colors
import res.Drawables
import res.Strings
import bargainres.Styles
import display.ScreenUtils

@SuppressLint("ClickableViewAccessibility")
class BargainPriceDialog(context: Context) : BottomSheetDialog(context, Styles.bottomSheetDialog) {
    interface ResultCallback {
        fun onResult(noMoreBargain: Boolean, reservedPriceRatio: Double?)
    }

    private val binding by lazy {
        BargainPriceBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * Assigned at the end of init; the confirm button's click lambda reads it only when tapped,
     * after construction has finished.
     */
    private val confirmAction: () -> Unit

    /**
     * Written into the field when a step button is tapped while the field is empty.
     */
    private val defaultRatio = 80.0

    private val minRatio = 80.0

    private val maxRatio = 99.9

    /**
     * Percentage points added or removed per step-button tap, and the margin updateStepButtons
     * uses to grey out a button.
     */
    private var step = 1

    private var contract: ResultCallback? = null

    /**
     * Main-thread handler that holds the pending updateRunnable, so each keystroke can cancel the
     * previous timer and post a new one.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Re-checks the typed ratio once typing has paused and clamps it into range
    private val updateRunnable = Runnable { clampInput() }

    /**
     * Returns null for an empty field or text that doesn't parse, and callers read that as no
     * ratio entered.
     */
    private fun parseInputPrice(): Double? {
        val text = binding.percentEdit.text.toString()
        return text.toDoubleOrNull()
    }

    /**
     * Returns whether the text may stay, paired with the value to use. Empty text gives (true,
     * null). Text that doesn't parse gives (false, null) and a toast. Out-of-range text gives
     * false with the nearest bound and a toast; for example "75" gives (false, 80.0) and "99.95"
     * gives (false, 99.9). In-range text gives true with its value.
     */
    fun validateText(text: String): Pair<Boolean, Double?> {
        return when {
            text.isEmpty() -> true to null
            text.toDoubleOrNull() == null -> false to null.also {
                context.toast(context.getString(Strings.bargainRatioInvalid))
            }
            text.toDouble() < minRatio -> false to minRatio.also {
                context.toast(context.getString(Strings.bargainRatioMin, minRatio.formatPercentageString()))
            }
            text.toDouble() > maxRatio -> false to maxRatio.also {
                context.toast(context.getString(Strings.bargainRatioMax, maxRatio.formatPercentageString()))
            }
            else -> true to text.toDouble()
        }
    }

    private fun clampInput() {
        // The delayed runnable can still fire after the dialog has been dismissed, so the field is
        // left alone then.
        if (!isShowing) {
            return
        }

        val (isValid, value) = validateText(binding.percentEdit.text.toString())
        if (!isValid) {
            // A null value, meaning unparsable text, empties the field. Replacing the text fires
            // the watcher again, and that later check finds the text valid and keeps it.
            val str = value?.let { it.formatPercentageValue() } ?: ""
            binding.percentEdit.setText(str)
            // Puts the cursor at the end of the replaced text, so typing continues after it.
            binding.percentEdit.setSelection(str.length)
        }
        refreshUi()
    }

    init {
        setContentView(binding.root)
        // Back and outside taps don't close the sheet, so it closes only through the close button
        // or a valid confirm.
        setCancelable(false)

        // A peek height equal to the screen height, together with the expanded state, opens the
        // sheet fully instead of half-collapsed.
        behavior.peekHeight = ScreenUtils.screenHeight(context)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        // CompoundButton fires this only when the checked state actually changes.
        binding.bargainSwitch.setOnCheckedChangeListener { _, isChecked ->
            updatePercentageMode(isChecked)
        }

        binding.close.setDebouncedClick(block = { dismiss() })

        // confirmAction dismisses on its own once the input is valid
        binding.action.setDebouncedClick(block = {
            confirmAction()
        })

        window?.setGravity(Gravity.BOTTOM)

        confirmAction = {
            if (isInputValid()) {
                // A cleared switch means bargaining is off, so no ratio is reported even if the
                // field holds one.
                val noMoreBargain = !binding.bargainSwitch.isChecked
                // An empty field with bargaining on reports a null ratio, because isInputValid
                // lets empty input through.
                val reservedPriceRatio = if (noMoreBargain) null else parseInputPrice()
                contract?.onResult(noMoreBargain, reservedPriceRatio)
                dismiss()
            }
        }
    }

    private fun resetInput() {
        binding.percentEdit.setText("")
        refreshUi()
    }

    private fun updatePercentageMode(showPercentageBar: Boolean) {
        setPercentageBarVisible(showPercentageBar)
        updatePriceHint()
    }

    /**
     * Setting isChecked fires the switch listener only if the state changes, so
     * updatePercentageMode is also called directly to cover an unchanged switch. resetInput then
     * clears any earlier text and redraws the buttons and hint.
     */
    fun open(activity: BuffActivity, initAllowBargain: Boolean, contract: ResultCallback) {
        this.contract = contract
        observeKeyboard(activity)
        binding.bargainSwitch.isChecked = initAllowBargain
        updatePercentageMode(initAllowBargain)
        resetInput()
    }

    fun observeKeyboard(activity: BuffActivity) {
        KeyboardHeightHelper.attach(activity, false, object : KeyboardHeightHelper.KeyboardListener {
            override fun onKeyboardChanged(isActive: Boolean, keyboardHeight: Int) {
                // Focus leaves the field once the keyboard hides.
                if (!isActive) {
                    binding.percentEdit.clearFocus()
                }
            }
        })
    }

    /**
     * Three states: bargaining off, bargaining on with an empty field (both in hint colour), and
     * bargaining on with a value, which is shown formatted in primary colour.
     */
    fun updatePriceHint() {
        if (binding.bargainSwitch.isChecked) {
            val percentValue = parseInputPrice()
            if (percentValue == null) {
                binding.priceHint.text = context.getString(Strings.bargainRatioEmpty)
                binding.priceHint.setTextColor(context.color(Colors.textHint))
            } else {
                binding.priceHint.text = context.getString(Strings.bargainRatioSet, percentValue.formatPercentageString())
                binding.priceHint.setTextColor(context.color(Colors.textPrimary))
            }
        } else {
            binding.priceHint.text = context.getString(Strings.bargainDisabled)
            binding.priceHint.setTextColor(context.color(Colors.textHint))
        }
    }

    fun setPercentageBarVisible(showPercentageBar: Boolean) {
        if (showPercentageBar) {
            binding.percentageBar.show()
            binding.percentEdit.show()
            // The placeholder shows the lower bound.
            binding.percentEdit.hint = context.getString(Strings.bargainRatioMin, minRatio.formatPercentageString())
            // At most two integer digits and one decimal digit
            binding.percentEdit.filters = mutableListOf<InputFilter>().apply {
                // The pattern filter is put ahead of the field's existing filters.
                add(RangeInputFilter(Regex("^[0-9]{0,2}(\\.[0-9]?)?$")))
                addAll(binding.percentEdit.filters)
            }.toTypedArray()

            binding.percentEdit.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    handler.removeCallbacks(updateRunnable)
                    // Debounce: rapid typing keeps pushing the clamp back, so it runs one second
                    // after the last edit.
                    handler.postDelayed(updateRunnable, 1000)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            binding.decrease.setDebouncedClick(block = {
                val inputPercentValue = parseInputPrice()
                if (inputPercentValue == null) {
                    binding.percentEdit.setText(defaultRatio.formatPercentageValue())
                } else {
                    // For example, 85.5 becomes 84.5. The result isn't range-checked here; the
                    // debounced clamp pulls it back into range if needed, and updateStepButtons
                    // greys out the button near the bounds.
                    val resultString = (inputPercentValue - step).formatPercentageValue()
                    binding.percentEdit.setText(resultString)
                }
                refreshUi()
            })

            binding.increase.setDebouncedClick(block = {
                val inputPercentValue = parseInputPrice()
                if (inputPercentValue == null) {
                    binding.percentEdit.setText(defaultRatio.formatPercentageValue())
                } else {
                    val resultString = (inputPercentValue + step).formatPercentageValue()
                    binding.percentEdit.setText(resultString)
                }
                refreshUi()
            })
        } else {
            binding.percentageBar.hide()
            // The field becomes invisible rather than gone, so it keeps its place in the layout.
            binding.percentEdit.invisible()
        }
    }

    private fun isInputValid(): Boolean {
        if (!binding.bargainSwitch.isChecked) {
            return true
        }
        // An empty field counts as valid and leads to a null ratio.
        val inputPrice = parseInputPrice() ?: return true
        // Both bounds are inclusive, so 80.0 and 99.9 pass.
        val isValid = inputPrice in minRatio..maxRatio && inputPrice != 0.0
        if (!isValid) {
            // Shakes the field and returns false, so confirmAction neither reports nor dismisses.
            binding.percentEdit.shake(50)
            return false
        }
        return true
    }

    fun updateStepButtons() {
        val priceDouble = parseInputPrice()
        if (priceDouble == null) {
            binding.decrease.setImageResource(Drawables.icDecrease)
            binding.increase.setImageResource(Drawables.icIncrease)
            binding.increase.isEnabled = true
            binding.decrease.isEnabled = true
            binding.increase.setColorFilter(context.color(Colors.textPrimary))
            binding.decrease.setColorFilter(context.color(Colors.textPrimary))
        } else if (priceDouble - step < minRatio) {
            binding.decrease.setImageResource(Drawables.icDecreaseDisabled)
            binding.increase.setImageResource(Drawables.icIncrease)
            binding.increase.isEnabled = true
            binding.decrease.isEnabled = false
            binding.increase.setColorFilter(context.color(Colors.textPrimary))
            binding.decrease.setColorFilter(context.color(Colors.textDisabled))
        } else if (priceDouble + step > maxRatio) {
            binding.decrease.setImageResource(Drawables.icDecrease)
            binding.increase.setImageResource(Drawables.icIncreaseDisabled)
            binding.increase.isEnabled = false
            binding.decrease.isEnabled = true
            binding.increase.setColorFilter(context.color(Colors.textDisabled))
            binding.decrease.setColorFilter(context.color(Colors.textPrimary))
        } else {
            binding.decrease.setImageResource(Drawables.icDecrease)
            binding.increase.setImageResource(Drawables.icIncrease)
            binding.decrease.isEnabled = true
            binding.increase.isEnabled = true
            binding.increase.setColorFilter(context.color(Colors.textPrimary))
            binding.decrease.setColorFilter(context.color(Colors.textPrimary))
        }
    }

    /**
     * Called after every change to the field's text or the switch, so the buttons and hint match
     * the current input.
     */
    fun refreshUi() {
        updateStepButtons()
        updatePriceHint()
    }

    override fun dismiss() {
        super.dismiss()
        // The root view is also hidden after the dialog closes.
        binding.root.invisible()
    }
}
