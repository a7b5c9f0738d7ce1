package app.listing.sell

import android.view.View
import app.like.formatDefaultCurrency
import app.sell2.ListingItem
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import extensions.hide
import sell.ListingViewModel

/** Draws the goods part of a listing row: icon, name, the tags and, for a stacked entry, its count and price. */
object ListingGoodsViewHolder {

    /**
     * Binds [item] into [goodsView]. [stacked] tells the row stands for a stack of items: the
     * count then shows under the name. [extra] holds what other lists add under the goods; it is
     * hidden here. [onClick] runs on a tap on the goods, when given.
     */
    fun bindGoods(
        goodsView: GoodsItemFullWidthView,
        item: ListingItem,
        stacked: Boolean,
        viewModel: ListingViewModel,
        extra: View,
        showTags: Boolean,
        onClick: (() -> Unit)?,
    ) {
        val goods = item.orderInfo().goods().goods()?.goods
        goodsView.setIcon(goods?.iconUrl)
        goodsView.setName(goods?.name.orEmpty())
        if (showTags && goods != null) {
            goodsView.setTags(goods.appId, goods.tags, null)
        }
        goodsView.setDescription(if (stacked && item.stackCount() > 1) "x${item.stackCount()}" else null)
        // In a price change the order's current price shows beside the new one.
        goodsView.setSecondaryPrice(if (!viewModel.isSellMode) item.orderInfo().sellOrder()?.price?.formatDefaultCurrency() else null)
        extra.hide()
        if (onClick != null) {
            goodsView.setOnClickListener { onClick() }
        } else {
            goodsView.setOnClickListener(null)
            goodsView.isClickable = false
        }
    }
}
