/*
 * Edits a sell order's bargain settings: a switch that allows bargaining and a reserve price field
 * that shows the estimated income after the selling fee. newInstance stores the item as JSON in
 * the arguments, and bargainItem decodes it on first use. onViewCreated either binds the item's
 * own prices at once or first fetches them through getReservePriceCheck. bindBargainSettings then
 * wires the field so that each numeric edit calls getIncome. getIncome starts a fee request and
 * updates the hint only if the field still holds the price it asked about. All view work goes
 * through binding, which exists only between onCreateView and onDestroyView.
 */
package com.netease.buff.bargain.ui.bargainSetting

import com.netease.buff.R
import com.netease.buff.databinding.FragmentBargainSettingBinding
import extensions.appendSpan
import util.await
import utils.fadeOut
import extensions.formatPrice
import utils.formatPriceValue
import extensions.hide
import utils.hideAnimated
import kotlinx.coroutines.launch
import extensions.setOnSafeClickListener
import extensions.show
import utils.trimZeros
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import app.endpoints.OkResult
import app.bargain.request.BargainReservePriceRequest
import app.like.CurrencyFormatter
import app.market.request.SellingFeeRequest
import com.netease.buff.bargain.network.response.BargainReservePriceResponse
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.bargains.BargainSettingItem
import com.netease.buff.market.network.response.SellingFeeResponse
import ui.dialog.DelayHelper
import ui.dialog.FormEncoder
import ui.dialog.HighlightTextFormatter

internal class BargainSettingFragment : BaseFragment() {
    companion object {
        /**
         * Bundle key shared by newInstance, which writes the item JSON, and bargainItem, which
         * reads it back.
         */
        private const val argBargainSetting = "g"
        fun newInstance(bargainSettingItem: BargainSettingItem): BargainSettingFragment {
            return BargainSettingFragment().apply {
                // The item is put in the Bundle as a JSON string from a Moshi adapter.
                arguments = bundleOf(argBargainSetting to FormEncoder.getJsonHelper().moshi.adapter(BargainSettingItem::class.java).toJson(bargainSettingItem))
            }
        }
    }
    /**
     * Decoded once, on first access; the !! operators throw if the fragment was not built through
     * newInstance or if decoding yields null.
     */
    private val bargainItem by lazy {
        FormEncoder.getJsonHelper().fromJson(requireArguments().getString(argBargainSetting)!!,
            BargainSettingItem::class.java, false, false)!!
    }

    /**
     * Methods that touch views read this into a local once and return early when it is null, so
     * late callbacks after onDestroyView do nothing.
     */
    private var binding: FragmentBargainSettingBinding? = null

    /**
     * These public getters use binding!!, so they throw if called while no view exists.
     */
    val bargainSwitch: SwitchCompat
        get() = binding!!.bargainEnableButton
    val priceText: String
        get() = binding!!.priceView.text.toString()
    /** The lowest reserve price: the item's, or the one fetched when the item has none; 0.0 until bound. */
    var minReservePrice = 0.0
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentBargainSettingBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // With no minimum reserve price on the item, prices come from the server before any
        // binding happens; otherwise the item's own values are bound at once.
        if (bargainItem.minReservePrice == null) {
            val fetchReservePreviewData = {
                getReservePriceCheck { response ->
                    val minReservePrice = response.data.minReservePrice?.toDoubleOrNull()
                    // Only a positive parsed minimum replaces the hint: "0" or an unparsable
                    // string leaves the default hint in place.
                    if (minReservePrice != null && minReservePrice > 0.0) {
                        binding.priceView.hint = getString(
                            R.string.bargain_setting_min_reserve_price_hint,
                            CurrencyFormatter.formatDualCurrencyString(
                                formatPriceValue(minReservePrice)
                            )
                        )
                    }
                    response.data.reservePrice?.let { reservePrice ->
                        binding.priceView.setText(reservePrice)
                    }
                    bindBargainSettings(
                        bargains = bargainItem,
                        reversePrice = response.data.reservePrice,
                        minReservePrice = minReservePrice,
                    )
                }
            }
            // Retry reruns the same lambda, so after a failed fetch the whole load-then-bind
            // sequence can be repeated from the state view.
            binding.stateView.setOnRetryListener { fetchReservePreviewData() }
            fetchReservePreviewData()
        } else {
            bindBargainSettings(
                bargains = bargainItem,
                reversePrice = bargainItem.reservePrice,
                minReservePrice = bargainItem.minReservePriceAsDouble,
            )
        }
    }

    private fun parsePrice(view: EditText): Double? {
        return view.text.toString().toDoubleOrNull()
    }

    private fun bindBargainSettings(bargains: BargainSettingItem, reversePrice: String?, minReservePrice: Double?) {
        val binding = binding ?: return
        // A null minimum is kept as 0.0, so readers of minReservePrice see 0.0 for "no minimum".
        this.minReservePrice = minReservePrice ?: 0.0
        // The watcher is added before setText below, so a preset reserve price also triggers an
        // income request right away.
        binding.priceView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // An empty or non-numeric field gives null and hides the hint; INVISIBLE keeps its
                // space in the layout. Every parsable edit starts a new fee request.
                val price = s.toString().toDoubleOrNull()
                if (price == null) {
                    binding.incomeHint.isEnabled = false
                    binding.incomeHint.hideAnimated(View.INVISIBLE)
                } else {
                    getIncome(price)
                }
            }

        })
        if (minReservePrice != null && minReservePrice > 0.0) {
            binding.priceView.hint = getString(
                R.string.bargain_setting_min_reserve_price_hint,
                CurrencyFormatter.formatDualCurrencyString(
                    formatPriceValue(minReservePrice)
                )
            )
        }
        reversePrice?.let {
            binding.priceView.setText(it)
        }
        binding.bargainDescription.text = HighlightTextFormatter.format(getString(R.string.bargain_setting_allowed_description))

        // Tapping the hint repeats the income request for the field's current price; the hint is
        // enabled only after a failed request, so this acts as a retry.
        binding.incomeHint.setOnSafeClickListener {
            parsePrice(binding.priceView)?.let(::getIncome)
        }
        binding.incomeHint.isEnabled = false
        binding.bargainEnableButton.isChecked = bargains.isAllowBargain
        binding.bargainEnableButton.setOnCheckedChangeListener { _, isChecked ->
            updateSwitchState(isChecked)
        }
        // The listener fires only on changes, so the initial checked state is applied here by
        // hand.
        updateSwitchState(binding.bargainEnableButton.isChecked)
    }

    /**
     * Shows the price group and the highlighted description when bargaining is allowed; otherwise
     * it hides the group and shows the plain text.
     */
    fun updateSwitchState(allowBargain: Boolean) {
        val binding = binding ?: return
        if (allowBargain) {
            binding.priceEditGroup.show()
            binding.bargainDescription.text = HighlightTextFormatter.format(getString(R.string.bargain_setting_allowed_description))
        } else {
            binding.priceEditGroup.hide()
            binding.bargainDescription.text = getString(R.string.bargain_setting_disallowed_description)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun getIncome(price: Double) = launchOnUI {
        val binding = binding ?: return@launchOnUI
        // Set once any answer arrives, so the delayed placeholder below does not overwrite a
        // result that came back within 300 ms.
        var hasResult = false
        // Shows a loading hint when the fee request takes longer than 300 ms
        launch {
            DelayHelper.delay(300L)
            if (!hasResult) {
                // Stale guard: if the user typed 12 and then 15, a late job for 12 sees the field
                // parse as 15 and leaves the hint alone.
                if (parsePrice(binding.priceView) == price) {
                    if (binding.bargainEnableButton.isChecked) {
                        binding.incomeHint.fadeOut()
                    }
                    binding.incomeHint.isEnabled = false
                    binding.incomeHint.text = getString(R.string.bargain_setting_income_label) + " ..."
                }
            }
        }


        // Asks for the fee on a single item priced at the typed value, using the item's asset,
        // goods and fee coupon ids.
        val result = await {
            SellingFeeRequest(
                items = listOf(
                    SellingFeeRequest.SellingFeeRequestItem(
                        price = price,
                        assetId = bargainItem.assetInfo.assetId,
                        goodsId = bargainItem.goodsId,
                        couponId = bargainItem.feeDiscountCouponId,
                    )
                ), changePrice = true, false,
            ).fetch()
        }
        if (result is OkResult<*>) {
            val response = result.data as SellingFeeResponse
            // Income is price minus fee: for a price of 100 and a fee of 2.5 this gives 97.5,
            // which is formatted and then trimmed of trailing zeros.
            val fee = response.data.sellingFee.toDoubleOrNull()
            if (fee != null) {
                val incomeText = formatPrice(price - fee)
                if (parsePrice(binding.priceView) == price) {
                    if (binding.bargainEnableButton.isChecked) {
                        binding.incomeHint.fadeOut()
                    }
                    binding.incomeHint.isEnabled = false
                    binding.incomeHint.text = SpannableStringBuilder().apply {
                        appendSpan(getString(R.string.bargain_setting_income_label))
                        appendSpan(" ")
                        appendSpan(CurrencyFormatter.formatDualCurrencyString(
                            incomeText.trimZeros()))
                    }
                }
                hasResult = true
            } else {
                if (binding.bargainEnableButton.isChecked) {
                    binding.incomeHint.fadeOut()
                }
                hasResult = true
                binding.incomeHint.isEnabled = true
                binding.incomeHint.text = getString(R.string.bargain_setting_income_failed)

            }
        } else if (result is MessageResult<*>) {
            hasResult = true
            if (parsePrice(binding.priceView) == price) {
                // An error for a price of 0.0 clears and hides the hint instead of showing the
                // failure text.
                if (price == 0.0) {
                    binding.incomeHint.text = ""
                    binding.incomeHint.isEnabled = false
                    binding.incomeHint.hideAnimated(View.INVISIBLE)
                } else {
                    if (binding.bargainEnableButton.isChecked) {
                        binding.incomeHint.fadeOut()
                    }
                    binding.incomeHint.isEnabled = true
                    binding.incomeHint.text = getString(R.string.bargain_setting_income_failed)
                }
            }
        }
    }

    /**
     * Shows loading on the state view, then either stops loading and hands the response to
     * onResult, or shows the failure message; the retry listener set in onViewCreated re-enters
     * from that failed state.
     */
    private fun getReservePriceCheck(onResult: (BargainReservePriceResponse) -> Unit) = launchOnUI {
        val binding = binding ?: return@launchOnUI

        binding.stateView.startLoading()
        val result = await {
            BargainReservePriceRequest(
                gameId = bargainItem.game,
                sellOrderId = bargainItem.sellOrderId,
            ).awaitResult()
        }
        if (result is OkResult) {
            binding.stateView.stopLoading()
            onResult(result.data)
        } else if (result is MessageResult) {
            binding.stateView.setFailed(result.message)
        }
    }
}
