/*
 * Lets the user enter an amount for a split payment, pick a pay method from a row, tap a
 * quick-amount chip and submit. bindPreCheckData stores the limits and pay methods, builds the
 * chips and wires up the text watcher, the pay method row and the submit button. After each edit,
 * and again on submit, validateAmount checks the typed amount against the selected method's
 * balance, that method's range, the global range and succeedAmount. setSucceedAmount and
 * refreshPayMethods update that state later; neither re-runs validation on its own.
 */
package com.netease.buff.userCenter.pay.view

import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.color
import androidx.core.text.scale
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.network.response.SplitPayPreCheckResponse
import com.netease.ps.sly.candy.view.ProgressButton
import app.like.formatDefaultCurrency
import app.like.formatDefaultCurrencyString
import com.netease.buff.databinding.QuickAmountItemBinding
import com.netease.buff.databinding.SplitPaymentInputBinding
import extensions.appendSpan
import extensions.appendSpans
import extensions.disable
import util.DimensionUtils.formatNumber
import extensions.formatString
import extensions.getColorCompat
import util.getString
import extensions.hide
import extensions.loadImage
import extensions.parseDoubleOrDefault
import extensions.runDelayed
import extensions.setDebouncedClick
import extensions.shake as shakeView
import extensions.show
import util.showToast
import com.netease.buff.R
import ui.dialog.HighlightTextFormatter
import ui.dialog.PriceInputFilter

class SplitPaymentInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * The init block reads binding, so the layout is inflated and attached during construction,
     * not on first later use.
     */
    private val bindingHolder = lazy { SplitPaymentInputBinding.inflate(LayoutInflater.from(context), this, true) }
    private val binding by bindingHolder
    val payButton get() = binding.submit

    /**
     * Global limits copied from the pre-check data; both stay 0.0 until bindPreCheckData runs.
     */
    private var minAmount = 0.0
    private var maxAmount = 0.0
    /**
     * Acts as an upper cap on the typed amount and as an exception to the minimums. With the
     * default 0.0, any amount that passes the range checks gets rewritten to 0.
     */
    private var succeedAmount = 0.0

    /**
     * Reads the field's text when it runs, not when it was scheduled, so every queued check sees
     * the latest input.
     */
    private val delayedCheck = Runnable { validateAmount(binding.amount.text.toString().toDoubleOrNull()) }

    private val quickAmounts = mutableListOf<String>()
    private var selectedPayMethod: PayMethodInfo? = null
    private val payMethods = mutableListOf<PayMethodInfo>()

    init {
        // The price pattern is placed ahead of the existing filters, so it is applied before them.
        binding.amount.filters = arrayOf(PriceInputFilter.priceInputPattern, *binding.amount.filters)
    }

    private fun createQuickAmountView(index: Int): View {
        val quickAmountLayoutBinding = QuickAmountItemBinding.inflate(LayoutInflater.from(context), this, false)
        // The last entry is the custom-input label, which is shown as plain text. Every other
        // entry is formatted as a currency amount.
        quickAmounts[index].let {
            if (it == getString(R.string.c2c_sell_field_split_payment_hint_input)) {
                quickAmountLayoutBinding.text.text = it
            } else {
                quickAmountLayoutBinding.text.text = it.formatDefaultCurrencyString()
            }
        }
        return quickAmountLayoutBinding.root
    }

    /**
     * Returns false without touching the hint when no method is selected. The checks run in a
     * fixed order, and the first one that decides the result returns, so later checks are skipped.
     */
    private fun validateAmount(amount: Double?): Boolean {
        if (selectedPayMethod == null) {
            return false
        }
        if (amount == null) {
            binding.amountHint.hide()
            return false
        }
        // 校验是否超过账户余额
        if (selectedPayMethod?.balance != null && amount > selectedPayMethod?.balance?.parseDoubleOrDefault(0.0) ?: 0.0) {
            showToast(getString(R.string.user_center_split_pay_amount_over_max_hint))
            return false
        }
        // 校验是否超出单笔限额
        val payAmountRange = payMethods.find { it.payMethodId == selectedPayMethod?.payMethodId }?.splitPayAmountRange
        if (payAmountRange != null) {
            if (amount > payAmountRange.maxAmount) {
                binding.amountHint.show()
                binding.amountHint.text = formatString(R.string.user_center_pay_amount_over_max_amount_hint_new, payAmountRange.maxAmount.formatDefaultCurrency())
                return false
            } else if (amount < payAmountRange.minAmount) {
                // If the amount is below the method's minimum but at least succeedAmount, it is
                // accepted here and the global and cap checks below never run. Example: method min
                // 10, succeedAmount 5, amount 8 returns true.
                if (amount >= succeedAmount) {
                    binding.amountHint.hide()
                    return true
                } else {
                    binding.amountHint.show()
                    binding.amountHint.text = formatString(R.string.user_center_pay_amount_below_min_amount_hint_new, payAmountRange.minAmount.formatDefaultCurrency())
                    return false
                }
            }
        }
        // 校验是否超出限额
        if (amount > maxAmount) {
            // 超过最大限额
            binding.amountHint.show()
            binding.amountHint.text = formatString(R.string.user_center_pay_amount_over_max_amount_hint_new, maxAmount.formatDefaultCurrency())
            return false
        }
        if (amount < minAmount) {
            // Below the global minimum, only an exact match with succeedAmount passes.
            if (amount == succeedAmount) {
                binding.amountHint.hide()
                return true
            } else {
                // 低于最小限额
                binding.amountHint.show()
                binding.amountHint.text = formatString(R.string.user_center_pay_amount_below_min_amount_hint_new, minAmount.formatDefaultCurrency())
                return false
            }
        }
        // Example: succeedAmount 50, range 10 to 1000, typed 80. The field is rewritten to 50 and
        // the result is false. That setText fires afterTextChanged again, so a later check on 50
        // can pass.
        if (amount > succeedAmount) {
            binding.amount.setText(formatNumber(succeedAmount))
            binding.amount.setSelection(binding.amount.length())
            return false
        }
        binding.amountHint.hide()
        return true
    }

    /**
     * Tapping the custom-input chip fills in succeedAmount. Any other chip copies its raw value.
     * Either way the cursor moves to the end.
     */
    private fun setAmountText(text: String) {
        if (text == getString(R.string.c2c_sell_field_split_payment_hint_input)) {
            binding.amount.setText(formatNumber(succeedAmount))
            binding.amount.setSelection(binding.amount.text?.length ?: 0)
        } else {
            binding.amount.setText(text)
            binding.amount.setSelection(binding.amount.text?.length ?: 0)
        }
    }

    fun bindPreCheckData(
        preCheckResponse: SplitPayPreCheckResponse.Data,
        onPayMethodClick: (
            payMethods: List<PayMethodInfo>,
            selectMethod: PayMethodInfo?,
            preCheckResponse: SplitPayPreCheckResponse.Data,
            doUpdatePayMethod: ((PayMethodInfo?) -> Unit),
            doUpdateSelectMethod: ((PayMethodInfo?) -> Unit)
        ) -> Unit,
        onSubmitClick: (selectedPayMethod: PayMethodInfo?, buttonView: ProgressButton, amount: String) -> Unit
    ) {
        show()
        minAmount = preCheckResponse.minAmount
        maxAmount = preCheckResponse.maxAmount
        this.payMethods.clear()
        this.payMethods.addAll(preCheckResponse.payMethods)
        // The hint reuses the below-minimum message, so it shows the global minimum.
        binding.amount.hint = formatString(R.string.user_center_pay_amount_below_min_amount_hint_new, minAmount.formatDefaultCurrency())
        // Each call to this method adds another watcher to the same field.
        binding.amount.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                // A blank field shows the smaller hint-sized text, and any input switches it to
                // the large size.
                if (s.toString().isBlank()) {
                    binding.amount.textSize = 16f
                } else {
                    binding.amount.textSize = 33f
                }
                // Each edit queues its own check after 1000 ms. Nothing cancels earlier checks, so
                // one per edit runs.
                runDelayed(1000) { delayedCheck.run() }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        quickAmounts.clear()
        quickAmounts += preCheckResponse.quickAmounts
        // 最后一项为自定义输入
        quickAmounts += getString(R.string.c2c_sell_field_split_payment_hint_input)
        binding.quickAmountsLayout.removeAllViews()
        // Only as many chips as maxItemCount allows are added. If there are more entries, the
        // custom-input entry at the end is dropped first.
        for (i in quickAmounts.indices) {
            if (i >= binding.quickAmountsLayout.maxItemCount) {
                break
            }
            val view = createQuickAmountView(i)
            val quickIndex = i
            view.setDebouncedClick {
                setAmountText(quickAmounts[quickIndex])
            }
            binding.quickAmountsLayout.addView(view)
        }
        // 初始化支付方式
        selectedPayMethod = selectedPayMethod ?: preCheckResponse.payMethods.find { it.selected == true } ?: preCheckResponse.payMethods.first()
        bindPayMethod(selectedPayMethod)
        binding.payMethod.setDebouncedClick {
            // The caller gets two callbacks: one redraws the row and the other stores the
            // selection. Calling only one leaves the display and the selection out of step.
            onPayMethodClick(payMethods, selectedPayMethod, preCheckResponse, { updatedPayMethod ->
                bindPayMethod(updatedPayMethod)
            }, { updatedMethod ->
                selectedPayMethod = updatedMethod
            })
        }
        binding.submit.setDebouncedClick {
            // The button shows loading before validation, so a failed check has to reset it. On
            // success it is disabled here and handed to onSubmitClick.
            binding.submit.loading()
            if (!validateAmount(binding.amount.text.toString().toDoubleOrNull())) {
                binding.submit.reset()
                binding.amount.shakeView(50)
                return@setDebouncedClick
            }
            binding.submit.disable()
            onSubmitClick(selectedPayMethod, binding.submit, binding.amount.text.toString())
        }
    }

    private fun bindPayMethod(payMethodInfo: PayMethodInfo?) {
        // A null method clears the text and hides the icon and the arrow.
        if (payMethodInfo == null) {
            binding.payMethod.text = ""
            binding.payMethodIconView.hide()
            binding.payChannelRightArrow.hide()
        } else {
            if (payMethodInfo.icon.isNullOrBlank()) {
                binding.payMethodIconView.hide()
            } else {
                binding.payMethodIconView.show()
                binding.payMethodIconView.loadImage(payMethodInfo.icon, null)
            }
            binding.payChannelRightArrow.show()

            val paymentMethodDesc = SpannableStringBuilder().apply {
                color(binding.payMethod.getColorCompat(if(payMethodInfo.error) R.color.colorAlert else R.color.colorNormal)) {
                    // 支付方式名称
                    appendSpan(payMethodInfo.name)
                }
                // The balance is appended in parentheses only when it parses and is above zero.
                payMethodInfo.balance?.toDoubleOrNull()?.let { if(it> 0) {appendSpan(" (") ;appendSpan(it.formatDefaultCurrency());appendSpan(")")}}
                val tags = payMethodInfo.getTagsOrRecommended(binding.payMethod.resources)
                tags?.forEach { tag ->
                    appendSpan(" ")
                    // Each tag becomes a one-character placeholder span that is styled by the
                    // tag's character style.
                    appendSpan("X", tag.toCharacterStyle(binding.payMethod.resources))
                }
                // The description is shown only when there are no tags and the id matches one of
                // the three listed pay method types. It is drawn at 0.85 scale in its own color,
                // or in the alert color when it has none.
                if (tags.isNullOrEmpty() && payMethodInfo.payMethodId in listOf(PayMethodType.NETEASE_PAY_APP.value, PayMethodType.NETEASE_PAY_WEB.value, PayMethodType.COMBINE_PAY_NETEAST_PAY.value)) {
                    val subtitle = payMethodInfo.description?.takeIf{ it.isNotBlank() }?.let { HighlightTextFormatter.highlight(it) }
                    subtitle?.let { descText ->
                        appendSpan(" ")
                        scale(0.85f) {
                            appendSpans(descText, ForegroundColorSpan(payMethodInfo.descriptionColor ?: getColorCompat(R.color.colorAlert)))
                        }
                    }
                }
            }
            binding.payMethod.text = paymentMethodDesc
        }
    }

    fun refreshPayMethods(preCheckResponse: SplitPayPreCheckResponse.Data) {
        this.payMethods.clear()
        this.payMethods.addAll(preCheckResponse.payMethods)
        // The selection is matched by id against the fresh list, so it is replaced by the new
        // object. If the id is gone, it falls back to the first method.
        selectedPayMethod = if (selectedPayMethod == null) {
            preCheckResponse.payMethods.find { it.selected == true } ?: preCheckResponse.payMethods.first()
        } else {
            preCheckResponse.payMethods.find { it.payMethodId == selectedPayMethod?.payMethodId } ?: preCheckResponse.payMethods.first()
        }
        bindPayMethod(selectedPayMethod)
    }

    /**
     * Only stores the value. The amount already in the field is not re-checked until the next edit
     * or submit.
     */
    fun setSucceedAmount(succeedAmount: Double) {
        this.succeedAmount = succeedAmount
    }
}
