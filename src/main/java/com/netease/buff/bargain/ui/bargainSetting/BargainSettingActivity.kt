/*
 * Lets a seller turn bargaining on or off for one sell order and set or clear its reserve price.
 * The activity reads the setting item from the launching intent, fills the header and hosts a
 * fragment that owns the bargain switch and the price input. Pressing set or unset resets two
 * success flags and starts an allow-bargain request and, where needed, a reserve-price request as
 * coroutines. Each callback records its outcome in its flag and calls showResultAndFinish, which
 * toasts and closes the screen only once both flags are true. Successful requests also write the
 * new values into LazyCache.
 */
package com.netease.buff.bargain.ui.bargainSetting

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.TextView
import cache.LazyCache
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.bargains.BargainSettingItem
import app.like.CurrencyFormatter
import com.netease.buff.databinding.ActivityBargainSettingBinding
import ui.dialog.DialogBuilderHelper
import origin.OriginPage
import app.bargain.request.SetAllowBargainRequest
import app.bargain.request.SetReservePriceRequest
import com.netease.buff.R
import app.endpoints.OkResult
import app.listing.router.BargainRouter
import util.dpToPx
import util.getColorInt
import kotlinx.coroutines.launch
import extensions.withIOContext
import util.parseDoubleOr
import util.roundCents
import extensions.setClickListener
import extensions.toPriceDouble

class BargainSettingActivity : BuffActivity() {
    override val pvTitleRes: Int?
        get() = R.string.bargain_setting_title

    /**
     * Throws when the intent extra is missing or is not BargainSettingArgs, because of the
     * non-null assertion; the activity needs this argument to start.
     */
    private val bargainItem: BargainSettingItem by lazy {
        (intent?.getSerializableExtra("_arg") as? BargainRouter.BargainSettingArgs)!!.bargainSettingItem
    }

    /**
     * Lazy, so the fragment placed in the container and the one the buttons read the switch and
     * price from are the same instance.
     */
    private val viewModel: BargainSettingFragment by lazy {
        BargainSettingFragment.newInstance(bargainItem)
    }

    private lateinit var binding: ActivityBargainSettingBinding

    /**
     * Both flags are reset on every button press and must both become true before the screen
     * closes.
     */
    private var bargainChangeSucceeded = false
    private var reserveSetSucceeded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBargainSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindBargainItem(bargainItem)
    }

    /**
     * Called from each request callback, so whichever request finishes second shows the toast and
     * finishes. The flag only chooses between the enabled and disabled message.
     */
    private fun showResultAndFinish(isBargainEnable: Boolean) {
        if (!bargainChangeSucceeded) {
            return
        }
        if (!reserveSetSucceeded) {
            return;
        }
        if (isBargainEnable) {
            toastShort(getString(R.string.bargain_setting_enabled))
        } else {
            toastShort(getString(R.string.bargain_setting_disabled))
        }
        finish()
    }


    /**
     * The button stays disabled while the request runs. On a message result it goes back to
     * previousChecked and the flag is cleared. On success the new value goes to LazyCache and the
     * fragment's switch. showResult is passed through as the flag that chooses the toast text.
     */
    private fun changeBargainEnable(button: CompoundButton, allowBargain: Boolean, showResult: Boolean, previousChecked: Boolean) {
        button.isEnabled = false
        launch {
            SetAllowBargainRequest(bargainItem.game, bargainItem.sellOrderId, allowBargain).execute(
                onMessageResult = {
                    button.isChecked = previousChecked
                    button.isEnabled = true
                    toastLong(it.message)
                    bargainChangeSucceeded = false
                    showResultAndFinish(showResult)
                },
                onOK = {
                    button.isEnabled = true
                    LazyCache.setAllowBargain(bargainItem.sellOrderId, allowBargain)
                    viewModel.updateSwitchState(allowBargain)
                    bargainChangeSucceeded = true
                    showResultAndFinish(showResult)
                }
            )
        }
    }

    /**
     * Accepts a price from minReservePrice up to one below the listing price. For example, with a
     * listing price of 100, 99 passes but 99.5 opens the confirmation dialog. A zero price gets
     * the same too-low toast as a price under the minimum.
     */
    private fun validatePrice(): Boolean {
        val priceString = viewModel.priceText
        val price = priceString.parseDoubleOr()
        if (price == 0.0) {
            // 非法字符
            val billNoMinite = CurrencyFormatter.formatDefaultPrice(roundCents(viewModel.minReservePrice))
            toastShort(getString(R.string.bargain_reserve_price_too_low, billNoMinite))
            return false;
        }

        if (price < viewModel.minReservePrice) {
            val billNoMinite = CurrencyFormatter.formatDefaultPrice(roundCents(viewModel.minReservePrice))
            toastShort(getString(R.string.bargain_reserve_price_too_low, billNoMinite))
            return false;
        }

        // Returns false even when the dialog is shown, so the caller sends nothing. Confirming the
        // dialog sends the typed text directly, without running these checks again.
        if (price > (bargainItem.price.toDouble() - 1)) {
            val view = TextView(activity).apply {
                setTextColor(getColorInt(R.color.text_on_light))
                textSize = 16f
                setPadding(dpToPx(resources, 24), dpToPx(resources, 8), dpToPx(resources, 24), dpToPx(resources, 8))
                text = getString(R.string.bargain_reserve_price_too_high_hint)
            }
            DialogBuilderHelper.with(this)
                .setView(view)
                .setPositiveButton(R.string.bargain_reserve_price_confirm) { _, _ -> setReservePrice(true,priceString)}
                .setNegativeButton(R.string.bargain_reserve_price_cancel) { _, _ ->}
                .setCancelable(false)
                .show()
            return false
        }
        return true
    }

    /**
     * Fills the header from the item, attaches the settings fragment and wires up the set and
     * unset buttons.
     */
    private fun bindBargainItem(bargains: BargainSettingItem) {
        binding.header.run {

            setIcon(bargains.assetInfo.extraInfo?.nonBlankIconUrl ?: bargains.goods?.iconUrl, bargains.appId, bargains.assetInfo)

            setTags(bargains.appId, bargains.goods?.tags, null)

            setName(bargains.goods?.name ?: "")
            setPrice(CurrencyFormatter.formatDefaultPrice(bargains.price.toPriceDouble()), getColorInt(R.color.text_on_light))
            setAssetInfo(bargains.goods, bargains.assetInfo)

            setupDetailClick(bargains.assetInfo, sellOrderId = bargains.sellOrderId, isSelling = true, originPage = OriginPage.STORE,
            detailItems = listOf(GoodsDetailItem(bargains.goodsId, bargains.assetInfo.copy(), OriginPage.STORE, null, bargains.sellOrderId, bargains.sellOrderId,
                showMarket = true, initGoods = bargains.goods?.copy())))

            val cache = viewModel

            supportFragmentManager.beginTransaction().run {
                replace(R.id.fragment_container, cache)
                commit()
            }

            this@BargainSettingActivity.binding.set.setClickListener {

                val bargainSwitch = viewModel.bargainSwitch
                val isBargainEnable = viewModel.bargainSwitch.isChecked
                val priceText = viewModel.priceText
                bargainChangeSucceeded = false
                reserveSetSucceeded = false

                // When enabling, the allow-bargain request starts first. The reserve request then
                // clears the price if the field is blank, or sets it only if validation passes. If
                // validation fails, reserveSetSucceeded stays false and the screen stays open.
                if (isBargainEnable) {
                    changeBargainEnable(bargainSwitch, isBargainEnable, true, isBargainEnable)
                    if (priceText.isBlank()) {
                        // 未填写底价时清除底价
                        setReservePrice(true, null)
                    } else {
                        // 若可议价,则校验出价
                        if (validatePrice()) {
                            setReservePrice(true, priceText)
                        }
                    }
                } else {
                    // When disabling, no reserve request is sent, so this flag is set to true in
                    // advance and only the allow-bargain result decides whether the screen closes.
                    reserveSetSucceeded = true
                    changeBargainEnable(bargainSwitch, isBargainEnable, true, isBargainEnable)
                }
            }

            this@BargainSettingActivity.binding.unset.setClickListener {
                val bargainSwitch = viewModel.bargainSwitch
                var isBargainEnable = viewModel.bargainSwitch.isChecked;
                bargainChangeSucceeded = false
                reserveSetSucceeded = false
                // Clears the reserve price and sends allowBargain as false. Both calls pass false
                // to the result step.
                setReservePrice(false, null)
                // The switch's current state is the previous value, which is restored if the
                // request fails.
                changeBargainEnable(bargainSwitch, false, false, isBargainEnable)
            }
        }
    }

    /**
     * The fetch runs on the IO context. A null price clears the reserve. A result that is neither
     * type leaves the flag unchanged and does not trigger the result step.
     */
    private fun setReservePrice(isBargainEnable: Boolean, reservePrice:String? = null) = launch {
        when (val result = withIOContext { SetReservePriceRequest(bargainItem.game, bargainItem.sellOrderId,reservePrice).fetch() }) {
            is MessageResult<*> -> {
                toastShort(result.message)
                reserveSetSucceeded = false
                showResultAndFinish(isBargainEnable)
            }
            is OkResult<*> -> {
                LazyCache.setReservePrice(bargainItem.sellOrderId,reservePrice)
                reserveSetSucceeded = true
                showResultAndFinish(isBargainEnable)
            }
            else -> {}
        }
    }
}
