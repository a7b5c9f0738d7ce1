/*
 * Stand-in for the app's API server: the user's reward points (`/account/api/reward_point_info`),
 * the coupon classes the points store offers (`/account/api/reward_point_coupon_classes`) and the
 * exchange of points for a coupon (`/account/api/reward_point_exchange_coupon`), which takes the
 * points and hands the user a coupon of the class.
 */
package server

import java.util.WeakHashMap

/** A coupon class of the points store: [points] buys one coupon of [couponType]. */
class CouponClassOffer(val id: String, val name: String, val points: Int, val couponType: String)

private class PointsBook {
    val points = HashMap<String, Int>()
    val offers = mutableListOf<CouponClassOffer>()
}

private val pointsOfState = WeakHashMap<ServerState, PointsBook>()

private val ServerState.pointsBook: PointsBook
    get() = synchronized(pointsOfState) { pointsOfState.getOrPut(this) { PointsBook() } }

/** The reward points of each user (by id); none counts as 0. */
val ServerState.rewardPoints: MutableMap<String, Int>
    get() = pointsBook.points

/** The coupon classes the points store offers. */
val ServerState.couponClassOffers: MutableList<CouponClassOffer>
    get() = pointsBook.offers

object PointsRoutes {

    fun installPoints(table: RouteTable) {
        table.get("/account/api/reward_point_info", signedIn { _, state, user ->
            val points = state.rewardPoints[user.id] ?: 0
            Answers.ok(linkedMapOf("points" to points, "available" to points))
        })
        table.get("/account/api/reward_point_coupon_classes", signedIn { call, state, _ ->
            Answers.ok(Shapes.page(state.couponClassOffers.toList(), call.intParam("page_num", 1), call.intParam("page_size", 20)) { offer ->
                linkedMapOf(
                    "id" to offer.id, "name" to offer.name, "points" to offer.points, "coupon_type" to offer.couponType,
                    "exchangeable" to true,
                    "dispense" to linkedMapOf("available" to true, "message" to null),
                )
            })
        })
        table.post("/account/api/reward_point_exchange_coupon", signedIn { call, state, user ->
            val offer = state.couponClassOffers.firstOrNull { it.id == call.param("coupon_class_id") }
                ?: return@signedIn Answers.invalidArgument("No such coupon class")
            val points = state.rewardPoints[user.id] ?: 0
            if (points < offer.points) return@signedIn Answers.error("Reward Points Insufficient", "Not enough points")
            state.rewardPoints[user.id] = points - offer.points
            val coupon = UserCoupon("C" + (state.coupons.size + 1), user.id, offer.couponType, offer.name)
            state.coupons.add(coupon)
            Answers.ok(linkedMapOf("coupon_id" to coupon.id))
        })
    }
}
