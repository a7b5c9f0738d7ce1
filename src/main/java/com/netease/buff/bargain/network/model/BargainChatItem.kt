/*
 * Models one entry in a bargain chat as parsed from JSON. Server fields identify the entry, its
 * sender, its operation type and any price change. Extra mutable properties, keyed with
 * "__bargain_chat_item_" JSON names, carry per-entry flags and attachments such as failure state,
 * mock state and clickability. Validation needs only the id and user id, and the change-price text
 * is built on demand from Resources.
 */
package com.netease.buff.bargain.network.model

import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import com.netease.buff.emoji.model.EmojiItem
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.bargains.Bargain
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable
import cw.Validator
import nv.UniqueItem
import app.resources.ColorRes
import res.StringRes
import util.ViewUtils
import util.appendText
import extensions.formatPrice
import extensions.toDoubleOrDefault
import ue.UniqueIdentifiable
import currency.CurrencyHelper

@JsonClass(generateAdapter = true)
data class BargainChatItem(
    @Json(name = "id") val id: String,
    @Json(name = "after_change_price") val afterChangePrice: String? = null,
    @Json(name = "before_change_price") val beforeChangePrice: String? = null,
    @Json(name = "created_at") val creationTimeSeconds: Long,
    @Json(name = "emoji") val emojiItem: EmojiItem? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "operation") val type: OperationType,
    @Json(name = "user_id") val userId: String,
    @Json(name = "has_read") var hasRead: Boolean,
    @Json(name = "buyer_bargain") var bargainItem: Bargain? = null,
    @Json(name = "local_create_ts") val localCreateTsMillis: Long
) : UniqueIdentifiable, UniqueItem  {

    var highlighted = false

    @Json(name = "__bargain_chat_item_failed")
    var failed = false

    @Json(name = "__bargain_chat_item_failed_message")
    var failedMessageItem: BargainMessageItem? = null

    @Json(name = "__bargain_chat_item_failed_emoji")
    var failedEmojiItem: EmojiItem? = null

    @Json(name = "__bargain_chat_item_end_text")
    var endText: String? = null

    @Json(name = "__bargain_chat_item_user")
    var user: BasicUser? = null

    @Json(name = "__bargain_chat_item_mock")
    var mock = false

    /** Whether the message text or sticker takes clicks itself. */
    @Json(name = "__bargain_chat_item_clickable")
    var isClickable = false

    /**
     * Maps the JSON "operation" code to a type through the Identifiable id: "1" is TEXT, "2"
     * CHANGE_PRICE, "3" BARGAIN and "4" EMOJI.
     */
    enum class OperationType(override val id: String): Identifiable<String> {

        TEXT("1"),

        CHANGE_PRICE("2"),

        BARGAIN("3"),

        EMOJI("4");

    }

    /**
     * Identity comes from the server id alone, so two entries with the same id yield the same
     * uniqueId.
     */
    override val uniqueId get() = id

    /**
     * Only id and user_id are checked; message, emoji, prices and the bargain may all be null and
     * the entry still passes.
     */
    override fun isValid(): Boolean {
        return Validator.isNotBlank("id", id)
                && Validator.isNotBlank("user_id", userId)
    }

    fun buildChangePriceText(res: Resources): CharSequence {
        return SpannableStringBuilder().apply {
            // A null afterChangePrice becomes 0.0, so the line still renders a price.
            val price = afterChangePrice?.toDoubleOrDefault(0.0) ?: 0.0
            val colorRes = ColorRes.changePriceColor

            val color = ViewUtils.getColor(res, colorRes)
            val colorSpan = ForegroundColorSpan(color)

            // Both start offsets are read at the same length before anything is appended, so the
            // colour span and the size span cover exactly the same label text.
            val colorStart = length
            val sizeSpan = RelativeSizeSpan(0.83f)

            val sizeStart = length
            // With an empty builder and a label of "X", this appends "X:\n", and both spans then
            // cover offsets 0 to 3.
            appendText(res.getString(StringRes.changePrice))
            appendText(":")
            appendText("\n")
            // The 0.83 relative size shrinks only the label and newline. INCLUSIVE_EXCLUSIVE means
            // text inserted at the span's start takes the style, but text appended after its end
            // does not.
            setSpan(sizeSpan, sizeStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            setSpan(colorSpan, colorStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // The price is appended after both spans are set, so it falls outside them at normal
            // size. It gets the same colour separately, through the currency formatter.
            appendText(CurrencyHelper.formatCurrency(price.formatPrice(), color = ViewUtils.getColor(res, colorRes)))
        }
    }

}
