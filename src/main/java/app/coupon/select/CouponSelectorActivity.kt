package app.coupon.select

import android.app.Activity
import androidx.fragment.app.Fragment
import app.listing.router.MembershipRouter
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.buff.core.router.BrariZoRouter
import com.netease.buff.userCenter.model.Coupon
import support.BillOrderType

/**
 * The coupon picker that [MembershipRouter.createIntent] opens: lists the coupons for the bill of
 * the caller's [MembershipRouter.CouponPickerInput] and hands the picked one back as the result
 * ([MembershipRouter.createResult]).
 */
class CouponSelectorActivity : BaseListActivity() {

    private val input: MembershipRouter.CouponPickerInput? by lazy { MembershipRouter.inputOf(intent) }

    /**
     * A bill type the coupon list knows is used as it is; the others (a new sell order, the change
     * of an order's coupon) pay their fee with a fee-discount coupon.
     */
    override fun createFragment(): Fragment {
        val input = input
        val billType = BillOrderType.values().firstOrNull { it.value == input?.billType } ?: BillOrderType.FEE_DISCOUNT
        return CouponSelectorFragment.newInstance(
            BrariZoRouter.CouponSelectorArgs(
                appId = PersistentConfig.appId,
                billType = billType,
                selectedCouponId = input?.selectedCouponId,
                sellerId = input?.ownerId,
                goodsId = input?.goodsId,
                excludedCouponIds = input?.otherCouponIds.orEmpty()
            )
        )
    }

    /** Ends the picker with [coupon] picked (or none), [coupons] being the list it loaded. */
    fun onCouponSelected(type: MembershipRouter.CouponPickerResultType, coupon: Coupon?, coupons: List<Coupon>?) {
        setResult(Activity.RESULT_OK, MembershipRouter.createResult(type, coupon, coupons))
        finish()
    }
}
