package com.netease.buff.core.router

import android.content.ComponentName
import android.content.Intent
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.userCenter.model.Coupon
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.userCenter.request.CouponsRequest
import support.BillOrderType
import java.io.Serializable

/**
 * The way to the points store's coupon center (where coupons are exchanged for points) and the
 * arguments of the coupon selector list.
 */
object BrariZoRouter {

    /** The points store's screen; its coupon tab lists the coupons to exchange. */
    private const val POINTS_ACTIVITY = "com.netease.buff.points_coupons.ui.activity.PointsActivity"

    /** What a coupon is exchanged for when the coupon center opens from a flow. */
    enum class CouponScene(val value: String) {
        WITHDRAW("withdraw")
    }

    /**
     * What the coupon selector lists: the coupons of [billType] for [appId] (and, when given, the
     * seller, goods, state and category), the one picked so far, and for withdrawals the pay
     * method and the amounts ([alipayValue], [epayValue]) a coupon must cover. Fee-discount
     * coupons must match the limit targets they set; [excludedCouponIds] are taken by other
     * items and never listed.
     */
    data class CouponSelectorArgs(
        val appId: String,
        val billType: BillOrderType,
        val selectedCouponId: String? = null,
        val sellerId: String? = null,
        val goodsId: String? = null,
        val status: CouponsRequest.Status? = null,
        val category: String? = null,
        val entryType: Entry.Type? = null,
        val payMethod: Coupon.PayMethod? = null,
        val alipayValue: Double = 0.0,
        val epayValue: Double = 0.0,
        val firstLimitTarget: Int? = null,
        val secondLimitTarget: Int? = null,
        val excludedCouponIds: List<String> = emptyList()
    ) : Serializable {

        /** [coupons] without the ones other items already use. */
        fun filterApplicable(coupons: List<Coupon>): List<Coupon> = coupons.filter { it.id !in excludedCouponIds }
    }

    /**
     * Opens the coupon center, coming from [entryType] for [scene]; a coupon code it hands back
     * comes as the result's "c" extra, to [requestCode].
     */
    fun openCouponCenter(launchable: ActivityLaunchable, entryType: Entry.Type?, scene: CouponScene?, requestCode: Int?) {
        val intent = Intent().apply {
            component = ComponentName(launchable.launchableContext, POINTS_ACTIVITY)
            putExtra("e", entryType)
            putExtra("exchange_coupon_scene", scene?.value)
        }
        launchable.startLaunchableActivity(intent, requestCode)
    }
}
