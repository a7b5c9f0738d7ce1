/*
 * Edits a min/max integer range filter through two text inputs and writes the result into the page
 * info's choice map. bind must run before any use: it fills the lateinit keys, limits and page
 * info, finds the min and max Choice templates in the category groups, restores the saved text and
 * only then adds the watcher. Each edit passes through the watcher, which applies valid values at
 * once and otherwise schedules a debounced check that shows a range error. Losing focus or hiding
 * the keyboard clamps the text, and those edits re-enter the watcher.
 */
package com.netease.buff.market.filters.ui.assetCount

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.search.filter.AssetCountRangeFilterPageInfo
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterCategory
import com.netease.buff.databinding.AssetCountRangeBinding
import app.inputfilter.RangeInputFilter
import ui.dialog.KeyboardHeightHelper
import app.search.filter.FilterChoiceListener
import res.Strings
import util.getString
import extensions.hide
import util.layoutInflater
import extensions.onClick
import extensions.show

class AssetCountRangeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {


    companion object {
        /**
         * Pattern given to both inputs: "0" or a number of one to three digits with no leading
         * zero, so 0 to 999.
         */
        private val integerFilter = RangeInputFilter(Regex("^(0|[1-9]\\d{0,2})$"))
    }

    private var contract: FilterChoiceListener? = null
    private var inputCorrector: KeyboardHeightHelper? = null
    private var minChoice: Choice? = null
    private var maxChoice: Choice? = null
    private lateinit var filterPageInfo: AssetCountRangeFilterPageInfo
    private lateinit var minChoiceKey: String
    private lateinit var maxChoiceKey: String
    private lateinit var minLimit: IntRange
    private lateinit var maxLimit: IntRange

    private val binding = AssetCountRangeBinding.inflate(layoutInflater(), this)

    private fun setInputCorrectListeners(activity: BuffActivity) {
        // The listener acts only when the keyboard closes while this view is on screen, clamping
        // whatever was typed.
        inputCorrector = KeyboardHeightHelper.attach(
            activity,
            false,
            object : KeyboardHeightHelper.KeyboardListener {
                override fun onKeyboardChanged(isActive: Boolean, keyboardHeight: Int) {
                    if (this@AssetCountRangeView.isShown && !isActive) {
                        clampInputs()
                    }
                }
            })

        binding.minInput.setOnFocusChangeListener { v, hasFocus ->
            if (this@AssetCountRangeView.isShown && !hasFocus) {
                clampInputs()
            }
        }

        binding.maxInput.setOnFocusChangeListener { v, hasFocus ->
            if (this@AssetCountRangeView.isShown && !hasFocus) {
                clampInputs()
            }
        }
    }

    fun bind(
        activity: BuffActivity,
        config: FilterCategory,
        contract: FilterChoiceListener,
        filterPageInfo: AssetCountRangeFilterPageInfo
    ) {
        this.filterPageInfo = filterPageInfo
        this.contract = contract
        minChoiceKey = filterPageInfo.minChoiceKey
        maxChoiceKey = filterPageInfo.maxChoiceKey
        // Both inputs share the same inclusive range, lowerLimit..upperLimit.
        minLimit = IntRange(filterPageInfo.lowerLimit, filterPageInfo.upperLimit)
        maxLimit = IntRange(filterPageInfo.lowerLimit, filterPageInfo.upperLimit)
        setInputCorrectListeners(activity)
        binding.searchChoicesTitle.apply {
            if (config.title.isBlank()) {
                hide()
            } else {
                show()
                text = config.title
            }
        }

        // Each matching group contributes its first choice as a template, so a matched group must
        // hold at least one choice; unmatched groups are ignored.
        for (choiceGroup in config.groups) {
            if (choiceGroup.key == minChoiceKey) {
                minChoice = choiceGroup.choices[0]
            } else if (choiceGroup.key == maxChoiceKey) {
                maxChoice = choiceGroup.choices[0]
            }
        }

        // Hints show the choice names, or nothing if a key was not found in the groups.
        binding.minInputLayout.hint = minChoice?.name
        binding.maxInputLayout.hint = maxChoice?.name


        // Saved text is restored before the watcher is added, so restoring does not trigger
        // applyFilter.
        binding.minInput.setText(filterPageInfo.minText)
        binding.maxInput.setText(filterPageInfo.maxText)

        binding.minInput.addTextChangedListener(watcher)
        binding.maxInput.addTextChangedListener(watcher)
    }


    init {

        setClipChildren(true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        binding.minInput.filters = arrayOf(integerFilter)
        binding.maxInput.filters = arrayOf(integerFilter)


        binding.clear.onClick {
            // Focus returns to the min field only if it had text before clearing.
            val needAutoFocus = !binding.minInput.text.toString().isBlank()
            binding.minInput.setText("")
            // After bind, each setText here runs the watcher, which applies null bounds and
            // empties both choice sets.
            binding.maxInput.setText("")
            if (needAutoFocus) {
                binding.minInput.requestFocus()
            }
        }
    }



    private val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Cancelling the pending check means only the last edit within the delay is checked.
            removeCallbacks(debounceRunnable)
            binding.minInputLayout.error = null
            binding.maxInputLayout.error = null

            // Blank or non-numeric text becomes null, meaning no bound on that side.
            val min = binding.minInput.text.toString().toIntOrNull()
            val max = binding.maxInput.text.toString().toIntOrNull()

            // With limits 0..100, min 150 or min 5 with max 3 is not applied; the delayed check
            // decides what to show.
            if (min != null && min !in minLimit) {
                postDelayed(debounceRunnable, debounceDelay)
                return
            }
            if (max != null && max !in maxLimit) {
                postDelayed(debounceRunnable, debounceDelay)
                return
            }
            if (min != null && max != null && min > max) {
                postDelayed(debounceRunnable, debounceDelay)
                return
            }

            applyFilter(min, max)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    private fun applyFilter(min: Int?, max: Int?) {
        // A bound becomes a copy of its template with the number as the value; an empty input or a
        // missing template gives null.
        val minChoice =
            if (min != null) this.minChoice?.copy(value = min.toString()) else null
        val maxChoice =
            if (max != null) this.maxChoice?.copy(value = max.toString()) else null

        // putAll replaces both keys, storing an empty set for a missing bound so any earlier
        // choice is removed.
        filterPageInfo.choicesByFilterKey.apply {
            putAll(
                mapOf(
                    minChoiceKey to (minChoice?.let { mutableSetOf(it) } ?: mutableSetOf()),
                    maxChoiceKey to (maxChoice?.let { mutableSetOf(it) } ?: mutableSetOf())
                )
            )
        }

        contract?.onChoicesSelected(filterPageInfo, false)
    }


    /**
     * Delay in milliseconds before an out-of-range value gets its error message.
     */
    private val debounceDelay = 1000L

    // Checks the focused field once typing pauses and shows the allowed range if it is out of bounds
    private val debounceRunnable = Runnable {
        val min = binding.minInput.text.toString().toIntOrNull()
        val max = binding.maxInput.text.toString().toIntOrNull()

        // The min field's upper bound is tightened by max: with limits 0..100 and max 40, theMax
        // is 40, so min 60 shows an error for 0 to 40.
        if (binding.minInput.isFocused && min != null) {
            val theMax = max?.let { it.coerceAtMost(minLimit.last) } ?: minLimit.last
            if (min < minLimit.first || min > theMax) {
                binding.minInputLayout.error =
                    getString(Strings.rangeError, minLimit.first, theMax)
                return@Runnable
            }
        }

        // Mirror of the min check: the max field's lower bound is raised to min when min is set.
        if (binding.maxInput.isFocused && max != null) {
            val theMin = min?.let { it.coerceAtLeast(maxLimit.first) } ?: maxLimit.first
            if (max < theMin || max > maxLimit.last) {
                binding.maxInputLayout.error =
                    getString(Strings.rangeError, theMin, maxLimit.last)
                return@Runnable
            }
        }
        // Reached when neither focused field fails its check; the current values are applied as
        // they stand.
        applyFilter(min, max)
    }


    private fun clampInputs() {
        val min = binding.minInput.text.toString().toIntOrNull()
        val max = binding.maxInput.text.toString().toIntOrNull()

        // Values are swapped into order before clamping: with limits 0..100, min 120 and max 30
        // become 30 and 100.
        if (min != null && max != null) {
            val sortMin = minOf(min, max)
            val sortMax = maxOf(min, max)
            val clampMin = sortMin.coerceAtLeast(minLimit.first).coerceAtMost(minLimit.last)
            val clampMax = sortMax.coerceAtLeast(maxLimit.first).coerceAtMost(maxLimit.last)

            // These setText calls run the watcher, which then applies the clamped values.
            binding.minInput.setText(clampMin.toString())
            binding.maxInput.setText(clampMax.toString())

        } else if (min != null) {
            // A single value is clamped into its own range, leaving the empty field untouched.
            val clampMin = min.coerceAtLeast(minLimit.first).coerceAtMost(minLimit.last)
            binding.minInput.setText(clampMin.toString())
        } else if (max != null) {
            val clampMax = max.coerceAtLeast(maxLimit.first).coerceAtMost(maxLimit.last)
            binding.maxInput.setText(clampMax.toString())
        }
    }
}
