/*
 * Wraps one home-page section decoded by Moshi (a sell-order block or a goods block) and gives it
 * an identity and a validity check for list handling. The raw data_type string is resolved once
 * into dataType, and both toMarketTabItem and the line builder branch on that value. Validation
 * binds each sell order to its goods from goodsInfos, so calling isValid also changes the orders
 * in the list.
 */
package com.netease.buff.market.model

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import app.market.types.TabKind as MarketTabType
import nv.UniqueItem
import sv.ValueProvider
import ue.UniqueIdentifiable

/**
 * 首页的单条item信息, 用来表示求购单, 小紫条，大紫条
 * @param count 显示多少条
 */
@JsonClass(generateAdapter = true)
data class HomePageItem(@Json(name = "id") val id: String,
                        @Json(name = "title") val title: String,
                        @Json(name = "data_type") val dataTypeOriginal: String,
                        @Json(name = "entry") val entry: Entry? = null,
                        @Json(name = "count") val count: Int,
                        @Json(name = "sell_orders") val sellOrderList: List<SellOrder> = mutableListOf(),
                        @Json(name = "goods") val goodsList: List<MarketGoods> = mutableListOf(),
                        @Json(name = "goods_infos") val goodsInfos: Map<String, Goods>? = null) : UniqueIdentifiable, UniqueItem {

    /**
     * Each value is compared with the data_type string to derive dataType; a string that matches
     * neither constant leaves dataType null.
     */
    @JsonClass(generateAdapter = false)
    enum class ItemType(override val value: String) : ValueProvider {
        SELL_ORDER("sell_orders"), MARKET_GOODS("goods")
    }

    /**
     * 为每个求购单绑定对应的商品信息，有任何一个找不到商品时返回 false
     */
    fun bindGoods(sellOrderList: List<SellOrder>, goodsInfo: Map<String, Goods>?): Boolean {
        // Stops at the first order whose goodsId has no entry and returns false, so orders earlier
        // in the list stay bound. An empty list returns true; a null map with any orders returns
        // false.
        sellOrderList.forEach {
            val goods = goodsInfo?.get(it.goodsId)
            if (goods == null) {
                return false
            } else {
                it.goods = goods
            }
        }
        return true
    }

    /**
     * Besides checking the title, this writes goods into every sell order it can match, so
     * validity depends on goodsInfos covering all goodsId values.
     */
    override fun isValid(): Boolean {
        // CHECK 为什么这里不检验小紫条，大紫条的商品

        return Validator.validate("title", title) && bindGoods(sellOrderList, goodsInfos)
    }

    /**
     * Keyed by title rather than id, so two sections with the same title get the same uniqueId.
     */
    override val uniqueId: String
        get() = title

    /**
     * The built-in market tabs, by the [id] their [MarketTabItem] carries.
     */
    enum class Type(val id: String) {
        HOMEPAGE("homepage"),
        GOODS_SELLING("goods_selling"),
        GOODS_BUYING("goods_buying"),
        GOODS_RENTING("goods_renting"),
        TOP_BOOKMARKED("top_bookmarked"),
        RECOMMENDED("recommended"),
        TRENDS("trends"),
        TRENDS_V2("trends_v2"),
        PACKAGE_DEAL("package_deal"),
        SPECULATION("speculation"),
        URGENT_SALE("urgent_sale")
    }

    // 当前item类型
    val dataType = ItemType.values().find { it.value == dataTypeOriginal }

    /**
     * 转化为市场页使用的 [MarketTabItem]
     */
    fun toMarketTabItem(): MarketTabItem? {
        // A SELL_ORDER item becomes a tab only when its entry type is ZONE; a MARKET_GOODS item
        // becomes one for ZONE or MARKET_SELLING. A null dataType or a null entry gives null.
        return when (dataType) {
            ItemType.SELL_ORDER -> {
                when (entry?.type) {
                    Entry.Type.ZONE.value -> MarketTabItem(id, MarketTabType.ZONE.value, title, entry)
                    else -> null
                }
            }
            ItemType.MARKET_GOODS -> {
                when (entry?.type) {
                    Entry.Type.ZONE.value -> MarketTabItem(id, MarketTabType.ZONE.value, title, entry)
                    Entry.Type.MARKET_SELLING.value -> MarketTabItem(id, MarketTabType.MARKET_SELLING.value, title, entry)
                    else -> null
                }
            }
            else -> null
        }
    }
}
