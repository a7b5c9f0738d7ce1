/*
 * Binds one SellOrder to an AssetView inside a paging list. bind passes
 * DialogRoutes.DialogBuilder.show a click listener, plus fetchers for the asset info, the order
 * text and the AUCTION_ZONE origin. It then fills the view with bindSellOrder.
 */
package asset.sellorder

import app.assetview.bindSellOrder
import app.paging.PagingViewHolder
import helpers.ClipboardHelper
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.AssetView
import android.view.View
import routes.DialogRoutes
import listener.ClickListener
import origin.OriginPage
import util.launchable

class AssetSellOrderItem(
    val assetView: AssetView,
    val transferContract: GoodsDetailRouter.TransferContract
) : PagingViewHolder<SellOrder>(assetView) {

    override fun bind(dataPosition: Int, item: SellOrder) {
        DialogRoutes.DialogBuilder.show(
            assetView,
            object : ClickListener() {
                override fun onViewClick(v: View) {
                    // Copies the goods name and asset id joined by a space, then opens goods
                    // detail with the holder's transfer contract. A missing goods or name becomes
                    // "-", giving for example "- 123".
                    ClipboardHelper.copy(assetView.context, "${item.goods?.name ?: "-"} ${item.assetInfo.assetId}")
                    GoodsDetailRouter.open(assetView.context.launchable, assetId = item.assetInfo.assetId, transferContract = transferContract)
                }
            },
            true,
            enableLongClick = true,
            assetInfoFetcher = { item.assetInfo },
            orderTextFetcher = { item.orderText },
            originFetcher = { OriginPage.AUCTION_ZONE.value }
        )
        assetView.bindSellOrder(item)
    }
}
