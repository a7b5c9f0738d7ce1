/*
 * Models the account profile the server returns as a Moshi-serialized data class, mapping
 * snake_case JSON keys to profile fields, notification and trade switches, currency settings and
 * per-game flag maps. Most properties carry defaults that stand in for absent keys, and a few are
 * declared var so the in-memory copy can be changed after parsing. The class can narrow itself to
 * a BasicUser for market display and nests string-coded enums for related account states.
 */
package com.netease.buff.account.model

import com.netease.buff.market.model.BasicUser
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable
import dc.BBPlusGoodsType
import sv.ValueProvider
import ue.UniqueIdentifiable
import xe.InventoryPriceSource

/**
 * The generated adapter applies a Kotlin default only when its key is missing from the payload.
 * Because nickname has no default, a payload without it fails to parse, and an explicit JSON null
 * for any non-null property fails as well. The per-game maps default to csgo and dota2 entries,
 * and inventoryPriceSource is computed from InventoryPriceSource.Defaults each time an instance is
 * built without that key.
 */
@JsonClass(generateAdapter = true)
data class User(
    @Json(name = "id")
    val id: String = "",
    @Json(name = "allow_buyer_bargain")
    var bargainEnabled: Boolean = true,
    @Json(name = "allow_buyer_bargain_chat")
    var allowBuyerBargainChat: Boolean = true,
    @Json(name = "allow_comment_push")
    val commentPushEnabled: Boolean = true,
    @Json(name = "allow_epay")
    var acceptEpayPayments: Boolean = true,
    @Json(name = "allow_pubg_recycle")
    val allowPubgRecycleTrading: Boolean? = null,
    @Json(name = "allow_shop_display")
    var shopDisplayed: Boolean = true,
    @Json(name = "allow_up_push")
    val likePushEnabled: Boolean = true,
    @Json(name = "avatar")
    val avatar: String? = null,
    @Json(name = "buff_price_currency")
    val currencyName: String? = null,
    @Json(name = "buff_price_currency_desc")
    val currencyDisplayName: String? = null,
    @Json(name = "buff_price_currency_symbol")
    val currencySymbol: String? = null,
    @Json(name = "buff_price_currency_rate_base_cny")
    val currencyCnyRate: Double? = null,
    @Json(name = "buff_price_currency_rate_base_usd")
    val currencyUsdRate: Double? = null,
    @Json(name = "can_unbind_steam")
    val steamUnbindEnabled: Boolean = false,
    @Json(name = "mobile")
    val mobile: String? = null,
    @Json(name = "email")
    val email: String? = null,
    @Json(name = "is_foreigner")
    val isForeigner: Boolean? = null,
    @Json(name = "nickname")
    var nickname: String,
    @Json(name = "nickname_remaining")
    val nicknameModificationCDSeconds: Float = 0f,
    @Json(name = "steam_api_key_state")
    val steamApiKeyState: String = "1",
    @Json(name = "steamid")
    val steamId: String? = null,
    @Json(name = "trade_url")
    val tradeUrl: String? = null,

    @Json(name = "has_apple_id")
    val hasAppleIdGlobal: Boolean? = false,
    @Json(name = "apple_id_name")
    val appleIdGlobal: String? = null,

    @Json(name = "allow_feedback_new_entry")
    val allowFeedbackNewEntry: Boolean = false,
    @Json(name = "allow_wechat_trade_message")
    val weChatTradePushEnable: Boolean = true,
    @Json(name = "allow_price_change_notify")
    val priceChangeNotifyEnable: Boolean = false,

    @Json(name = "allow_sms_notification")
    val smsNotificationEnabled: Boolean = true,
    @Json(name = "allow_call_notification")
    val callNotification: Boolean = false,
    @Json(name = "inventory_public")
    val inventoryPublic: Boolean = true,
    @Json(name = "show_steam_price")
    val showSteamPrice: Boolean = true,
    @Json(name = "allow_preview_audit")
    val userShowReviewEnable: Boolean = false,
    @Json(name = "allow_preview_recommend")
    val userShowReviewAndRecommendEnable: Boolean = false,
    @Json(name = "allow_bargain_rejected_push")
    val bargainRejectedNotificationEnable: Boolean = true,
    @Json(name = "allow_deliver_push")
    val deliveryNotificationEnable: Boolean = true,
    @Json(name = "allow_bargain_chat_message_push")
    val bargainChatNotificationEnable: Boolean = true,
    @Json(name = "inventory_price")
    val inventoryPriceSource: String? = InventoryPriceSource.Defaults.preferred().value,
    @Json(name = "is_premium")
    val isPlusMember: Boolean? = false,
    @Json(name = "allow_purchase_premium")
    val isPlusMemberPurchasable: Boolean? = false,
    @Json(name = "premium_expired")
    val plusExpired: Boolean? = false,
    @Json(name = "show_leaderboard")
    val showMarketTrends: Map<String, Boolean> = mapOf("csgo" to false, "dota2" to false),
    @Json(name = "show_leaderboard_v2")
    val showMarketTrendsV2: Map<String, Boolean> = mapOf("csgo" to false, "dota2" to false),
    @Json(name = "allow_auto_remark")
    val allowAutoRemark: Boolean = false,
    @Json(name = "show_steam_asset_remark")
    val remarkEnable: Map<String, Boolean> = mapOf("csgo" to true, "dota2" to true),
    @Json(name = "show_steam_asset_buy_price")
    val remarkBuyPriceEnable: Map<String, Boolean> = mapOf("csgo" to true, "dota2" to true),
    @Json(name = "allow_package_deal")
    val allowMelnoTec: Map<String, Boolean> = emptyMap(),
    @Json(name = "allow_image_search")
    val allowSearchByImage: Boolean = false,
    @Json(name = "allow_bill_order_confirm")
    val allowBillOrderManualConfirm: Boolean = false,
    @Json(name = "switches")
    val switches: Map<String, Boolean>? = null,
    @Json(name = "extra_switches")
    val extraSwitches: Map<String, Boolean>? = null,
    /** Whether the account passed the real-name check. */
    @Json(name = "realname_verified")
    val realNameVerified: Boolean = false,
    /** Whether social push notifications (comments, likes, follows) are on. */
    @Json(name = "allow_social_push")
    val allowPush: Boolean = true,
    /** Whether the extra kind of social push notifications is on. */
    @Json(name = "allow_social_push_extra")
    val allowPushExtra: Boolean = true
) : UniqueIdentifiable {

    // Function form of realNameVerified, which is false when the key is absent from the payload.
    fun isRealNameVerified(): Boolean = realNameVerified

    /** Same as [id]. */
    val uid: String get() = id

    /** Whether buyers may bargain with the user ([bargainEnabled]), as the selling rows ask it. */
    val canBargain: Boolean get() = bargainEnabled

    // Every instance reports itself valid whatever its fields hold, including the empty default
    // id.
    override fun isValid(): Boolean {
        return true
    }

    // vipTypes is null, not an empty list, unless isPlusMember is exactly true; a null flag counts
    // as non-Plus.
    fun toBasicUser(): BasicUser {
        // Only these four fields carry over, with avatar passed unchanged as avatarRaw, so
        // settings, currency and contact data do not reach the BasicUser.
        return BasicUser(
            id = id,
            avatarRaw = avatar,
            nickname = nickname,
            vipTypes = if (isPlusMember == true) listOf(BBPlusGoodsType.PLUS.value) else null
        )
    }

    // Each constant is keyed by its value string, which lines up with string fields such as
    // steamApiKeyState, whose default "1" equals UNSPECIFIED; matching by value rather than by
    // name or ordinal keeps that link.
    enum class ValidityState(override val value: String) : ValueProvider {

        UNSPECIFIED("1"),

        VALID("2"),

        INVALID("3");
    }

    // Ids do not follow declaration order (AUTHORIZED is "1" but declared second), so map and
    // compare by id, never by ordinal. The user meta sends the id.
    enum class SteamSessionAuthorizationState(override val id: String) : Identifiable<String> {

        @Json(name = "2") UNAUTHORIZED("2"),

        @Json(name = "1") AUTHORIZED("1");
    }

    /** Whether the user confirmed the case trade agreement; ids as for the Steam session. */
    enum class EvdeNiaTradeAgreementConfirmState(override val id: String) : Identifiable<String> {

        UNAUTHORIZED("2"),

        AUTHORIZED("1");
    }
}
