package com.netease.buff.package_deal.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.MelnoTecDetailItem
import com.squareup.moshi.Json

/**
 * The goods of one package (`/api/market/bundle_inventory/overview`): one item a goods, with how
 * many of it the package holds, and the [Summary] of the whole package.
 */
class PackageOverviewResponse(@Json(name = "data") val data: Page) : BaseResponse(), PageInfo.Pageable<MelnoTecDetailItem> {

    data class Page(
        @Json(name = "items") val items: List<MelnoTecDetailItem>,
        @Json(name = "summary") val summary: Summary? = null,
        @Json(name = "total_count") val totalCount: Int = items.size,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val pageCount: Int = 1
    )

    /** How many assets the package holds and its price. */
    data class Summary(
        @Json(name = "asset_count") val assetCount: Int = 0,
        @Json(name = "price") val price: String? = null
    )

    override val items: List<MelnoTecDetailItem> get() = data.items

    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.pageCount)
}
