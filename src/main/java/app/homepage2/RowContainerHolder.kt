/*
 * Shows one horizontal row of AssetView children for a home page line, and each child opens the
 * detail of its goods when tapped. render first lets adjustRowLayout shape the container, then
 * wires the click listeners, then binds the goods to the children in order and hides the unused
 * ones. Each listener captures only its child index and looks up the goods in the current data at
 * tap time, so the listeners stay valid when the holder is reused.
 */
package app.homepage2

import android.widget.LinearLayout
import tracking.Tracker
import app.assetview.bindMarketGoods
import app.assetview.bindMarketGoodsCompact as bindRentGoods
import app.paging.PagingViewHolder
import app.resources.ColorRes
import app.util.clickWith
import extensions.color
import extensions.hide
import util.launchable
import extensions.show
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.model.HomePageLineItem
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.view.goodsList.AssetView

/**
 * 一个水平的列表，点击直接打开商品详情
 */
class RowContainerHolder(
    val containerView: LinearLayout,
    val adjustRowLayout: (containerView: LinearLayout) -> Unit
) : PagingViewHolder<HomePageLineItem>(containerView) {

    /**
     * The child count when listeners were last attached; starts at 0.
     */
    private var renderedChildCount: Int = 0

    private lateinit var data: HomePageLineItem

    /**
     * 首先监听点击
     */
    fun bindRowChildren() {
        val count = containerView.childCount
        // Skips rewiring when the child count hasn't changed since the last bind.
        if (count == renderedChildCount) return

        val layout = containerView
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i)
            // Captures index i; the goods is read from the latest data when the tap happens.
            child.clickWith {
                openGoodsDetail(i)
            }

            (child as AssetView).moreTextColor = color(ColorRes.moreText)
        }

        renderedChildCount = count
    }

    /**
     * Only rent lines open on the rent tab; every other line type passes no tab.
     */
    private fun openGoodsDetail(index: Int) {
        val goods = data.marketGoods[index] as MarketGoods
        data.homePageItem?.id?.let(Tracker::onGoodsClicked)
        MarketGoodsRouter.launchFromMarketGoods(
            containerView.context.launchable(),
            goods.id,
            goods.game,
            when (data.type) {
                HomePageLineItem.LineType.MARKET_GOODS,
                HomePageLineItem.LineType.BANNER,
                HomePageLineItem.LineType.SELL_ORDER,
                HomePageLineItem.LineType.HEADER,
                HomePageLineItem.LineType.BOTTOM_DIVIDER -> null
                HomePageLineItem.LineType.MARKET_GOODS_RENT -> MarketGoodsRouter.MarketGoodsTab.RENT
            },
            goods,
            goods.toFilterItemMap()
        )
    }

    override fun render(dataPosition: Int, item: HomePageLineItem) {
        data = item
        // Runs before bindRowChildren, so any children it adds are counted and wired.
        adjustRowLayout(containerView)
        bindRowChildren()

        val count = containerView.childCount
        // The child at each index shows the goods at that index. Line types other than the two
        // listed leave the child unbound but visible.
        item.marketGoods.forEachIndexed { index, goods ->
            val child = containerView.getChildAt(index) as AssetView
            child.show()
            when (item.type) {
                HomePageLineItem.LineType.MARKET_GOODS -> child.bindMarketGoods(goods as MarketGoods)
                HomePageLineItem.LineType.MARKET_GOODS_RENT -> child.bindRentGoods(goods as MarketGoods)
                else -> {}
            }
        }
        // Hides leftover children; e.g. 4 children and 3 goods hide the child at index 3.
        for (i in item.marketGoods.size until count) {
            val child = containerView.getChildAt(i)
            child.hide()
        }
    }


}
