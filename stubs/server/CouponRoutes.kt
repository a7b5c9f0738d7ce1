/*
 * Stand-in for the app's API server: the user's coupons (`/api/activity/coupon/my`), filtered by
 * state (unused, used, expired) and by the bill type they pay off.
 */
package server

import java.util.WeakHashMap

/** A coupon of [userId] for bills of [type] (e.g. rename), in [state]. */
class UserCoupon(val id: String, val userId: String, val type: String, val name: String, var state: String = "unused")

private val couponsOfState = WeakHashMap<ServerState, MutableList<UserCoupon>>()

/** The coupons handed out on this server. */
val ServerState.coupons: MutableList<UserCoupon>
    get() = synchronized(couponsOfState) { couponsOfState.getOrPut(this) { mutableListOf() } }

fun installCoupons(table: RouteTable) {
    table.get("/api/activity/coupon/my", signedIn { call, state, user ->
        val wantedState = call.param("state")
        val type = call.param("type")
        val mine = state.coupons.filter { it.userId == user.id && (wantedState == null || it.state == wantedState) && (type == null || it.type == type) }
        Answers.ok(Shapes.page(mine, call.intParam("page_num", 1), call.intParam("page_size", 20)) { coupon ->
            linkedMapOf("id" to coupon.id, "name" to coupon.name, "state" to coupon.state, "can_use" to (coupon.state == "unused"))
        })
    })
}
