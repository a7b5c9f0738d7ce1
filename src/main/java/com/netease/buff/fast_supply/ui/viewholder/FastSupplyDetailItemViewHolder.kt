package com.netease.buff.fast_supply.ui.viewholder

import app.like.CurrencyFormatter
import app.paging.PagingViewHolder
import com.netease.buff.fast_supply.network.response.FastSupplyDetailResponse
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView

/** A row of the fast-supply result page: the item's goods, the price it went for and its state. */
class FastSupplyDetailItemViewHolder(private val view: GoodsItemFullWidthView) : PagingViewHolder<FastSupplyDetailResponse.Item>(view) {

    override fun render(dataPosition: Int, item: FastSupplyDetailResponse.Item) {
        view.setIcon(item.iconUrl)
        view.setName(item.name)
        view.setPrice(CurrencyFormatter.formatDualCurrencyString(item.price))
        view.setStateText(item.stateText)
    }
}
