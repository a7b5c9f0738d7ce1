/*
 * Selects a bill order's trade partner Steam id as its key.
 */
package billorder

import com.netease.buff.market.model.BillOrder

internal object BillOrderKeySelector : (BillOrder) -> CharSequence {

    override fun invoke(order: BillOrder): CharSequence {
        return order.tradePartnerSteamId()
    }

}
