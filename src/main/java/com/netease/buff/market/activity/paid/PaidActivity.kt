package com.netease.buff.market.activity.paid

import android.os.Bundle
import app.listing.router.OrderDetailNavigator
import app.pay.TradePage
import app.pay.result.PaidPageArgs
import app.pay.result.PayResultRouter
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.ActivityPaidBinding
import goodsstate.GoodsStateManager

/**
 * The paid result page of a purchase the buyer and seller trade by hand (P2P, packages): it tells
 * the buying page the purchase is done and leads to the bought order.
 */
class PaidActivity : BuffActivity() {

    private lateinit var binding: ActivityPaidBinding

    override val pvTitleRes: Int = R.string.paid_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = PayResultRouter.consume()
        if (args == null) {
            finish()
            return
        }
        binding = ActivityPaidBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.message.text = getString(R.string.paid_message, args.billOrderIds.size)
        binding.viewOrder.setOnClickListener {
            OrderDetailNavigator.open(this, args.billOrderIds.first(), args.gameId, idType = OrderDetailNavigator.IdType.ID)
            finish()
        }
        binding.done.setOnClickListener { finish() }
        notifyPurchased(args)
    }

    /** Tells the buying page (by the ids its source knows) and the inventory that the items are bought. */
    private fun notifyPurchased(args: PaidPageArgs) {
        GoodsStateManager.notifyChanged(GoodsStateManager.Source.INVENTORY)
        val ids = when (args.source) {
            TradePage.BUY_HISTORY, TradePage.BUY_HISTORY_LIST -> args.billOrderIds
            else -> args.sellOrderIds
        }
        ids.forEach { args.buyContractBinding.onPurchased(it) }
    }
}
