package nav

import android.content.Intent
import app.listing.router.MembershipRouter
import com.netease.buff.userCenter.model.Coupon

/**
 * The coupon picker's answer as the selling panel reads it: the picker screen is the one that
 * [MembershipRouter] opens, and its result intent is read by [MembershipRouter.parseResult].
 */
object CouponPicker {

    /** What the user did: left the picker without an answer, picked no coupon, or picked one. */
    enum class Action {
        UNCHANGED,
        NONE,
        SELECTED
    }

    /** The picker's answer: the [coupon] picked, and the coupons the picker loaded ([coupons]) when it loaded any. */
    data class Result(val action: Action, val coupon: Coupon?, val coupons: List<Coupon>?)

    /** Reads the picker's answer from its result [intent]; no intent (the picker was closed) leaves the coupon unchanged. */
    fun parseResult(intent: Intent?): Result {
        if (intent == null) {
            return Result(Action.UNCHANGED, null, null)
        }
        val result = MembershipRouter.parseResult(intent)
        val action = when (result.type) {
            MembershipRouter.CouponPickerResultType.NONE -> Action.NONE
            MembershipRouter.CouponPickerResultType.SELECTED -> Action.SELECTED
        }
        return Result(action, result.coupon, result.coupons)
    }
}
