package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.CouponsResponse
import http.NameValuePair

/**
 * One page of the user's coupons, narrowed to a state (unused, used, expired), to the bill type
 * they pay off and, for a given order, to the ones that apply to it.
 *
 * Callers name the arguments in several ways: the state as `state`/`tab`/`status`/`overTime`, the
 * bill type as `type`/`billType`/`billFlow`/`couponGroup`, the game as `game`/`appId`. The first
 * one given is sent; arguments left null are not sent.
 */
class CouponsRequest(
    pageNum: Int,
    pageSize: Int,
    game: String? = null,
    status: String? = null,
    billType: String? = null,
    price: String? = null,
    sellOrderId: String? = null,
    state: String? = null,
    tab: String? = null,
    overTime: String? = null,
    type: String? = null,
    billFlow: String? = null,
    couponGroup: String? = null,
    appId: String? = null,
    assetId: String? = null,
    sellerId: String? = null,
    goodsId: String? = null,
    category: String? = null,
    paginated: Boolean = false,
    billOrderId: String? = null,
) : ApiRequest<CouponsResponse>(
    Method.GET,
    ApiEndpoints.myActivityCoupon(),
    listOfNotNull(
        NameValuePair("page_num", pageNum.toString()),
        NameValuePair("page_size", pageSize.toString()),
        (game ?: appId)?.let { NameValuePair("game", it) },
        (state ?: tab ?: status ?: overTime)?.let { NameValuePair("state", it) },
        (type ?: billType ?: billFlow ?: couponGroup)?.let { NameValuePair("type", it) },
        price?.let { NameValuePair("price", it) },
        sellOrderId?.let { NameValuePair("sell_order_id", it) },
        assetId?.let { NameValuePair("asset_id", it) },
        sellerId?.let { NameValuePair("seller_id", it) },
        goodsId?.let { NameValuePair("goods_id", it) },
        category?.let { NameValuePair("category", it) },
        if (paginated) NameValuePair("paginated", "1") else null,
        billOrderId?.let { NameValuePair("bill_order_id", it) },
    ).toTypedArray()
) {
    /** The coupon states the list can be narrowed to. */
    enum class State(val value: String) {
        UNUSED("unused"),
    }

    /** Same states as [State], for callers that name them status; [key] is the sent value. */
    enum class Status(val value: String) {
        UNUSED("unused");

        val key: String
            get() = value
    }

    /** Same states as [State], for callers that sort by them; [code] is the sent value. */
    enum class Sort(val code: String) {
        UNUSED("unused"),
    }
}
