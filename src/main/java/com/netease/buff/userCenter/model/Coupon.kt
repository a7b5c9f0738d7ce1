/*
 * Coupon data parsed by Moshi that can draw its name, expiry and description into TextViews and
 * can decide whether it applies to a withdrawal. All three withdrawal checks read the optional
 * Info block, and a missing info, a missing amount or an amount string that does not parse as a
 * number makes them accept the coupon. The per-channel checks reject a coupon whose pay method is
 * limited to the other channel before they compare any amounts.
 */
package com.netease.buff.userCenter.model

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.widget.TextView
import spans.ColorSpan
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.WithdrawParams
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable
import common.TimeUtils
import ui.dialog.HighlightTextFormatter
import nv.UniqueItem
import sv.ValueProvider
import util.appendText
import util.dpToPx
import extensions.hide
import sv.parseColor
import extensions.show

@JsonClass(generateAdapter = true)
data class Coupon(
        @Json(name = "id") val id: String,
        @Json(name = "can_use") val available: Boolean? = null,
        @Json(name = "auto_use") val autoUse: Boolean = false,
        @Json(name = "description") val desc: String = "",
        @Json(name = "dispense_source") val dispenseSource: BenefitCouponDispenseSource? = null,
        @Json(name = "entry") val entryUnfixed: Entry? = null,
        @Json(name = "expire_time") val expireTime: ExpireTime? = null,
        @Json(name = "name") val name: String = "",
        @Json(name = "tab_color") val color: String? = null,
        @Json(name = "used_at") val usedAt: Long? = null,
        @Json(name = "detail_entry") val detailEntry: Entry? = null,
        @Json(name = "confirm_entry") val confirmEntry: PromptTextConfig? = null,
        @Json(name = "info") val info: Info? = null,
        @Json(name = "state") val state: String? = null,
        @Json(name = "is_new") val isNew: Boolean = false,
        @Json(name = "min_price") val minPrice: Double? = null,
        @Json(name = "cannot_use_tips") val cannotUseTips: String? = null
) : UniqueItem {

    enum class PayMethod(override val id: Int) : cw.Identifiable<Int> {
        ALIPAY(4),
        EPAY(2);
    }

    /**
     * Computed once when the coupon is built, and black when tab_color is absent or parseColor
     * yields null.
     */
    val tabColorInt = color?.parseColor() ?: Color.BLACK

    // Entry resolved against this coupon's id
    val resolvedEntry by lazy {
        // Null when the response has no entry; lazy, so the conversion runs at most once per
        // instance and only when first read.
        if (entryUnfixed != null) WithdrawParams.toEntry(entryUnfixed, id) else null
    }

    override val uniqueId get() = id

    /**
     * Without a dispense source the plain name is shown; otherwise the name, a spaced gap span and
     * the source's own text are joined into one spannable.
     */
    fun renderName(nameView: TextView) {
        val nameString: CharSequence
        if (dispenseSource == null) {
            nameString = this.name
        } else {
            val resources = nameView.resources
            val builder = SpannableStringBuilder()
            builder.appendText(this.name)
            builder.appendText(" ", ColorSpan(resources.dpToPx(4)))
            dispenseSource.appendTo(builder, false)
            nameString = builder
        }
        nameView.text = nameString
    }

    /**
     * The label prefers message_v2 over message. The date view shows only when there is no
     * override and a time exists; the time is in seconds and is multiplied by 1000 before
     * formatting.
     */
    fun renderExpire(stateLabelView: TextView, expireDateView: TextView) {
        if (expireTime === null) {
            stateLabelView.hide()
            expireDateView.hide()
        } else {
            stateLabelView.show()
            stateLabelView.text = expireTime.messageOverride ?: expireTime.message

            val expireSeconds = expireTime.timeSeconds

            if (expireTime.messageOverride == null && expireSeconds != null) {
                expireDateView.show()
                expireDateView.text = HighlightTextFormatter.formatTime(expireSeconds * 1000L)
            } else {
                expireDateView.hide()
            }
        }
    }

    // Coupons limited to EPay do not apply to Alipay withdrawals
    fun checkAlipayThreshold(withdrawMinimum: Double, onNotApplicable: (() -> Unit)? = null, onBelowThreshold: (() -> Unit)? = null): Boolean {
        // Each early return treats incomplete data as applicable, so only a parseable amount is
        // ever checked.
        val info = this.info ?: return true
        val amount = info.amount ?: return true
        val amountDouble = amount.toDoubleOrNull() ?: return true

        // A pay-method mismatch calls onNotApplicable and returns before the amount comparison, so
        // onBelowThreshold never fires in that case.
        if (info.limitWithdrawCouponPayMethodId == PayMethod.EPAY) {
            onNotApplicable?.invoke()
            return false
        }

        // Example: amount "10" with withdrawMinimum 20 gives false and calls onBelowThreshold;
        // amount "20" gives true.
        return (amountDouble >= withdrawMinimum).also {
            if (!it) onBelowThreshold?.invoke()
        }
    }

    // Coupons limited to Alipay do not apply to EPay withdrawals
    fun checkEpayThreshold(withdrawMinimum: Double, onNotApplicable: (() -> Unit)? = null, onBelowThreshold: (() -> Unit)? = null): Boolean {
        val info = this.info ?: return true
        val amount = info.amount ?: return true
        val amountDouble = amount.toDoubleOrNull() ?: return true

        // Mirror of the Alipay check: only an Alipay-limited coupon is rejected here.
        if (info.limitWithdrawCouponPayMethodId == PayMethod.ALIPAY) {
            onNotApplicable?.invoke()
            return false
        }

        return (amountDouble >= withdrawMinimum).also {
            if (!it) onBelowThreshold?.invoke()
        }
    }

    /**
     * Example: an Alipay-limited coupon worth 50 with Alipay 30 and EPay 100 passes, because only
     * the Alipay share is compared. An unlimited coupon compares against the sum of 130 and fails.
     */
    fun canUseForAmounts(withdrawAlipayAmount: Double, withdrawEPayAmount: Double): Boolean {
        val withdrawAmount = withdrawAlipayAmount + withdrawEPayAmount
        val info = this.info ?: return true
        val coupon = info.amount ?: return true
        val couponDouble = coupon.toDoubleOrNull() ?: return true

        // Runs after the info checks, so nothing to withdraw accepts any coupon that has a
        // parseable amount.
        if (withdrawAlipayAmount == 0.0 && withdrawEPayAmount == 0.0) {
            return true
        }

        return when (info.limitWithdrawCouponPayMethodId) {
            PayMethod.ALIPAY -> {
                // A coupon limited to a channel with no withdrawal there is rejected even when the
                // other channel has a positive amount.
                withdrawAlipayAmount > 0 && couponDouble >= withdrawAlipayAmount
            }
            PayMethod.EPAY -> {
                withdrawEPayAmount > 0 && couponDouble >= withdrawEPayAmount
            }
            null -> couponDouble >= withdrawAmount
        }
    }

    fun renderDesc(descView: TextView) {
        descView.text = desc
    }

    @JsonClass(generateAdapter = true)
    data class ExpireTime(
            @Json(name = "message") val message: String? = null,
            @Json(name = "message_v2") val messageOverride: String? = null,
            @Json(name = "time") val timeSeconds: Long? = null,
            @Json(name = "is_expired") val pastExpirationTime: Boolean? = false
    ) {
        /**
         * Expired when the server flag is true, or when the current epoch seconds (milliseconds
         * divided by 1000 with truncation) have reached timeSeconds.
         */
        val isExpired: Boolean get() = (pastExpirationTime == true) || (timeSeconds != null && TimeUtils.currentTimeMillis() / 1000 >= timeSeconds)
    }

    @JsonClass(generateAdapter = true)
    data class Info(
            @Json(name = "amount") val amount: String? = null,
            @Json(name = "goods_id") val goodsId: String? = null,
            @Json(name = "paintwear") val paintwear: String? = null,
            @Json(name = "pay_method") val limitWithdrawCouponPayMethodId: PayMethod? = null,
            @Json(name = "first_limit") val firstLimit: Int? = null,
            @Json(name = "second_limit") val secondLimit: Int? = null
    )

    /**
     * Each state carries the string value that ValueProvider exposes.
     */
    enum class UseState(override val value: String) : ValueProvider {

        UNUSED("unused"),
        IN_USE("using");
    }

    /** [UseState], under the name the selling panel's rows use. */
    typealias State = UseState
}
