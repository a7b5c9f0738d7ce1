package com.netease.buff.points_coupons.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.points_coupons.model.CouponClass
import com.squareup.moshi.Json

/**
 * One page of the points store's coupon classes, with the lottery banner above them and the
 * class to offer at once ([Data.couponClassToExchange], when the store opens from a flow).
 */
data class CouponClassesResponse(@Json(name = "data") val data: Data) : BaseResponse(), PageInfo.Pageable<CouponClass> {

    data class Data(
        @Json(name = "items") val items: List<CouponClass> = emptyList(),
        @Json(name = "total_count") val totalCount: Int = 0,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1,
        @Json(name = "lottery_entry") val lotteryEntry: LotteryEntry? = null,
        @Json(name = "coupon_class_to_exchange") val couponClassToExchange: CouponClass? = null
    )

    /** The banner of the points lottery: its picture and the web page it opens. */
    data class LotteryEntry(
        @Json(name = "url") val url: String = "",
        @Json(name = "image") val imageUrl: String? = null
    )

    override val pageInfo: PageInfo
        get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    override val items: List<CouponClass>
        get() = data.items
}
