package com.netease.buff.discovery_ui.ui

import android.view.ViewGroup
import app.assetview.bindSellOrderTag
import delegates.lazyFragment
import app.endpoints.OkResult
import extensions.toLaunchable
import goods.GoodsStateMonitor
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import com.netease.buff.R
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.discovery_ui.network.response.DiscoveryRelatedSellOrderResponse
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.AssetView
import selling.LocalSellingType
import origin.OriginPage

abstract class DiscoveryRelatedSellOrderFragment : ListFragment<DiscoveryRelatedSellOrderResponse, SellOrder>() {

  override val titleTextResId: Int = R.string.prism_related_store_market_title

  override val emptyTextResId: Int = R.string.market_sell_tips2

  override val endedTextResId: Int = R.string.activity_list_no_more

  override val style: ListStyle = ListStyle.GRIDS

  private val gridsHelper: AssetGridsHelper by lazyFragment {
    AssetGridsHelper(activity, "discovery")
  }

  private val goodsStateReceiver: GoodsStateReceiver by lazyFragment {
    GoodsStateReceiver(this)
  }

  override fun onDestroyView() {
    // Unregister before the base teardown so a state change can't reload a fragment whose view is
    // gone. This pairs with the registration in onPostInitialize.
    GoodsStateMonitor.unregister(goodsStateReceiver)
    super.onDestroyView()
  }

  override fun onEmpty() {
    // An empty result closes the whole screen instead of showing the empty text.
    activity.finish()
  }

  override fun onPostInitialize() {
    super.onPostInitialize()
    GoodsStateMonitor.register(goodsStateReceiver, GoodsStateMonitor.GoodsStateSource.MARKET_GOODS_SELLING, GoodsStateMonitor.GoodsStateSource.MARKET_SELLING_LIST)
  }

  override fun parseResponse(result: OkResult<DiscoveryRelatedSellOrderResponse>): Pair<List<SellOrder>, Int?> {
    // Each order gets its tag bound through the shared asset view before the base class builds the
    // page.
    result.data.sellOrders.forEach { gridsHelper.assetView.bindSellOrderTag(it) }
    return super.parseResponse(result)
  }

  override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<SellOrder> {
    val view = gridsHelper.itemFactory.createView() as AssetView
    return SellOrderViewHolder(view, listener@{ position: Int ->
      if (adapter.items.isEmpty()) {
        return@listener
      }
      val sellOrder = adapter.items[position]
      val goodsName = sellOrder.assetInfo.marketHashName
      // Auction orders open only among auction orders, all other orders among the non-auction ones
      when (sellOrder.sellingType) {
        LocalSellingType.AUCTION -> {
          GoodsDetailRouter.openDetail(parent.context.toLaunchable(), marketHashName = goodsName, items = adapter.items.filter {
            it.sellingType == LocalSellingType.AUCTION
          }.map {
            GoodsDetailItem.fromAuctionSellOrder(it, OriginPage.DISCOVERY_TOPIC_POST)
          })
        }
        // A null selling type counts as a plain sale, both for routing and for which orders go
        // into the list.
        LocalSellingType.SELL, null -> {
          GoodsDetailRouter.openDetail(parent.context.toLaunchable(), marketHashName = goodsName, items = adapter.items.filter {
            it.sellingType != LocalSellingType.AUCTION
          }.map {
            GoodsDetailItem.fromSellOrderItem(it, originPage = OriginPage.DISCOVERY_TOPIC_POST)
          })
        }
        else -> Unit
      }
    })
  }
}
