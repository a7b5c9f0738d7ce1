/*
 * Dialog button handler that opens the membership page with the market sell order details entry
 * type, whichever button was clicked.
 */
package app.goodsdetail

import android.content.DialogInterface
import app.listing.router.MembershipRouter
import com.netease.buff.core.model.jumper.Entry

internal class OpenSellOrderDetailsListener(private val holder: GoodsDetailViewHolder) : (DialogInterface, Int) -> Unit {
    override fun invoke(di: DialogInterface, i: Int) {
        MembershipRouter.open(holder.activity, Entry.Type.MARKET_SELL_ORDER_DETAILS)
    }
}
