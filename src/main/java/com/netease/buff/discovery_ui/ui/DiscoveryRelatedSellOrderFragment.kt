/*
 * Shows sell orders related to a discovery item as a grid of asset views, and closes the host
 * activity when the list comes back empty. After initialization it registers a GoodsStateReceiver
 * for the market selling pages, so a change there reloads this list; the registration is dropped
 * when the view is destroyed. Each response is first passed over a sample view from the shared
 * grids helper, and then handed to the default parsing. A click opens goods detail for the tapped
 * order, paged only among orders of the same kind.
 */
package com.netease.buff.discovery_ui.ui

import android.view.ViewGroup
import app.assetview.bindSellOrderTag
import delegates.fragmentLazy
import app.endpoints.OkResult
import extensions.toLaunchable
import refresh.RefreshManager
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

abstract class DiscoveryRelatedSellOrderFragment : ListFragment() {

  override val titleTextResId: Int = R.string.prism_related_store_market_title

  override val emptyTextResId: Int = R.string.market_sell_tips2

  override val endedTextResId: Int = R.string.activity_list_no_more

  override val style: ListStyle = ListStyle.GRIDS

  /**
   * Shared by parseResponse, which uses its sample view, and createDataViewHolder, which draws
   * views from its pool.
   */
  private val gridsHelper: AssetGridsHelper by fragmentLazy {
    AssetGridsHelper(activity, "discovery")
  }

  private val goodsStateReceiver: GoodsStateReceiver by fragmentLazy {
    GoodsStateReceiver(this)
  }

  override fun onDestroyView() {
    // Undoes the registration made in onPostInitialize before the base teardown runs.
    RefreshManager.unregister(goodsStateReceiver)
    super.onDestroyView()
  }

  override fun onEmpty() {
    activity.finish()
  }

  override fun onPostInitialize() {
    super.onPostInitialize()
    RefreshManager.register(goodsStateReceiver, RefreshManager.Page.MARKET_GOODS_SELLING, RefreshManager.Page.MARKET_SELLING_LIST)
  }

  override fun parseResponse(result: OkResult<*>): Pair<*, *> {
    (result.data as DiscoveryRelatedSellOrderResponse).sellOrders.forEach { gridsHelper.sampleView().bindSellOrderTag(it) }
    return super.parseResponse(result)
  }

  override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<SellOrder> {
    val view = gridsHelper.viewPool().obtain() as AssetView
    return SellOrderViewHolder(view, listener@{ position: Int ->
      if (adapter.items.isEmpty()) {
        return@listener
      }
      val sellOrders = adapter.items.filterIsInstance<SellOrder>()
      // The position from the holder indexes the list of SellOrder items only, not the raw adapter
      // items.
      val sellOrder = sellOrders[position]
      val assetId = sellOrder.assetInfo.assetId
      // Auction orders open only among auction orders, all other orders among the non-auction ones
      when (sellOrder.sellingType) {
        LocalSellingType.AUCTION -> {
          GoodsDetailRouter.open(parent.context.toLaunchable(), assetId, items = sellOrders.filter {
            it.sellingType == LocalSellingType.AUCTION
          }.map {
            GoodsDetailItem.fromSellOrder(it, OriginPage.DISCOVERY_TOPIC_POST)
          })
        }
        // Null selling type counts as a normal sale; for orders [SELL a, AUCTION b, SELL c],
        // tapping c opens c with items [a, c].
        LocalSellingType.SELL, null -> {
          GoodsDetailRouter.open(parent.context.toLaunchable(), assetId, items = sellOrders.filter {
            it.sellingType != LocalSellingType.AUCTION
          }.map {
            GoodsDetailItem.fromSellOrderByPage(it, originPage = OriginPage.DISCOVERY_TOPIC_POST)
          })
        }
        else -> Unit
      }
    })
  }
}
