/*
 * Dialog button handler that cancels one sell order through the view holder and ignores the dialog
 * and the clicked button index.
 */
package app.goodsdetail

import android.content.DialogInterface
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder

internal class ConfirmCancelOrderListener(
    private val holder: GoodsDetailViewHolder,
    private val goods: Goods,
    private val order: SellOrder,
    private val sellOrderId: String,
) : (DialogInterface, Int) -> Unit {
    override fun invoke(di: DialogInterface, i: Int) {
        holder.cancelSellOrder(goods, order, sellOrderId)
    }
}
