/*
 * Models one market-goods tab as a numeric id plus its label, written to JSON under the keys "id"
 * and "text". TabSealedId gives names to the known numbers, and Undefined holds any other number.
 * fromTab turns the router's tab enum into an id. The numbers do not follow declaration order:
 * UserShow is 6, PaintWearRank is 7 and SoldHistory is 8.
 */
package com.netease.buff.market_goods.model

import cw.Identifiable
import com.netease.buff.core.router.MarketGoodsRouter
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Tab(@Json(name = "id") val tabId: TabSealedId, @Json(name = "text") val text: String) : Serializable {

    sealed class TabSealedId(override val id: Int) : Identifiable<Int> {
        data object Selling : TabSealedId(1)
        data object UrgentSelling : TabSealedId(2)
        data object Rent : TabSealedId(3)
        data object PackageSelling : TabSealedId(4)
        data object Buying : TabSealedId(5)
        data object SoldHistory : TabSealedId(8)
        data object PriceTrend : TabSealedId(9)
        data object UserShow : TabSealedId(6)
        data object PaintWearRank : TabSealedId(7)
        data object Recommend : TabSealedId(10)
        /**
         * As a data class, two Undefined values with the same id are equal.
         */
        data class Undefined(override val id: Int) : TabSealedId(id)

        /**
         * This is declared on instances rather than on a companion, so a caller needs some
         * TabSealedId to call it, and the receiver is never read. Each router tab maps to a named
         * id and never to Undefined; for example, RELATED_NEWS maps to Recommend (10).
         */
        fun fromTab(tab: MarketGoodsRouter.MarketGoodsTab) = when (tab) {
            MarketGoodsRouter.MarketGoodsTab.SELLING -> TabSealedId.Selling
            MarketGoodsRouter.MarketGoodsTab.URGENT_SELLING -> TabSealedId.UrgentSelling
            MarketGoodsRouter.MarketGoodsTab.RENT -> TabSealedId.Rent
            MarketGoodsRouter.MarketGoodsTab.PACKAGE_SELLING -> TabSealedId.PackageSelling
            MarketGoodsRouter.MarketGoodsTab.BUYING -> TabSealedId.Buying
            MarketGoodsRouter.MarketGoodsTab.SOLD_HISTORY -> TabSealedId.SoldHistory
            MarketGoodsRouter.MarketGoodsTab.PRICE_CHART -> TabSealedId.PriceTrend
            MarketGoodsRouter.MarketGoodsTab.USER_SHOW -> TabSealedId.UserShow
            MarketGoodsRouter.MarketGoodsTab.RANK -> TabSealedId.PaintWearRank
            MarketGoodsRouter.MarketGoodsTab.RELATED_NEWS -> TabSealedId.Recommend
        }
    }
}
