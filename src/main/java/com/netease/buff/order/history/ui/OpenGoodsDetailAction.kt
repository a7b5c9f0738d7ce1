package com.netease.buff.order.history.ui

import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.GoodsDetailItem
import origin.OriginPage

internal class OpenGoodsDetailAction(val activity: BuffActivity, val order: BillOrder) : () -> Unit {

    override fun invoke() {
        // Opens goods detail as a view-only page. Buying, renting, bargaining, cart, share,
        // preview, price and seller are all turned off.
        val goodsId = order.assetInfo.goodsId
        GoodsDetailRouter.open(
            activity,
            assetId = order.assetInfo.assetId,
            items = listOf(
                GoodsDetailItem(
                    orderId = order.sellOrderId,
                    asset = order.assetInfo.copy(),
                    originPage = OriginPage.AUCTION_SELLER_BILL,
                    seller = order.sellerId ?: "",
                    allowBargain = false,
                    allowBuy = false,
                    allowRent = false,
                    allowCart = false,
                    allowPreview = false,
                    allowShare = false,
                    bundleInfo = null,
                    goods = order.goods?.copy(),
                    showPrice = false,
                    showSeller = false,
                    showDescription = false,
                    showTags = false,
                    showFold = false,
                    hasStickers = true,
                    isSeller = order.buyerId != PersistentConfig.currentUser?.id
                )
            )
        )
    }
}
