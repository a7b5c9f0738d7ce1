package com.netease.buff.market.model

/** One page of the asset detail that a listing row opens, paged over the listing's items: a [GoodsDetailItem]. */
typealias InspectEntry = GoodsDetailItem
