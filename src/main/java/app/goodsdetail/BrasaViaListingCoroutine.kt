/*
 * Runs the listing flow for one asset from the goods detail bottom bar and drives the brasaViaSell
 * button through its states. The button shows loading first. The first callback marks it done
 * after showing the message, and the second resets it after a 200 ms pause.
 */
package app.goodsdetail

import app.listing.router.ListingCreationRouter
import com.netease.buff.core.router.GoodsDetailRouter
import kotlinx.coroutines.CoroutineScope
import order.OrderMode
import ui.dialog.DelayHelper

internal suspend fun CoroutineScope.brasaViaListing(holder: GoodsDetailViewHolder, data: GoodsDetailRouter.BrasaViaBottomBarData) {

    with(holder.binding.brasaViaSell) {
        setLoading()
        // Started before the request so that the first callback can await it before the message
        // appears.
        val suppressAction = DelayHelper.Timer()
        ListingCreationRouter.createListing(holder.activity,
                2, arrayListOf(data.assetInfo),
                OrderMode.MANUAL_P2P,
                {
                    suppressAction.await()
                    holder.showMessage(it)
                    holder.binding.brasaViaSell.setDone()
                },
                {
                    DelayHelper.pause(200L)
                    holder.binding.brasaViaSell.reset()
                },
                brasaVia = true,
                backToSelf = true,
                brasaViaListingSellOrder = data.fromSellOrder,
                listingMode = ListingCreationRouter.ListingType.LISTING_SELL,
                product = data.product)
    }
}
