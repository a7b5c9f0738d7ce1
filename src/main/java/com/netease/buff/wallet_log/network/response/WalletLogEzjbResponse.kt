package com.netease.buff.wallet_log.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.wallet_log.model.WalletLogEjzbItem
import com.squareup.moshi.Json

/**
 * One page of the e-pay account's money movements, with the account's balances.
 */
data class WalletLogEzjbResponse(@Json(name = "data") val data: Data) : BaseResponse(), PageInfo.Pageable<WalletLogEjzbItem> {

    data class Data(
        @Json(name = "items") val items: List<WalletLogEjzbItem>,
        @Json(name = "summary") val summary: Summary,
        @Json(name = "total_count") val totalCount: Int = 0,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1
    )

    /** The balance that can be withdrawn and the one that can only be spent. */
    data class Summary(
        @Json(name = "balance") val balance: Double? = null,
        @Json(name = "secondary_balance") val secondaryBalance: Double? = null
    )

    val summary: Summary
        get() = data.summary

    override val pageInfo: PageInfo get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    override val items: List<WalletLogEjzbItem> get() = data.items

    /** The page as (page info, items), as the list reads it. */
    fun toPageData(): Pair<PageInfo, List<WalletLogEjzbItem>> = toPair()
}
