/*
 * Binds one SellOrder to an AssetView. It attaches asset actions whose click passes this holder's
 * bound position to onItemClick, and then fills the view in a way that depends on the order's
 * selling type.
 */
package com.netease.buff.discovery_ui.ui

import android.view.View
import routes.DialogRoutes as AssetActionsHelper
import app.assetview.bindSellOrder
import app.assetview.bindSellOrderDetails
import listener.ClickListener
import app.paging.PagingViewHolder
import com.netease.buff.R
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.AssetView
import selling.LocalSellingType
import origin.OriginPage

class SellOrderViewHolder(
  val assetView: AssetView,
  val onItemClick: ((Int) -> Unit)?
) : PagingViewHolder<SellOrder>(assetView) {

  override fun bind(position: Int, item: SellOrder) {
    AssetActionsHelper.showAssetActions(assetView, object : ClickListener() {
      override fun onViewClick(v: View) {
        // A null onItemClick makes the click do nothing; the position is the one captured when
        // bind ran.
        onItemClick?.invoke(position)
      }
    }, true,
      isAuction = item.sellingType == LocalSellingType.AUCTION,
      getItem = { item.assetInfo },
      getGoodsText = { item.goods?.name },
      getOriginPage = { OriginPage.DISCOVERY_TOPIC_POST.value })
    // Auction orders show a name tag with the learn_more text, while SELL and null orders use the
    // detailed binding. Any other type leaves the view as it is.
    when (item.sellingType) {
      LocalSellingType.AUCTION -> {
        assetView.bindSellOrder(item, nameTagText = assetView.resources.getString(R.string.learn_more))
      }
      LocalSellingType.SELL, null -> {
        assetView.bindSellOrderDetails(item, true)
      }
      else -> Unit
    }
  }
}
