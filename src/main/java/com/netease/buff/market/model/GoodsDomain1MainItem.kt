package com.netease.buff.market.model

import origin.OriginPage

/**
 * The detail item of an asset the user owns, opened from a row of a list of [game] (from
 * [originPage]): with [showSellButton] the detail offers to sell it, with [sellPriceEnabled] it
 * shows the goods' lowest price on sale as the price to sell at; [goods] shows until the page
 * loads its own.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun GoodsDomain1MainItem(
    game: String,
    assetInfo: AssetInfo,
    originPage: OriginPage,
    showSellButton: Boolean = false,
    sellPriceEnabled: Boolean = false,
    goods: Goods? = null
): GoodsDetailItem = GoodsDetailItem(
    assetInfo.goodsId, assetInfo, originPage,
    showSellButton = showSellButton, sellPriceEnabled = sellPriceEnabled, initGoods = goods
)
