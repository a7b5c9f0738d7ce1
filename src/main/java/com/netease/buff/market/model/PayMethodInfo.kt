/*
 * Describes one pay method as the server's JSON sends it, turned into Kotlin objects by Moshi's
 * generated adapters, with nested types for tags, a split-pay amount range, a combined sub-payment
 * and pay channels. Some values are worked out once when an instance is built: the error flag, the
 * parsed description color, the range bounds and the channel error flag. The pay method type is
 * looked up lazily on first read. Tags are turned into image spans using the current theme, so
 * callers need a Resources for that step.
 */
package com.netease.buff.market.model

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.text.style.CharacterStyle
import com.netease.buff.R
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.userCenter.pay.model.EJZBAuthInfo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.drawable2.TagDrawable
import cw.Identifiable as HasId
import android.text.style.ImageSpan
import theme.ThemeUtils
import util.dpToPx
import util.dpToPxF
import extensions.getColorCompat
import extensions.parseColorOrNull as toColorIntOrNull
import util.toDoubleOr

/**
 * Only name is a non-null string with no default, and payMethodId has no default, so Kotlin
 * callers must pass both; fold, isPayMethodNameColorGray and actionButtonClickable take their
 * defaults when the key is absent.
 */
@JsonClass(generateAdapter = true)
data class PayMethodInfo(
    @Json(name = "balance")
    val balance: String? = null,
    @Json(name = "balance_first_use")
    val balanceFirstUse: String? = null,
    @Json(name = "btn_text")
    val buttonText: String? = null,
    @Json(name = "children")
    val children: PayMethodInfoChildren? = null,
    @Json(name = "description")
    val description: String? = null,
    @Json(name = "description_color")
    val descriptionColorRaw: String? = null,
    @Json(name = "description_url")
    val descriptionUrl: String? = null,
    @Json(name = "error")
    val errorText: String? = null,
    @Json(name = "error_entry")
    val errorEntry: Entry? = null,
    @Json(name = "icon")
    val icon: String? = null,
    @Json(name = "name")
    val name: String,
    @Json(name = "price_with_pay_fee")
    val priceWithPayFee: String? = null,
    @Json(name = "real_price_without_discount")
    val realPriceWithoutDiscount: String? = null,
    @Json(name = "selected")
    val selected: Boolean? = null,
    @Json(name = "recommended")
    val recommended: Boolean? = false,
    @Json(name = "tags")
    val tags: List<Tag>? = null,
    @Json(name = "value")
    val payMethodId: String?,
    @Json(name = "free_password")
    val freePassword: Boolean? = null,
    @Json(name = "free_pay")
    val freePay: Boolean? = null,
    @Json(name = "collapse")
    val fold: Boolean = false,
    @Json(name = "ejzb_auth")
    val ejzbAuthInfo: EJZBAuthInfo? = null,
    @Json(name = "switch_text")
    val netEasePayGuideTip: String? = null,
    @Json(name = "switch_text_split")
    val splitPayGuideTip: String? = null,
    @Json(name = "amount_range")
    val splitPayAmountRange: SplitPayAmountRange? = null,
    @Json(name = "name_color_gray")
    val isPayMethodNameColorGray: Boolean = false,
    @Json(name = "btn_clickable")
    val actionButtonClickable: Boolean = true,
    @Json(name = "sub_pay")
    val combinedPay: SubPay? = null,
    @Json(name = "alipay_zft_account_required_confirm_entry")
    val alipayZftConfirmEntry: PromptTextConfig? = null,
    @Json(name = "channel_info")
    val channelInfo: ChannelInfo? = null,
    @Json(name = "channel_info_url")
    val channelInfoUrl: String? = null,
) {

    companion object

    // Set once at construction from errorText, so an empty error string still counts as an error;
    // ignore keeps it out of the JSON.
    @Json(ignore = true)
    val error = errorText != null

    /** The pay method's id, as the split-pay page reads it. */
    fun id(): String? = payMethodId

    /** Whether the method is verified for paying without a further check: the server marks it free of the password. */
    fun verified(): Boolean = freePassword == true

    // A null id returns before scanning; an id that matches no PayMethodType value also gives
    // null, and either result is cached after the first read.
    @Json(ignore = true)
    val payMethod: PayMethodType? by lazy {
        payMethodId ?: return@lazy null
        PayMethodType.values().find { it.value == payMethodId }
    }

    // Not filled from JSON: it starts null on every parsed instance and stays so until some caller
    // assigns it.
    @Json(ignore = true)
    var moreEntry: Entry? = null

    // Parsed once while the instance is built: a null raw string gives null, and a string
    // Color.parseColor rejects, such as "blue-ish", throws IllegalArgumentException and also gives
    // null.
    @Json(ignore = true)
    var descriptionColor: Int? = try {
        descriptionColorRaw?.let { Color.parseColor(it) }
    } catch (e: IllegalArgumentException) {
        null
    }
        // With a private setter, only this class can change the parsed color.
        private set

    /**
     * 获取本支付方式的标签，如果 [tags] 为空且 [recommended] 为 true，会生成一个推荐标签
     * @return 本支付方式应该展示的标签，如果需要展示标签；否则为 null，表示不展示标签
     */
    fun getTagsOrRecommended(resources: Resources): List<Tag>? {
        // Any non-null list is returned as is, even an empty one, so tags = [] with recommended =
        // true shows no tag at all.
        if (tags != null) return tags

        if (recommended == true) {
            // The generated tag uses the same color string for dark and light mode, so it looks
            // the same in both themes.
            return listOf(
                Tag(resources.getString(R.string.paymentInfo_selectable_reason_jumpToTradeFailed), "#EEA20E", "#EEA20E")
            )
        }

        return null
    }

    @JsonClass(generateAdapter = true)
    data class Tag(
        @Json(name = "text")
        val name: String,
        @Json(name = "color_dark")
        val colorDarkUnparsed: String?,
        @Json(name = "color_light")
        val colorLightUnparsed: String?,
    ) {

        fun toCharacterStyle(res: Resources): CharacterStyle {
            // The theme is read from the passed Resources' configuration on every call, so a span
            // built before a theme change keeps the old color.
            val colorUnparsed = if (ThemeUtils.isDarkMode(res.configuration)) colorDarkUnparsed else colorLightUnparsed
            // A missing or unparsable color string falls back to the tag_default color resource.
            val color = colorUnparsed?.toColorIntOrNull() ?: res.getColorCompat(R.color.tag_default)

            // The same resolved color goes into both color arguments, and the dp sizes are
            // converted with the given Resources.
            val drawable = TagDrawable(res.dpToPx(10), color, color, Paint.Style.STROKE, res.getDimension(R.dimen.tag_stroke_width), res.dpToPx(4), res.dpToPx(3), res.dpToPxF(2f), true).apply {
                setText(name)
                // ImageSpan sizes itself from the drawable's bounds, so they are set to the
                // intrinsic size after the text is set.
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }
            return ImageSpan(drawable)
        }
    }

    @JsonClass(generateAdapter = true)
    data class SplitPayAmountRange(
        @Json(name = "max")
        val maxStr: String,
        @Json(name = "min")
        val minStr: String,
    ) {

        /**
         * Parsed once at construction, with 0.0 given as the fallback; since the fallback is the
         * same for both bounds, two bad strings give the range 0.0 to 0.0.
         */
        val minAmount: Double = minStr.toDoubleOr(0.0)

        val maxAmount: Double = maxStr.toDoubleOr(0.0)
    }

    @JsonClass(generateAdapter = true)
    data class SubPay(
        @Json(name = "switch_on_toast")
        val switchOnToast: String?,
        @Json(name = "forbid_open_toast")
        val unOpenableReason: String?,
        @Json(name = "forbid_close_toast")
        val unClosableReason: String?,
        @Json(name = "third_party_price_text")
        val thirdPartyPriceText: String,
        @Json(name = "selected")
        val selected: Boolean,
        @Json(name = "price_with_pay_fee")
        val priceWithPayFee: String? = null,
        @Json(name = "switch_off_text")
        val switchOffText: String,
        @Json(name = "switch_on_text")
        val switchOnText: String,
        @Json(name = "switch_off_title")
        val switchOffTitle: String,
        @Json(name = "switch_on_title")
        val switchOnTitle: String,
        @Json(name = "value")
        val type: String,
    ) {

        /**
         * A reason made only of spaces counts as no reason, so the switch can still be opened.
         */
        val isUnopenable
            get() = unOpenableReason != null && !unOpenableReason.isBlank()

        val isOpenable
            get() = !isUnopenable

        /**
         * Unclosable only when the sub-payment is also openable: with both reasons set,
         * isUnopenable is true and isClosable stays true.
         */
        val isUnclosable
            get() = unClosableReason != null && !unClosableReason.isBlank() && isOpenable

        val isClosable
            get() = !isUnclosable
    }

    @JsonClass(generateAdapter = true)
    data class ChannelInfo(
        @Json(name = "bind_card_entry")
        val bindCardEntry: Entry?,
        @Json(name = "bind_card_entry_text")
        val bindCardEntryText: String?,
        @Json(name = "switch_channel_btn_show")
        val switchChannelBtnShow: Boolean?,
        @Json(name = "switch_channel_btn_text")
        val switchChannelBtnText: String?,
        @Json(name = "pay_channels")
        val payChannels: List<PayChannel>?
    ) {

        /**
         * The bind-card option needs both the entry and its text; either one alone is treated as
         * not available.
         */
        val isBindCardAvailable: Boolean
            get() = bindCardEntry != null && bindCardEntryText != null

    }

    @JsonClass(generateAdapter = true)
    data class PayChannel(
        @Json(name = "description")
        val description: String?,
        @Json(name = "description_color")
        val descriptionColor: String?,
        @Json(name = "icon")
        val iconUrl: String,
        @Json(name = "name")
        val name: String,
        @Json(name = "selected")
        val selected: Boolean = false,
        @Json(name = "channel_value")
        val channelValue: ChannelValue,
        @Json(name = "error")
        val errorText: String? = null,
        @Json(name = "btn_clickable")
        val actionButtonClickable: Boolean = true
    ) {

        /**
         * Fixed at construction from errorText, so it matches errorText only as built.
         */
        val hasErrorText: Boolean = errorText != null

    }

    @JsonClass(generateAdapter = true)
    data class RecommendBindBankCard(
        @Json(name = "bank_id")
        val bankId: String,
        @Json(name = "card_type")
        val cardType: String,
        @Json(name = "description")
        val description: String?,
        @Json(name = "description_color")
        val descriptionColor: String?,
        @Json(name = "icon")
        val iconUrl: String,
        @Json(name = "name")
        val name: String,
    )

    // Value is the only subtype, so code that branches on a ChannelValue needs just one case and
    // reads the id through HasId.
    @JsonClass(generateAdapter = true)
    sealed class ChannelValue(override val id: String?) : HasId<String?> {

        data class Value(override val id: String?) : ChannelValue(id)

    }

}
