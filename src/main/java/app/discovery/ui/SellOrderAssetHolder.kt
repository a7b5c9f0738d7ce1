/*
 * Binds a sell order into a paged asset card and marks it checked through the selection policy by
 * data position. It routes the card's single clicks through DialogRoutes along with the order's
 * asset info, its id and the store origin.
 */
package app.discovery.ui

import android.view.View
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.assetview.bindSellOrder
import routes.DialogRoutes
import listener.OnSingleClickListener
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.AssetView
import origin.OriginPage

class SellOrderAssetHolder(
  private val assetView: AssetView,
  private val contract: SelectionPolicy,
  private val onItemClick: ((SellOrder, AssetView) -> Unit)?
) : PagingViewHolder<SellOrder>(assetView) {

  override fun bind2(dataPosition: Int, item: SellOrder) {
    assetView.checked = contract.isSelected(dataPosition)

    assetView.bindSellOrder(item)

    DialogRoutes.bindAssetView(
      assetView,
      object : OnSingleClickListener() {
        override fun onDebouncedClick(v: View) {
          // A null onItemClick turns the click into a no-op.
          onItemClick?.invoke(item, assetView)
        }
      },
      true,
      assetInfo = { item.assetInfo },
      sellOrderId = { item.id },
      source = { OriginPage.STORE.value }
    )
  }
}
