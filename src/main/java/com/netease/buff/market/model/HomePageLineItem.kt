/*
 * Flattens home-page sections into one ordered list of display rows: an optional banner, then, for
 * each section, a header, rows of up to gridCount items and a divider. buildLines chooses which
 * sections to show and in what order, and appendLines adds each section's rows to the shared list
 * it is given. Every row of a section stores the index of that section's header, and row ids
 * include the list size at the moment of insertion so that they stay distinct. The factory
 * functions only fill in the fields that each row type uses.
 */
package com.netease.buff.market.model

import android.content.res.Resources
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.network.response.HomePageResponse
import com.squareup.moshi.JsonClass
import nv.UniqueItem
import qe.AppSession
import sv.ValueProvider
import ue.UniqueIdentifiable
import kotlin.math.min

@JsonClass(generateAdapter = true)
data class HomePageLineItem(val id: String,
                            val type: LineType,
                            val title: String? = null,
                            val entry: Entry? = null,
                            val sellOrders: List<SellOrder> = mutableListOf(),
                            val marketGoods: List<MarketGoods> = mutableListOf(),
                            val topBanners: List<HomePageResponse.TopBanner> = mutableListOf(),
                            val homePageItem: HomePageItem? = null,
                            val headerPosition: Int = -1) : UniqueIdentifiable, UniqueItem {

    /**
     * MARKET_GOODS_RENT is declared here but is never produced by the shown builders.
     */
    enum class LineType(override val value: String) : ValueProvider {
        BANNER("banner"), SELL_ORDER("sell_order"), MARKET_GOODS("market_goods"), MARKET_GOODS_RENT("market_goods_rent"), HEADER("header"), BOTTOM_DIVIDER("divider")
    }

    override val uniqueId: String
        get() = id

    /**
     * Every line counts as valid; section validity is decided earlier by HomePageItem.isValid.
     */
    override fun isValid(): Boolean {
        return true
    }

    companion object Factory {
        /**
         * 将一个首页 item 拆分为标题行、按 [gridCount] 分组的内容行和底部分隔行
         */
        fun appendLines(list: MutableList<HomePageLineItem>, item: HomePageItem, gridCount: Int) {
            // Items whose dataType is null add nothing at all, not even a header or a divider.
            // gridCount must be positive, because a step of zero or less throws even when count is
            // 0.
            when (item.dataType) {
                HomePageItem.ItemType.SELL_ORDER -> {
                    val count = min(item.count, item.sellOrderList.size)
                    // This is the index the header is about to take. For example, after a banner
                    // the list holds one line, so headerPosition is 1 and the header id is
                    // "header1"; with count 5 and gridCount 2 the rows follow at 2 and 3 and the
                    // divider is "divider4".
                    val headerPosition = list.lastIndex + 1
                    list.add(HomePageLineItem.createHeader("${LineType.HEADER.value}${list.size}", item.title, item.entry, item, headerPosition))
                    for (i in 0 until count step gridCount) {
                        val sellOrders = mutableListOf<SellOrder>()
                        // A full row is taken whenever all of its items exist; the remainder is
                        // kept only when it is the first row. E.g. count 3, gridCount 4 gives one
                        // row [0..2]; count 5, gridCount 2 gives rows [0,1] and [2,3], and index 4
                        // gets no row.
                        if (i + gridCount <= count) {
                            for (j in 0 until gridCount) {
                                sellOrders.add(item.sellOrderList[i + j])
                            }
                        } else if (i == 0) {
                            for (j in i until count) {
                                sellOrders.add(item.sellOrderList[j])
                            }
                        }
                        if (sellOrders.isNotEmpty()) {
                            // The id combines the last order's id with the current list size, so
                            // the same order shown in two sections still yields different ids.
                            // Sell-order rows keep the section entry.
                            list.add(HomePageLineItem.createSellOrderLine("${sellOrders.last().id}${list.size}", sellOrders, headerPosition, item.entry))
                        }
                    }
                    // The divider is added even when count is 0, so an empty section still shows a
                    // header followed by a divider.
                    list.add(HomePageLineItem.createDivider("${LineType.BOTTOM_DIVIDER.value}${list.size}", headerPosition))
                }
                // Uses the same row rule as above over goodsList, but the goods rows do not carry
                // the entry.
                HomePageItem.ItemType.MARKET_GOODS -> {
                    val count = min(item.count, item.goodsList.size)
                    val headerPosition = list.lastIndex + 1
                    list.add(HomePageLineItem.createHeader("${LineType.HEADER.value}${list.size}", item.title, item.entry, item, headerPosition))
                    for (i in 0 until count step gridCount) {
                        val marketGoods = mutableListOf<MarketGoods>()
                        if (i + gridCount <= count) {
                            for (j in 0 until gridCount) {
                                marketGoods.add(item.goodsList[i + j])
                            }
                        } else if (i == 0) {
                            for (j in i until count) {
                                marketGoods.add(item.goodsList[j])
                            }
                        }
                        if (marketGoods.isNotEmpty()) {
                            list.add(HomePageLineItem.createGoodsLine("${marketGoods.last().id}${list.size}", marketGoods, headerPosition))
                        }
                    }
                    list.add(HomePageLineItem.createDivider("${LineType.BOTTOM_DIVIDER.value}${list.size}", headerPosition))
                }
                else -> {}
            }
        }

        /**
         * The banner line, when present, is always first. The rest of the order depends on whether
         * a user is signed in.
         */
        fun buildLines(page: HomePageResponse.Page, gridCount: Int, res: Resources): List<HomePageLineItem> {
            val lines = mutableListOf<HomePageLineItem>()
            if (page.topBanners.isNotEmpty()) {
                lines.add(createBannerLine(page.topBanners))
            }

            val user = AppSession
            if (user.userId != null) {
                val marketTabs = app.market.filter.MarketTabs.getTabs(user.currentGame, res)
                // 特判为石英的已购
                val sellingItem = page.items.find { it.id == "goods.selling" }
                // The "goods.selling" section is placed directly after the banner, whatever its
                // dataType.
                if (sellingItem != null) {
                    appendLines(lines, sellingItem, gridCount)
                }
                // 特判为紫条 挑选出紫条
                val pageItems = page.items.filter { (it.id != "goods.selling" && it.dataType == HomePageItem.ItemType.SELL_ORDER) || it.dataType == HomePageItem.ItemType.SELL_ORDER }

                // 过滤出市场页添加的小紫条，大紫条，不加入到首页中
                val filterPageItems = pageItems.filter { homePageItem -> homePageItem.id !in marketTabs.map { it.id } }
                // 过滤掉石英
                val filterItems = filterPageItems.filter { it.id != "goods.selling" }

                // These are the sell-order sections that do not match any market tab id, minus
                // "goods.selling", kept in response order. The sections that do match a tab are
                // added after them, in the order of marketTabs. MARKET_GOODS sections other than
                // "goods.selling" get no lines in this branch.
                for (page in filterItems) {
                    appendLines(lines, page, gridCount)
                }

                // 根据顺序加入到lines数组中
                marketTabs.forEach { tabItem ->
                    pageItems.find { homePageItem ->  homePageItem.id == tabItem.id }?.let { item ->
                        appendLines(lines, item, gridCount)
                    }
                }
            } else {
                // When no user is signed in, every section is added in response order, and
                // appendLines skips those whose type is unknown.
                for (item in page.items) {
                    appendLines(lines, item, gridCount)
                }
            }
            return lines
        }

        /**
         * The id is the constant "banner", so a list holds at most one banner line.
         */
        fun createBannerLine(topBanners: List<HomePageResponse.TopBanner>) = HomePageLineItem(LineType.BANNER.value, LineType.BANNER, topBanners = topBanners)

        fun createHeader(id: String, title: String?, entry: Entry?, homePageItem: HomePageItem, headerPosition: Int) = HomePageLineItem(id, LineType.HEADER, title = title, entry = entry, homePageItem = homePageItem, headerPosition = headerPosition)

        fun createSellOrderLine(id: String, sellOrders: List<SellOrder>, headerPosition: Int, entry: Entry?) = HomePageLineItem(id, LineType.SELL_ORDER, entry = entry, sellOrders = sellOrders, headerPosition = headerPosition)

        /**
         * Unlike createSellOrderLine, this takes no entry, so goods rows have a null entry.
         */
        fun createGoodsLine(id: String, marketGoods: List<MarketGoods>, headerPosition: Int) = HomePageLineItem(id, LineType.MARKET_GOODS, marketGoods = marketGoods, headerPosition = headerPosition)

        fun createDivider(id: String, headerPosition: Int) = HomePageLineItem(id, LineType.BOTTOM_DIVIDER, headerPosition = headerPosition)

    }
}
