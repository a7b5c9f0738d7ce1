/*
 * Seeds three coupons for the signed-in user into the fake server's state. It then opens the
 * picker with the intent the router builds for a bill-order change, and checks both what the
 * picker lists and what it returns once a row is tapped. The coupons go in before the picker is
 * built, so they are there when it loads. Signing out after each test keeps one session from
 * leaking into the next.
 */
package app.coupon.select

import android.app.Activity
import app.listing.router.MembershipRouter
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.UserCoupon
import server.coupons

/** The coupon picker an order's fee-discount change opens lists the user's unused fee-discount coupons, and the one tapped is handed back. */
@RunWith(RobolectricTestRunner::class)
class CouponSelectorActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun theTappedFeeDiscountCouponIsHandedBack() {
        val user = api.signInApp()
        // Only C1 is a fee_discount coupon not marked used: C2 fails on its state and C3 on its
        // type.
        api.state.coupons += UserCoupon("C1", user.id, "fee_discount", "Fee 50% off")
        api.state.coupons += UserCoupon("C2", user.id, "fee_discount", "Fee 20% off", state = "used")
        api.state.coupons += UserCoupon("C3", user.id, "rename", "Free rename")

        // As the order detail's coupon row opens the picker (OrderHistoryActions.PopulateCouponsAction).
        val host = hostScreen()
        val intent = MembershipRouter.buildIntent(host, null, emptyList(), null, null, false, "G1", "75.00", "T1",
            MembershipRouter.ChangeType.BILL_ORDER_CHANGE, "B1")
        val picker = Robolectric.buildActivity(CouponSelectorActivity::class.java, intent).setup().get()

        // awaitText waits until the list has loaded; without it the two assertNull checks below
        // would pass on a screen that is still empty.
        val name = api.awaitText(picker, "Fee 50% off")
        assertNull(findText(picker, "Fee 20% off"))
        assertNull(findText(picker, "Free rename"))
        rowOf(name).findViewById<android.view.View>(R.id.couponContainer).performClick()

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The result is read back through the same router that built the request intent.
        val result = MembershipRouter.parseResult(shadowOf(picker).resultIntent)
        assertEquals(MembershipRouter.CouponPickerResultType.SELECTED, result.type)
        assertEquals("C1", result.coupon!!.id)
    }
}
