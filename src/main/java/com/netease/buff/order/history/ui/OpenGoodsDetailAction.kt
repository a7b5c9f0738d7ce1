/*
 * Opens the goods detail page for a single bill order item, filled from the order's asset, goods
 * and sell order data.
 */
package com.netease.buff.order.history.ui

import com.netease.buff.core.BuffActivity
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.GoodsDetailItem
import origin.OriginPage

internal class OpenGoodsDetailAction(val activity: BuffActivity, val order: BillOrder) : () -> Unit {

    override fun invoke() {
        // Opens goods detail as a view-only page. Buying, renting, bargaining, the market and the
        // price are all turned off.
        val goodsId = order.assetInfo.goodsId
        // The asset info is copied, and goods is copied only when it is not null, so the page gets
        // separate objects and initGoods can be null. The item list always holds exactly one
        // entry, with the auction seller bill as the origin page.
        GoodsDetailRouter.open(
            activity,
            assetId = order.assetInfo.assetId,
            items = listOf(
                GoodsDetailItem(
                    goodsId = goodsId,
                    assetInfo = order.assetInfo.copy(),
                    originPage = OriginPage.AUCTION_SELLER_BILL,
                    sellOrderId = order.sellOrderId,
                    showMarket = false,
                    showPurchasePrice = false,
                    showBargainButton = false,
                    showBuyButton = false,
                    showRentButton = false,
                    initGoods = order.goods?.copy()
                )
            )
        )
    }
}
