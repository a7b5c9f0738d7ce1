package launchargs

import android.app.Activity
import app.trade.contract.BatchBuyContract
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder

/**
 * What the batch-buy page hands the detail page: the [goods], the picked [sellOrders], who hears
 * the purchase's outcome ([callback]), the page that opened it ([hostActivity]) and the filters
 * the listings were found with ([extras]).
 */
class BatchBuyActivityArgs(
    val goods: MarketGoods,
    val sellOrders: List<SellOrder>,
    val callback: Callback,
    val hostActivity: Activity,
    val extras: Map<String, String>?
) {
    /** The purchase's outcome, and the detail page closing. */
    interface Callback : BatchBuyContract {
        fun onClose()
    }
}
