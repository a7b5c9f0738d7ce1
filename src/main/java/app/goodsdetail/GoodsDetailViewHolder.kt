package app.goodsdetail

import android.widget.ScrollView
import app.listing.router.ListingCreationRouter
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import ui.dialog.DelayHelper
import app.listing.router.BargainRouter

/**
 * 商品详情 ViewHolder
 */
class GoodsDetailViewHolder(private val buffActivity: BuffActivity, scrollView: ScrollView) {

    /**
     * The first callback applies the new price and ends the loading state of both buttons. The
     * second waits 100 ms, then resets both buttons.
     */
    private suspend fun repriceRequest(order: SellOrder, holder: GoodsDetailViewHolder, mode: ListingCreationRouter.ListingType) {
        ListingCreationRouter.reprice(holder.buffActivity, 3, listOf(order), {
            holder.applyReprice(it)
            holder.binding.bottomBar.rentButton.finishLoading()
            holder.binding.primaryThemeButton.finishLoading()
        }, {
            DelayHelper.delay(100)
            holder.binding.primaryThemeButton.resetLoading()
            holder.binding.bottomBar.rentButton.resetLoading()
        }, mode = mode, sellOrderPriceMinusOne = order.id)
    }

    /** Actions of the bargain prompt: cancelling does nothing, confirming opens the bargain page for [order]. */
    private fun bargainActions(order: SellOrder, goods: Goods, price: String, remark: String): Pair<() -> Unit, () -> Unit> {
        val onCancel: () -> Unit = {}
        val onConfirm: () -> Unit = {
            if (order.goods == null) {
                order.goods = goods
            }
            BargainRouter.open(buffActivity, 0, order, price, remark)
        }
        return onCancel to onConfirm
    }

}
