package app.endpoints

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.points_coupons.response.CouponClassesResponse
import http.NameValuePair

/**
 * Fetches page [pageNum] of the coupon classes the points store exchanges; [exchangeCouponScene]
 * names the flow the store was opened from (e.g. withdraw), so the server can offer its class.
 */
class CouponRequest(pageNum: Int, pageSize: Int, exchangeCouponScene: String?) : ApiRequest<CouponClassesResponse>(
    Method.GET,
    ApiEndpoints.rewardPointCouponClasses(),
    listOfNotNull(
        NameValuePair("page_num", pageNum.toString()),
        NameValuePair("page_size", pageSize.toString()),
        exchangeCouponScene?.let { NameValuePair("scene", it) }
    ).toTypedArray()
)
