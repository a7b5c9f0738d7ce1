/*
 * Shows one of the user's buy orders by the game and id in the "_arg" extra. It fetches with
 * BuyOrdersRequest and then picks the item whose id matches, so a response without it shows the
 * "gone" text. A failed fetch only toasts and leaves the screen empty.
 */
package com.netease.buff.buyOrder.ui

import android.os.Bundle
import app.listing.router.BuyOrderRouter
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.ActivityBuyOrderDetailBinding
import com.netease.buff.market.model.BuyOrder
import extensions.launchOnUI
import price.PriceFormatter
import userrequest.BuyOrdersRequest
import util.toPriceLong

/** The detail of one of the user's buy orders ([BuyOrderRouter.startBuyOrderDetail]): its goods, state, price and quantity. */
class BuyOrderDetailActivity : BuffActivity() {

    private val args: BuyOrderRouter.DetailArgs by lazy { intent.getSerializableExtra("_arg") as BuyOrderRouter.DetailArgs }

    lateinit var binding: ActivityBuyOrderDetailBinding
        private set

    override val pvTitleRes: Int = R.string.buy_order_detail_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBuyOrderDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = getString(R.string.buy_order_detail_title)
        load()
    }

    private fun load() = launchOnUI {
        when (val result = BuyOrdersRequest(args.game, 1, 1, args.id).fetch()) {
            is MessageResult -> toastShort(result.message)
            is OkResult -> {
                // The response is searched by id instead of trusting its first item, so an
                // unrelated order is never shown.
                val order = result.data.items.firstOrNull { it.id == args.id }
                if (order == null) binding.state.text = getString(R.string.buy_order_detail_gone) else show(order)
            }
        }
    }

    private fun show(order: BuyOrder) {
        binding.goodsName.text = order.goods?.name
        // Only state "1" gets the open label; any other state is shown as its raw value inside the
        // generic state text, and a null state as an empty one.
        binding.state.text = if (order.state == STATE_OPEN) getString(R.string.buy_order_detail_state_open)
            else getString(R.string.buy_order_detail_state, order.state.orEmpty())
        binding.price.text = getString(R.string.buy_order_detail_price, PriceFormatter.format(order.price.toPriceLong()))
        // Shows the done count against the total count, e.g. 2 of 5.
        binding.quantity.text = getString(R.string.buy_order_detail_quantity, order.doneNum, order.num)
    }

    private companion object {
        /** The state of a buy order that sellers may still supply. */
        const val STATE_OPEN = "1"
    }
}
