package app.listing.router

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.netease.buff.R
import com.netease.buff.entry.WebActivity
import com.netease.buff.userCenter.model.Coupon
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.endpoints.ApiEndpoints
import sv.ValueProvider
import ui.dialog.FormEncoder
import com.squareup.moshi.Types
import java.io.Serializable

/**
 * The way to the Plus membership: its web page (opened from a [Scene] or a source page) and the
 * coupon picker, whose answer comes back as a [CouponPickerResult].
 */
object MembershipRouter {

    /** The coupon picker's screen. */
    private const val COUPON_PICKER_CLASS = "app.coupon.select.CouponSelectorActivity"

    /** The benefits screen, and its extra asking it to scroll to the benefits the user lacks. */
    private const val BENEFITS_CLASS = "app.benefits.ui.MyBenefitsActivity"
    private const val EXTRA_JUMP_TO_UNOWNED = "jump_to_unowned"

    private const val EXTRA_ARG = "_arg"
    private const val EXTRA_RESULT_TYPE = "coupon_picker_result"
    private const val EXTRA_COUPON = "coupon"
    private const val EXTRA_COUPONS = "coupons"

    /** The part of the membership page to show. */
    enum class Target(override val value: String) : ValueProvider {
        BENEFITS("benefits")
    }

    /** What the user wanted to do when the membership page opened. */
    enum class Scene(override val value: String) : ValueProvider {
        NICKNAME_RENAME("nickname_rename")
    }

    /** What a coupon is picked for when an existing order changes. */
    enum class ChangeType(override val value: String) : ValueProvider {
        BILL_ORDER_CHANGE("bill_order_change")
    }

    /** How the coupon picker ended: no coupon, or one picked. */
    enum class CouponPickerResultType {
        NONE,
        SELECTED
    }

    /**
     * What the coupon picker is opened with: the bill it is for ([billType], [billId]), the
     * coupon picked so far and the coupons other items already use.
     */
    data class CouponPickerInput(
        val billType: String,
        val billId: String? = null,
        val selectedCouponId: String? = null,
        val orderCouponIds: List<String> = emptyList(),
        val otherCouponIds: List<String> = emptyList(),
        val goodsId: String? = null,
        val ownerId: String? = null,
        val price: String? = null,
        val orderId: String? = null,
        val keepOriginalCoupon: Boolean = false,
        val draftEnabled: Boolean = false
    ) : Serializable

    /** The coupon picker's answer; [coupons] is the list it loaded, when it loaded one. */
    data class CouponPickerResult(
        val type: CouponPickerResultType,
        val coupon: Coupon?,
        val coupons: List<Coupon>?
    )

    private fun premiumUrl(vararg query: Pair<String, String?>): String {
        val builder = Uri.parse(ApiEndpoints.userCenterPremiumPage()).buildUpon()
        query.forEach { (name, value) -> if (value != null) builder.appendQueryParameter(name, value) }
        return builder.build().toString()
    }

    /** The screen of [target]: the benefits list, scrolled to the unowned benefits when [jumpToUnowned]. */
    fun getIntent(context: Context, target: Target, jumpToUnowned: Boolean = false): Intent = when (target) {
        Target.BENEFITS -> Intent().setComponent(ComponentName(context, BENEFITS_CLASS)).putExtra(EXTRA_JUMP_TO_UNOWNED, jumpToUnowned)
    }

    fun getLaunchIntent(context: Context, target: Target): Intent = getIntent(context, target)

    /** Opens the membership page, telling it the page ([source]) and the [scene] it came from. */
    fun open(launchable: ActivityLaunchable, source: ValueProvider, scene: Scene? = null) {
        val context = launchable.launchableContext
        val url = premiumUrl("source" to source.value, "scene" to scene?.value)
        launchable.startLaunchableActivity(WebActivity.createIntent(context, url, context.getString(R.string.plus_member_title)), null)
    }

    /** The coupon picker for [input]. */
    fun createIntent(context: Context, input: CouponPickerInput): Intent =
        Intent().setComponent(ComponentName(context, COUPON_PICKER_CLASS)).putExtra(EXTRA_ARG, input)

    /** The coupon picker for a new sell order's fee discount. */
    fun buildCouponIntent(
        activity: Activity,
        sellInfoId: String?,
        orderCouponIds: List<String>,
        otherCouponIds: List<String>,
        selectedCouponId: String?,
        keepOriginalCoupon: Boolean,
        draftEnabled: Boolean,
        ownerId: String?,
        goodsId: String?
    ): Intent = createIntent(
        activity,
        CouponPickerInput(
            billType = "sell_order",
            billId = sellInfoId,
            selectedCouponId = selectedCouponId,
            orderCouponIds = orderCouponIds,
            otherCouponIds = otherCouponIds,
            goodsId = goodsId,
            ownerId = ownerId,
            keepOriginalCoupon = keepOriginalCoupon,
            draftEnabled = draftEnabled
        )
    )

    /** The coupon picker for changing an existing order ([changeType]) of [billId]. */
    fun buildIntent(
        activity: Activity,
        orderCouponId: String?,
        orderCouponIds: List<String>,
        otherCouponIds: List<String>?,
        selectedCouponId: String?,
        keepOriginalCoupon: Boolean,
        goodsId: String?,
        price: String?,
        orderId: String?,
        changeType: ChangeType,
        billId: String?
    ): Intent = createIntent(
        activity,
        CouponPickerInput(
            billType = changeType.value,
            billId = billId,
            selectedCouponId = selectedCouponId ?: orderCouponId,
            orderCouponIds = orderCouponIds,
            otherCouponIds = otherCouponIds.orEmpty(),
            goodsId = goodsId,
            price = price,
            orderId = orderId,
            keepOriginalCoupon = keepOriginalCoupon
        )
    )

    /** The picker's input, read back by the picker screen. */
    fun inputOf(intent: Intent): CouponPickerInput? = intent.getSerializableExtra(EXTRA_ARG) as? CouponPickerInput

    /** The answer the picker screen sets as its result. */
    fun createResult(type: CouponPickerResultType, coupon: Coupon?, coupons: List<Coupon>?): Intent = Intent().apply {
        putExtra(EXTRA_RESULT_TYPE, type.name)
        coupon?.let { putExtra(EXTRA_COUPON, FormEncoder.toJson(it, Coupon::class.java)) }
        coupons?.let { putExtra(EXTRA_COUPONS, FormEncoder.toJson(it, couponListType)) }
    }

    private val couponListType = Types.newParameterizedType(List::class.java, Coupon::class.java)

    /** Reads the picker's answer; an intent without one reads as no coupon picked. */
    @Suppress("UNCHECKED_CAST")
    fun parseResult(intent: Intent): CouponPickerResult {
        val type = CouponPickerResultType.values().firstOrNull { it.name == intent.getStringExtra(EXTRA_RESULT_TYPE) }
            ?: CouponPickerResultType.NONE
        val coupon = intent.getStringExtra(EXTRA_COUPON)?.let { FormEncoder.fromJson(it, Coupon::class.java) }
        val coupons = intent.getStringExtra(EXTRA_COUPONS)?.let { FormEncoder.fromJson(it, couponListType) as List<Coupon>? }
        return CouponPickerResult(type, coupon, coupons)
    }
}
