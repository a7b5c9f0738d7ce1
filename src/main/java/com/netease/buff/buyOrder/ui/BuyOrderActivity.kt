/*
 * Creates a buy order, or changes the price of an existing one, from the arguments in the "_arg"
 * extra. In change-price mode it prefills the price and the order's remaining count and locks the
 * quantity; in both modes it loads the goods to show its lowest sell and highest buy prices.
 * Submitting checks the inputs and hands everything to PayUtils.launchBuyOrderWithStyles. The pay
 * flow then reports back through the contract object, which resets the submit button on failure or
 * closes the screen with RESULT_OK on success.
 */
package com.netease.buff.buyOrder.ui

import android.app.Activity
import android.os.Bundle
import app.listing.router.BuyOrderRouter
import app.listing.router.NotifyOptionTypeCreateOrderSuccess
import app.market.request.MarketGoodsInfoRequest
import app.pay.PayUtils
import app.trade.state.BuyOrderSource
import app.trade.state.BuyOrderStateData
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.ActivityBuyOrderBinding
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.SpecificType
import extensions.launchOnUI
import extensions.setOnClick
import extensions.shake
import kotlinx.coroutines.launch
import paycontract.BuyOrderContract
import price.PriceFormatter
import refresh.RefreshManager
import util.toPriceLong
import java.math.BigDecimal

/**
 * Creates a buy order on a goods, or changes the price of one ([BuyOrderRouter.startBuyOrder]),
 * and pays it through the buy-order pay flow; the new buy order is announced on [BuyOrderRouter.channel].
 */
class BuyOrderActivity : BuffActivity() {

    /**
     * Read on first use; a missing extra or one of another type throws here, not in onCreate.
     */
    private val args: BuyOrderRouter.Args by lazy { intent.getSerializableExtra("_arg") as BuyOrderRouter.Args }

    /** The buy order whose price changes, or null when creating one. */
    private val order: BuyOrder? by lazy { args.buyOrder }

    /**
     * Read from args on every access; it picks the title, the submit text and the BuyOrderSource
     * passed to the pay flow.
     */
    private val changingPrice: Boolean get() = args.mode == BuyOrderRouter.Mode.CHANGE_PRICE

    lateinit var binding: ActivityBuyOrderBinding
        private set

    override val pvTitleRes: Int = R.string.buy_order_create_title

    /**
     * Callbacks of the pay flow; the submit button is reset on every failure path, so it can be
     * tapped again.
     */
    private val contract = object : BuyOrderContract {
        // Returning false once the activity is finishing stops the flow before a pay order is
        // created for a closing screen.
        override fun beforeCreatePayOrder(stateData: BuyOrderStateData): Boolean = !isFinishing

        override fun onCoolingDownAction() = Unit

        override fun onChangePriceFailed(message: String) {
            toastLong(message)
            binding.submit.reset()
        }

        // The buy-order list is marked dirty so it reloads. The result and finish() come only
        // after the notify event has run in the coroutine.
        override fun onSuccess(buyOrderId: String) {
            RefreshManager.markDirty(RefreshManager.Page.BUY_ORDER)
            launch {
                NotifyOptionTypeCreateOrderSuccess(BuyOrderRouter.OptionTypeEvent(args.goodsId, args.game, buyOrderId)).run()
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        override fun reset() {
            binding.submit.reset()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBuyOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = getString(if (changingPrice) R.string.buy_order_change_price_title else R.string.buy_order_create_title)
        binding.submit.text = getString(if (changingPrice) R.string.buy_order_submit_change_price else R.string.buy_order_submit)
        // With a buy order passed in, its saved price and remaining count are shown, and the count
        // can't be edited.
        order?.let {
            binding.goodsName.text = it.goods?.name
            binding.price.setText(it.price)
            // A changed price keeps the items the buy order still waits for.
            binding.quantity.setText(it.remainingCount.toString())
            binding.quantity.isEnabled = false
        }
        binding.submit.setOnClick { submit() }
        loadGoods()
    }

    /**
     * A failed load only toasts, so the name stays as the passed order gave it, or empty. A
     * successful one overwrites the name with the fetched goods'.
     */
    private fun loadGoods() = launchOnUI {
        when (val result = MarketGoodsInfoRequest(args.goodsId).fetch()) {
            is MessageResult -> toastShort(result.message)
            is OkResult -> {
                val goods = result.data.goods
                binding.goodsName.text = goods.name
                binding.goodsPrices.text = getString(R.string.buy_order_goods_prices,
                    PriceFormatter.format(goods.sellMinPrice.toPriceLong()), PriceFormatter.format(goods.buyMaxPrice.toPriceLong()))
            }
        }
    }

    private fun submit() {
        val priceText = binding.price.text.toString().trim()
        // Only input that doesn't parse as a number is rejected; the count must also parse as an
        // Int.
        val price = priceText.toBigDecimalOrNull()
        val count = binding.quantity.text.toString().trim().toIntOrNull()
        if (price == null || count == null) {
            binding.price.shake()
            toastShort(getString(R.string.buy_order_input_invalid))
            return
        }
        // Tags without a type are dropped rather than sent with a null type.
        val styles = args.specificTags.mapNotNull { tag -> tag.type?.let { SpecificType(it, tag.text) } }
        // The total is computed exactly in BigDecimal, e.g. price 1.5 and count 3 give "4.5"; the
        // price also goes as a Double. order?.id is null when creating.
        PayUtils.launchBuyOrderWithStyles(
            this, this, this, args.game, args.goodsId, binding.submit, price.toDouble(), count,
            price.multiply(BigDecimal(count)).toPlainString(), contract, binding.price, styles, this,
            if (changingPrice) BuyOrderSource.CHANGE_PRICE else BuyOrderSource.CREATE,
            order?.id
        )
    }
}
