package app.endpoints

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.points_coupons.model.CouponClass
import com.netease.buff.points_coupons.response.PointsToCouponResponse

/**
 * Exchanges [points] for a coupon of the class [couponClassId] (of [couponType]), for the Steam
 * account [steamId]; the same [nonce] on a retry keeps the server from exchanging twice.
 */
class PointsToCouponRequest(
    couponClassId: String,
    points: Int,
    couponType: String?,
    nonce: String,
    steamId: String?
) : ApiRequest<PointsToCouponResponse>(
    Method.POST,
    ApiEndpoints.rewardPointExchangeCoupon(),
    body = mapOf(
        "coupon_class_id" to couponClassId,
        "points" to points,
        "coupon_type" to couponType,
        "nonce" to nonce,
        "steamid" to steamId
    ).filterValues { it != null }
) {
    companion object {
        /** The key of the nonce kept for exchanges of [couponClass]. */
        fun nonceKey(couponClass: CouponClass): String = "points_to_coupon_${couponClass.id}"
    }
}
