package com.netease.buff.core.router

import com.netease.buff.market.model.MarketGoods
import java.io.Serializable

/** What the goods page hands its tab pages. */
object Router {

    /**
     * A tab page's argument (under "_arg"): the [goods] of the page, kept as JSON, and what the page
     * was opened with ([activityArg]).
     */
    class RouterArg(private val goodsJson: ByteArray, val activityArg: MarketGoodsRouter.MarketGoodsActivityArg) : Serializable {

        constructor(goods: MarketGoods, activityArg: MarketGoodsRouter.MarketGoodsActivityArg) : this(goods.toJsonBytes(), activityArg)

        val goods: MarketGoods
            get() = MarketGoods.fromJsonBytes(goodsJson)!!
    }
}
