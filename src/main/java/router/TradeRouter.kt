package router

import android.content.Context
import android.content.Intent
import com.netease.buff.tradeCenter.view.TradeCenterActivity

/**
 * Opens the trade center, where the seller sends the items of orders to deliver by hand, e.g.
 * after accepting a bargain on a manually delivered listing.
 */
object TradeRouter {

    /** The trade center, with the asset [highlightAssetId] (if any) marked in its list. */
    fun createIntent(context: Context, highlightAssetId: String?): Intent =
        TradeCenterActivity.createIntent(context, highlightAssetId)
}
