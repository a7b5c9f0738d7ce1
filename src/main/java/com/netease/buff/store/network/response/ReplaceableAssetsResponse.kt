package com.netease.buff.store.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.Inventory
import com.squareup.moshi.Json

/**
 * The assets that can be delivered instead of the asset of a sold bill order: the bill order, its
 * goods and the user's assets of that goods, all on one page.
 */
class ReplaceableAssetsResponse(@Json(name = "data") val data: Data) : BaseResponse(), PageInfo.Pageable<Inventory> {

    class Data(
        @Json(name = "goods") val goods: Goods,
        @Json(name = "bill_order") val billOrder: BillOrder,
        @Json(name = "items") val items: List<Inventory> = emptyList(),
    )

    override val items: List<Inventory> get() = data.items

    /** The whole list comes at once. */
    override val pageInfo: PageInfo get() = PageInfo(data.items.size, 1, 1)
}
