/*
 * Drives a bottom sheet where the user picks a percentage price change between -99.5 and 99.5 and
 * an optional minimum and maximum price, then hands them to a PriceAdjustListener. The percentage
 * lives in percentEdit, which is swapped with the read-only percentEditForDisplay label on touch,
 * focus loss and keyboard hiding. Typing is checked by delayedUpdate one second after the last
 * change, while the plus and minus buttons move the value in steps. Every change ends in
 * refreshDisplay, which redraws the arrows, the coloured label and the hint from the current
 * values. Price ranges are kept in UserConfig as JSON strings, offered as selectable shortcuts and
 * updated on confirm; show(activity, contract) stores the listener, wires the fields and shortcuts
 * and resets everything to empty.
 */
package com.netease.buff.listing.creation.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.buff.core.BuffActivity
import com.netease.buff.listing.creation.model.BulkPriceAdjustShortcutItem
import com.netease.buff.userCenter.model.CurrencyInfo
import app.userinfo.config.UserConfig
import app.like.CurrencyFormatter
import com.netease.buff.databinding.DialogBulkPriceAdjustBinding
import decoration.GridSpacingDecoration
import display.getScreenHeight
import extensions.appendSpan
import extensions.appendSpans
import extensions.dimen
import util.getColorInt
import extensions.gone
import extensions.hideKeyboard
import extensions.setDrawables
import extensions.setOnClickViewThrottle
import extensions.shake
import extensions.show
import extensions.showKeyboard
import extensions.toPx
import extensions.toStorageLong
import utils.toast
import app.listing.sell.PercentFormatter
import app.inputfilter.RangeInputFilter
import com.netease.buff.R
import span.DrawableSpan
import ui.dialog.FormEncoder
import ui.dialog.KeyboardHeightHelper
import kotlin.math.abs

/**
 * The lint suppression covers the touch listener on percentEditForDisplay, which never calls
 * performClick.
 */
@SuppressLint("ClickableViewAccessibility")
class BulkPriceAdjustDialog(context: Context) : BottomSheetDialog(context, R.style.BulkPriceAdjustDialogTheme) {

    /**
     * Receives the result on confirm: the ratio is the entered percentage and has passed
     * isInputValid, limitMin falls back to 0.01 when its field is empty, and limitMax stays null
     * when its field is empty.
     */
    interface PriceAdjustListener {
        fun onAdjust(adjustPriceRatio: Double?, limitMin: Double?, limitMax: Double?)
    }

    /**
     * Inflated on first access, which is the setContentView call in init, so every later view
     * access works on this one view tree.
     */
    private val binding by lazy {
        DialogBulkPriceAdjustBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * Both ends are allowed values. parsePercentage clamps to them, isInputValid rejects values
     * outside them, and updateArrows disables a button near them.
     */
    private val maxRatio = 99.5
    private val minRatio = -99.5

    /**
     * Amount each plus or minus tap moves the percentage, and the margin updateArrows checks: at
     * -99.5 one more step gives -100, so decrease is disabled, while at -99.0 it stays enabled.
     */
    private var step = 0.5

    // 输入为空时加减按钮的起始值
    private var initialPercentage = 0.0

    /**
     * Main-looper handler, so the debounced delayedUpdate runs on the UI thread where the views
     * may be touched.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Mirrors whether settingGroup is hidden; only updateSettingState writes it, and the setting
     * button flips it.
     */
    private var settingCollapsed = true
    /**
     * Set by show; onConfirm calls it through a safe call, so nothing is notified if show was
     * never called.
     */
    private var contract: PriceAdjustListener? = null

    /**
     * Width and height, from toPx of 8 and 10, given as bounds to the price arrow drawables.
     */
    private val smallSpacing by lazy {
        context.resources.toPx(8)
    }
    private val largeSpacing by lazy {
        context.resources.toPx(10)
    }

    /**
     * A peek height equal to the screen height plus the expanded state open the sheet at full
     * height. With cancel disabled, back presses and outside taps do not close it; only the close
     * button, a confirm or a direct dismiss call do.
     */
    init {
        setContentView(binding.root)
        setCancelable(false)
        behavior.peekHeight = context.getScreenHeight()
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        binding.close.setOnClickViewThrottle {
            dismiss()
        }

        // onConfirm is a property declared further down; the lambda reads it only on click, after
        // construction has initialised it.
        binding.action.setOnClickViewThrottle {
            onConfirm()
        }

        window?.setGravity(Gravity.BOTTOM)
    }

    /**
     * Hides the soft keyboard from the sheet's root view before the normal dismiss, on every path
     * that closes the sheet through dismiss().
     */
    override fun dismiss() {
        binding.root.hideKeyboard()
        super.dismiss()
    }

    /**
     * Order matters: the listener and keyboard observer come first, bindViews and setupShortcuts
     * attach the field listeners and adapter, and resetInputs runs last so the first
     * refreshDisplay sees empty fields.
     */
    fun show(activity: BuffActivity, contract: PriceAdjustListener) {
        this.contract = contract
        observeKeyboard(activity)

        // 设置页面数据
        bindViews()
        setupShortcuts()
        resetInputs()
    }

    /**
     * When the keyboard hides, the percentage field is swapped back for its label and all three
     * fields lose focus. A field that held focus fires its focus listener, so prices get clamped
     * and the label is redrawn.
     */
    fun observeKeyboard(activity: BuffActivity) {
        KeyboardHeightHelper.observe(activity, false, object : KeyboardHeightHelper.KeyboardListener {
            override fun onKeyboardChanged(isActive: Boolean, keyboardHeight: Int) {
                if (!isActive) {
                    binding.percentEdit.gone()
                    binding.percentEditForDisplay.show()
                    binding.percentEdit.clearFocus()
                    binding.minPriceEdit.clearFocus()
                    binding.maxPriceEdit.clearFocus()
                }
            }
        })
    }

    fun bindViews() {
        with(binding) {
            // Starts with the neutral hint, the same text updatePriceHint shows for an empty or
            // zero percentage, with the currency unit filled into both slots.
            adjustDescription.text = context.getString(R.string.bulk_price_adjust_hint, context.getString(CurrencyInfo.currencyUnitRes()), context.getString(CurrencyInfo.currencyUnitRes()))
            adjustDescription.setTextColor(context.getColorInt(R.color.text_hint))

            // 设置涨跌幅
            percentEdit.showSoftInputOnFocus = true
            percentEditForDisplay.setOnTouchListener { v, event -> onPercentTouch(v, event) }

            // 只允许输入两位整数和一位小数，可带负号
            percentEdit.filters = arrayOf<InputFilter>(RangeInputFilter(Regex("^[-\uff0d]?[0-9]{0,2}(\\.[0-9]?)?$")), *percentEdit.filters)

            percentEdit.setOnFocusChangeListener { v, hasFocus -> onPercentFocusChange(v, hasFocus) }
            // 监听变化
            percentEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                // Each edit restarts a one-second timer, so delayedUpdate runs once after typing
                // pauses. Removing the same Runnable instance first is what cancels the earlier
                // schedule. setText calls from the buttons and from fallbacks also land here.
                override fun afterTextChanged(s: Editable) {
                    handler.removeCallbacks(delayedUpdate)
                    handler.postDelayed(delayedUpdate, 1000)
                }
            })
            // Toggles the optional settings group; the button is visible only while the percentage
            // is non-zero.
            settingButton.setOnClickViewThrottle { updateSettingState(!settingCollapsed) }

            // 点击－号
            decrease.setOnClickViewThrottle {
                // Reads the field before hiding the keyboard. An empty or unparsable field starts
                // from initialPercentage, so the first minus tap gives -0.5 and the first plus tap
                // gives 0.5.
                val currentNum = readPercentage()
                decrease.hideKeyboard()
                if (currentNum == null) {
                    setPercentageText(initialPercentage - this@BulkPriceAdjustDialog.step)
                } else {
                    setPercentageText(currentNum - this@BulkPriceAdjustDialog.step)
                }
            }
            // 点击＋号
            increase.setOnClickViewThrottle {
                // Mirrors the minus button: from 2.0 a tap gives 2.5. No clamping happens here,
                // because updateArrows disables this button once one more step would pass 99.5.
                val currentNum = readPercentage()
                increase.hideKeyboard()
                if (currentNum == null) {
                    setPercentageText(initialPercentage + this@BulkPriceAdjustDialog.step)
                } else {
                    setPercentageText(currentNum + this@BulkPriceAdjustDialog.step)
                }
            }
        }
    }

    /**
     * Clamps the price fields, then stops on invalid input, where the only feedback is the shake
     * in isInputValid. On success an empty minimum becomes 0.01. The range goes into the shortcut
     * history unless it is that default, 0.01 with no maximum. Then the listener gets the values
     * and the sheet closes.
     */
    private val onConfirm: () -> Unit = {
        clampInputs()
        if (isInputValid()) {
            val percentage = readPercentage()
            val minPrice = readMinPrice() ?: 0.01
            val maxPrice = readMaxPrice()
            // History is the decoded stored JSON list, or the defaults when nothing is stored.
            // Entries match by their toStorageLong values.
            val history = UserConfig.bulkPriceAdjustShortcuts?.map {
                FormEncoder.converter.fromJson(it, BulkPriceAdjustShortcutItem::class.java, false, false)!!
            }?.toMutableList() ?: BulkPriceAdjustShortcutItem.defaults()
            if (minPrice != 0.01 || maxPrice != null) {
                val index = history.indexOfFirst {
                    it.minPrice == minPrice.toStorageLong() && it.maxPrice == maxPrice?.toStorageLong()
                }
                // 插入历史记录，并且去重
                if (index == -1) {
                    // A new range goes to the front and the entry pushed to index 3 is dropped, so
                    // [A, B, C] becomes [N, A, B]. A stored range moves to the front instead, so
                    // picking C in [A, B, C] gives [C, A, B].
                    history.add(0,
                        BulkPriceAdjustShortcutItem(minPrice.toStorageLong(), maxPrice?.toStorageLong()))
                    history.removeAt(3)
                } else {
                    history.add(0, history.removeAt(index))
                }
                // Saved back as JSON strings, the form setupShortcuts decodes on the next show.
                UserConfig.bulkPriceAdjustShortcuts = history.map { FormEncoder.toJson(it) }
            }
            contract?.onAdjust(percentage, minPrice, maxPrice)
            dismiss()
        }
    }

    /**
     * Zero is rejected along with empty and out-of-range values, so confirm never sends a zero
     * change. A minimum above the maximum shakes both price fields. Either price may be empty.
     */
    private fun isInputValid(): Boolean {
        val percentage = readPercentage()
        if (percentage == null || minRatio > percentage || percentage > maxRatio || percentage == 0.0) {
            binding.percentEdit.shake(50)
            return false
        }
        val minPrice = readMinPrice()
        val maxPrice = readMaxPrice()
        if (minPrice != null && maxPrice != null && minPrice > maxPrice) {
            binding.minPriceEdit.shake(50)
            binding.maxPriceEdit.shake(50)
            return false
        }
        return true
    }

    // 返回输入是否有效，以及无效时应回填的值
    private fun parsePercentage(text: String): Pair<Boolean, Double?> {
        if (text.isEmpty()) {
            return true to null
        }
        val value = text.toDoubleOrNull()
        if (value == null) {
            context.toast(context.getString(R.string.bulk_price_adjust_percentage_invalid))
            return false to null
        }
        return if (value < minRatio) {
            context.toast(context.getString(R.string.bulk_price_adjust_value_too_low, PercentFormatter.format(minRatio)))
            false to minRatio
        } else if (value > maxRatio) {
            context.toast(context.getString(R.string.bulk_price_adjust_value_too_high, PercentFormatter.format(maxRatio)))
            false to maxRatio
        } else {
            true to value
        }
    }

    // 输入停止一段时间后校验涨跌幅
    private val delayedUpdate = Runnable {
        // Skips the work if the sheet closed while the timer was pending. After any fallback is
        // written, a non-zero percentage reveals the settings button. Empty or zero hides the
        // button and collapses the settings group.
        if (!isShowing) {
            return@Runnable
        }
        val (valid, fallback) = parsePercentage(binding.percentEdit.text.toString())
        if (!valid) {
            // Writing the fallback triggers the text watcher again, so this check runs once more
            // on the corrected value.
            setPercentageText(fallback)
        }
        val percentage = readPercentage()
        if (percentage != 0.0 && percentage != null) {
            binding.settingButton.show()
        } else {
            binding.settingButton.gone()
            updateSettingState(true)
        }
        refreshDisplay(percentage, readMinPrice(), readMaxPrice())
    }

    /**
     * Formats through PercentFormatter.formatForInput and treats a null result as empty. Every
     * write refreshes the display at once, ahead of the debounced check.
     */
    private fun setPercentageText(value: Double?) {
        val valueStr = if (value == null) {
            ""
        } else {
            PercentFormatter.formatForInput(value) ?: ""
        }
        binding.percentEdit.setText(valueStr)
        refreshDisplay(readPercentage(), readMinPrice(), readMaxPrice())
    }

    /**
     * Changes only the group's visibility and the button's right-side icon; field values survive
     * collapsing.
     */
    private fun updateSettingState(collapsed: Boolean) {
        settingCollapsed = collapsed
        if (settingCollapsed) {
            binding.settingGroup.gone()
            binding.settingButton.setDrawables(right = AppCompatResources.getDrawable(context, R.drawable.ic_setting_expand))
            return
        }
        binding.settingGroup.show()
        binding.settingButton.setDrawables(right = AppCompatResources.getDrawable(context, R.drawable.ic_setting_collapse))
    }

    /**
     * Clears the prices before the percentage, so the final refreshDisplay from
     * setPercentageText(null) sees all three fields empty and shows the neutral hint.
     */
    private fun resetInputs() {
        binding.minPriceEdit.setText("")
        binding.maxPriceEdit.setText("")

        binding.settingButton.gone()
        updateSettingState(true)

        setPercentageText(null)
    }

    /**
     * Focus-loss listeners on both price fields run clampInputs. Because of the adapter null
     * check, the grid and its spacing decoration are set up only once, while items are reloaded
     * from UserConfig and the selection is cleared on every call.
     */
    fun setupShortcuts() {
        binding.minPriceEdit.setOnFocusChangeListener { v, hasFocus -> onMinPriceFocusChange(v, hasFocus) }
        binding.maxPriceEdit.setOnFocusChangeListener { v, hasFocus -> onMaxPriceFocusChange(v, hasFocus) }

        binding.minPriceEdit.hint = CurrencyFormatter.format(0.01)

        // 加载新的adapter和数据
        val recyclerView = binding.shortcutList

        if (recyclerView.adapter == null) {
            recyclerView.adapter = shortcutAdapter
            val spanCount = 3
            // Each item takes one of the three columns.
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context, spanCount, GridLayoutManager.VERTICAL, false).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return 1
                    }
                }
            }
            val padding = recyclerView.dimen(R.dimen.shortcut_grid_spacing)
            recyclerView.addItemDecoration(GridSpacingDecoration(spanCount, padding, padding))
        }

        shortcutAdapter.setItems(UserConfig.bulkPriceAdjustShortcuts?.map {
            FormEncoder.converter.fromJson(it, BulkPriceAdjustShortcutItem::class.java, false, false)!!
        }?.toMutableList() ?: BulkPriceAdjustShortcutItem.defaults())
        // 清楚选择状态
        shortcutAdapter.clearSelection()
    }

    /**
     * Picking a shortcut fills both price fields from it, and unpicking clears them. Clearing
     * focus afterwards fires the price focus listeners, and then the selection is re-matched
     * against the parsed field values.
     */
    val shortcutAdapter by lazy {
        BulkPriceAdjustShortcutAdapter(object : BulkPriceAdjustShortcutAdapter.SelectionListener {
            override fun onSelect(isSelected: Boolean, data: BulkPriceAdjustShortcutItem) {
                if (isSelected) {
                    binding.minPriceEdit.setText(data.minPriceText())
                    binding.maxPriceEdit.setText(data.maxPriceText())
                } else {
                    binding.minPriceEdit.setText("")
                    binding.maxPriceEdit.setText("")
                }
                binding.minPriceEdit.clearFocus()
                binding.maxPriceEdit.clearFocus()
                (binding.shortcutList.adapter as BulkPriceAdjustShortcutAdapter).selectByRange(readMinPrice(), readMaxPrice())
                // 刷新显示
                refreshDisplay(readPercentage(), readMinPrice(), readMaxPrice())
            }
        })
    }

    /**
     * Clamps when focus leaves the field; the isShowing check skips this while the sheet is not
     * displayed.
     */
    private fun onMinPriceFocusChange(v: View, hasFocus: Boolean) {
        if (isShowing && !hasFocus) {
            clampInputs()
        }
    }

    /**
     * Leaving the percentage field swaps back to the label and redraws it from the current text
     * without waiting for the debounced check.
     */
    private fun onPercentFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            binding.percentEdit.gone()
            binding.percentEditForDisplay.show()
            updatePercentLabel(readPercentage())
        }
    }

    /**
     * Same rule as the minimum field.
     */
    private fun onMaxPriceFocusChange(v: View, hasFocus: Boolean) {
        if (isShowing && !hasFocus) {
            clampInputs()
        }
    }

    /**
     * On finger release the label is replaced by the edit field, the cursor goes to the end of the
     * text, and the keyboard is requested. Returning false leaves the event unconsumed.
     */
    private fun onPercentTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            binding.percentEdit.show()
            binding.percentEditForDisplay.gone()
            binding.percentEdit.setSelection(binding.percentEdit.text?.toString()?.length ?: 0)
            binding.percentEdit.requestFocus()
            binding.percentEdit.showKeyboard()
        }
        return false
    }

    /**
     * Single redraw point used after every change. Its parts use only the values passed in, so
     * callers must read the fields after their own edits.
     */
    private fun refreshDisplay(percentage: Double?, minPrice: Double?, maxPrice: Double?) {
        updateArrows(percentage)
        updatePercentLabel(percentage)
        updatePriceHint(percentage, minPrice, maxPrice)
    }

    /**
     * Only positive values get a '+' prefix, in the increase colour. Negative values use the
     * decrease colour, and zero and empty use the primary colour with the formatter's text as is.
     */
    fun updatePercentLabel(percentage: Double?) {
        when {
            percentage == null -> {
                binding.percentEditForDisplay.text = ""
                binding.percentEditForDisplay.setTextColor(context.getColorInt(R.color.text_primary))
            }

            percentage < 0 -> {
                binding.percentEditForDisplay.text = PercentFormatter.format(percentage)
                binding.percentEditForDisplay.setTextColor(context.getColorInt(R.color.price_decrease))
            }

            percentage > 0 -> {
                binding.percentEditForDisplay.text = "+" + PercentFormatter.format(percentage)
                binding.percentEditForDisplay.setTextColor(context.getColorInt(R.color.price_increase))
            }

            else -> {
                binding.percentEditForDisplay.text = PercentFormatter.format(percentage)
                binding.percentEditForDisplay.setTextColor(context.getColorInt(R.color.text_primary))
            }
        }
    }

    /**
     * Branches are checked in order. Empty enables both buttons, so the first tap starts from
     * initialPercentage. Otherwise a button is disabled and greyed when one more step would leave
     * [-99.5, 99.5]; for example 99.5 + 0.5 = 100 disables plus.
     */
    fun updateArrows(percentage: Double?) {
        when {
            percentage == null -> {
                binding.decrease.setImageResource(R.drawable.ic_decrease)
                binding.increase.setImageResource(R.drawable.ic_increase)
                binding.decrease.isEnabled = true
                binding.increase.isEnabled = true
                binding.increase.setColorFilter(context.getColorInt(R.color.text_primary))
                binding.decrease.setColorFilter(context.getColorInt(R.color.text_primary))
            }

            percentage - step < minRatio -> {
                binding.decrease.setImageResource(R.drawable.ic_decrease_disabled)
                binding.increase.setImageResource(R.drawable.ic_increase)
                binding.increase.isEnabled = true
                binding.decrease.isEnabled = false
                binding.increase.setColorFilter(context.getColorInt(R.color.text_primary))
                binding.decrease.setColorFilter(context.getColorInt(R.color.text_disabled))
            }

            percentage + step > maxRatio -> {
                binding.decrease.setImageResource(R.drawable.ic_decrease)
                binding.increase.setImageResource(R.drawable.ic_increase_disabled)
                binding.increase.isEnabled = false
                binding.decrease.isEnabled = true
                binding.increase.setColorFilter(context.getColorInt(R.color.text_disabled))
                binding.decrease.setColorFilter(context.getColorInt(R.color.text_primary))
            }

            else -> {
                binding.decrease.setImageResource(R.drawable.ic_decrease)
                binding.increase.setImageResource(R.drawable.ic_increase)
                binding.decrease.isEnabled = true
                binding.increase.isEnabled = true
                binding.increase.setColorFilter(context.getColorInt(R.color.text_primary))
                binding.decrease.setColorFilter(context.getColorInt(R.color.text_primary))
            }
        }
    }

    /**
     * Bounds are set once here, before the drawable goes into a DrawableSpan.
     */
    val priceDownDrawable by lazy {
        AppCompatResources.getDrawable(context, R.drawable.ic_price_down)!!.apply {
            setBounds(0, 0, smallSpacing, largeSpacing)
        }
    }

    val priceUpDrawable by lazy {
        AppCompatResources.getDrawable(context, R.drawable.ic_price_up)!!.apply {
            setBounds(0, 0, smallSpacing, largeSpacing)
        }
    }

    /**
     * Empty and zero show the neutral hint. Otherwise a headline at 1.167 times the size in
     * primary colour is followed by a '-' character carrying a DrawableSpan with the down or up
     * arrow, then a new line with the price limits.
     */
    fun updatePriceHint(percentage: Double?, minPrice: Double?, maxPrice: Double?) {
        when {
            percentage == null -> {
                binding.adjustDescription.text = context.getString(R.string.bulk_price_adjust_hint, context.getString(CurrencyInfo.currencyUnitRes()), context.getString(CurrencyInfo.currencyUnitRes()))
                binding.adjustDescription.setTextColor(context.getColorInt(R.color.text_hint))
            }

            percentage < 0 -> {
                binding.adjustDescription.text = SpannableStringBuilder().apply {
                    appendSpans(context.getString(R.string.bulk_price_adjust_decrease_by, PercentFormatter.format(abs(percentage))),
                            arrayOf<CharacterStyle>(RelativeSizeSpan(1.167f),
                                    ForegroundColorSpan(context.getColorInt(R.color.text_primary))))
                    appendSpan(" ")

                    appendSpan("-", DrawableSpan(priceDownDrawable))
                    appendSpan("\n")

                    appendLimits(minPrice, maxPrice, R.string.bulk_price_adjust_decrease_limit, R.string.bulk_price_adjust_limit_min, R.string.bulk_price_adjust_limit_max)
                }
            }

            percentage > 0 -> {
                binding.adjustDescription.text = SpannableStringBuilder().apply {
                    appendSpans(context.getString(R.string.bulk_price_adjust_increase_by, PercentFormatter.format(abs(percentage))),
                            arrayOf<CharacterStyle>(RelativeSizeSpan(1.167f),
                                    ForegroundColorSpan(context.getColorInt(R.color.text_primary))))
                    appendSpan(" ")
                    // 提价
                    appendSpan("-", DrawableSpan(priceUpDrawable))
                    appendSpan("\n")

                    appendLimits(minPrice, maxPrice, R.string.bulk_price_adjust_increase_limit, R.string.bulk_price_adjust_limit_min, R.string.bulk_price_adjust_limit_max)
                }
            }

            else -> {
                binding.adjustDescription.text = context.getString(R.string.bulk_price_adjust_hint, context.getString(CurrencyInfo.currencyUnitRes()), context.getString(CurrencyInfo.currencyUnitRes()))
                binding.adjustDescription.setTextColor(context.getColorInt(R.color.text_hint))
            }
        }
    }

    /**
     * An empty minimum is shown as 0.01, matching the default onConfirm sends. The maximum part
     * appears only when a maximum exists; for example, no minimum and a maximum of 50 give the
     * 0.01 text, a comma, then the 50 text.
     */
    private fun SpannableStringBuilder.appendLimits(minPrice: Double?, maxPrice: Double?, labelRes: Int, rangeRes: Int, maxRes: Int) {
        appendSpan(context.getString(labelRes))
        appendSpan(" ")
        if (minPrice == null && maxPrice != null) {
            appendSpan(context.getString(rangeRes, CurrencyFormatter.format(0.01)))
            appendSpan(",")
            appendSpan(context.getString(maxRes, CurrencyFormatter.format(maxPrice)))
        } else if (minPrice != null && maxPrice == null) {
            appendSpan(context.getString(rangeRes, CurrencyFormatter.format(minPrice)))
        } else if (minPrice != null && maxPrice != null) {
            appendSpan(context.getString(rangeRes, CurrencyFormatter.format(minPrice)))
            appendSpan(",")
            appendSpan(context.getString(maxRes, CurrencyFormatter.format(maxPrice)))
        } else {
            appendSpan(context.getString(rangeRes, CurrencyFormatter.format(0.01)))
        }
    }

    /**
     * Returns early when the sheet is not showing. A minimum below 0.01 is reset to 0.01 with the
     * cursor at its end, index 4. A maximum below the minimum is cleared after a toast. That
     * comparison uses the minimum as read before the reset, and the shortcut selection is
     * re-matched after each check.
     */
    private fun clampInputs() {
        if (!this@BulkPriceAdjustDialog.isShowing) {
            return
        }
        with(binding) {
            val minStr = minPriceEdit.text.toString()
            val maxStr = maxPriceEdit.text.toString()
            val minValue = minStr.toDoubleOrNull()
            val maxValue = maxStr.toDoubleOrNull()
            if (minValue != null && minValue < 0.01) {
                context.toast(context.getString(R.string.bulk_price_adjust_value_too_low, "0.01"))
                minPriceEdit.setText("0.01")
                minPriceEdit.setSelection(4)
                (shortcutList.adapter as BulkPriceAdjustShortcutAdapter).selectByRange(0.01, maxValue)
            } else {
                (shortcutList.adapter as BulkPriceAdjustShortcutAdapter).selectByRange(minValue, maxValue)
            }
            if (maxValue != null && minValue != null && maxValue < minValue) {
                context.toast(context.getString(R.string.bulk_price_adjust_value_too_low, minValue.toString()))
                maxPriceEdit.setText("")
                (shortcutList.adapter as BulkPriceAdjustShortcutAdapter).selectByRange(minValue, null)
            } else {
                (shortcutList.adapter as BulkPriceAdjustShortcutAdapter).selectByRange(minValue, maxValue)
            }
        }
        // Redraws from the fields as they stand after clamping.
        refreshDisplay(readPercentage(), readMinPrice(), readMaxPrice())
    }

    /**
     * Empty or unparsable text reads as null, which callers treat as no value.
     */
    fun readPercentage(): Double? {
        return binding.percentEdit.text.toString().toDoubleOrNull()
    }

    fun readMinPrice(): Double? {
        return binding.minPriceEdit.text.toString().toDoubleOrNull()
    }

    fun readMaxPrice(): Double? {
        return binding.maxPriceEdit.text.toString().toDoubleOrNull()
    }
}
