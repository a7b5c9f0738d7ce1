/*
 * Binds one sell order into an AssetView in a paged list, wiring up the tap, order details,
 * remark, selection check and off-shelf fading.
 */
package app.discovery.ui

import android.view.View
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.userinfo.config.UserConfig.ViewConfigs
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.AssetView
import listener.ClickListener
import routes.DialogRoutes
import app.assetview.bindSellOrderDetails
import remark.RemarkFormatter
import origin.OriginPage

class SellOrderAssetHolder2(
    private val assetView: AssetView,
    private val selectionContract: SelectionPolicy,
    private val onItemClick: ((SellOrder, AssetView) -> Unit)?
) : PagingViewHolder<SellOrder>(assetView) {

    override fun bind(dataPosition: Int, data: SellOrder) {
        // The click passes this bind's order and the view to onItemClick, or does nothing when
        // that is null. Asset info, order id and the store source are passed as lambdas.
        DialogRoutes.bindAssetView(
            assetView,
            object : ClickListener() {
                override fun onViewClick(v: View) {
                    onItemClick?.invoke(data, assetView)
                }
            },
            true,
            assetInfo = { data.assetInfo },
            sellOrderId = { data.id },
            source = { OriginPage.STORE.value }
        )
        assetView.bindSellOrderDetails(data, ViewConfigs.isCompact(), true, true, true)
        assetView.remarkText = RemarkFormatter.formatRemark(data.assetInfo.assetId)

        // The checked state comes from the selection policy by data position, not from the order.
        assetView.checked = selectionContract.isSelected(dataPosition)
        // Off-shelf goods are drawn at half opacity; a missing goods entry counts as on shelf.
        assetView.alpha = if (data.goods?.isOffShelf == true) 0.5f else 1.0f
    }
}
