package com.netease.buff.market.model

/** One page of the asset detail that a selling row opens, paged over the panel's items: a [GoodsDetailItem]. */
typealias SellingAssetSummary = GoodsDetailItem
