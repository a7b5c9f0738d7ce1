/*
 * Wraps one page of coupons as PageInfo.Pageable. data and page are the same object, and items and
 * coupons are the same list.
 */
package com.netease.buff.userCenter.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.userCenter.model.Coupon
import com.squareup.moshi.Json

/**
 * One page of the user's coupons.
 */
data class CouponsResponse(@Json(name = "data") val data: Data) : BaseResponse(), PageInfo.Pageable<Coupon> {

    /**
     * The paging fields default to page 1 of 1 with a total of 0.
     */
    data class Data(
        @Json(name = "items") val items: List<Coupon>,
        @Json(name = "total_count") val totalCount: Int = 0,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1
    ) {
        /** Same as [items]. */
        val coupons: List<Coupon>
            get() = items
    }

    /** The page itself. */
    val page: Data
        get() = data

    /**
     * Built anew on each read from totalCount, pageNum and totalPage, in that order.
     */
    override val pageInfo: PageInfo
        get() = PageInfo(data.totalCount, data.pageNum, data.totalPage)

    /** The coupons of the page. */
    override val items: List<Coupon>
        get() = data.items
}
