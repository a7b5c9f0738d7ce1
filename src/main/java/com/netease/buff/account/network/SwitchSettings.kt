/*
 * Names the user-meta switches by the strings the server uses and fetches them on demand.
 * `UserMetaRequest` sends the wanted names as one comma-separated `keys` parameter. `Syncer.sync`
 * sends that request and, on success, passes the returned meta together with the set of requested
 * names to `UserInfoConfigStore.updateFromUserMeta`. Callers get the request's result back whether
 * it succeeded or failed.
 */
package com.netease.buff.account.network

import app.endpoints.ApiEndpoints
import app.userinfo.config.UserInfoConfigStore
import app.userinfo.config.updateFromUserMeta
import com.netease.buff.account.model.UserMetaListResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.network.ValidatedResult

/**
 * The switches of the user's feature list (the user meta) that screens read from
 * [UserInfoConfigStore]; [syncer] fetches the named ones again.
 */
object SwitchSettings {

    /** A switch, by the name the server gives it in the user meta. */
    enum class Key(val value: String) {
        /**
         * The constant names differ from the server names in several entries; only `value` goes
         * over the wire and is matched in the answer.
         */
        INSPECTION_THUMBNAIL("csgo_market_inspect_show"),
        INSPECTION_THUMBNAIL_SWITCH("allow_preview_screenshots"),
        /**
         * Its values are the "on" and "off" of `InspectionThumbnailUserPreference`.
         */
        INSPECTION_USER_PREFERENCE("preview_screenshots"),
        SELLING_LIST_CARD_STYLE_SWITCH_ENABLE("allow_card_style_switch"),
        SHOW_ALLOW_AUTO_RETRIEVAL("show_auto_accept_state"),
        ALLOW_AUTO_RETRIEVAL("auto_accept_state"),
        ALLOW_ACCEPT_OFFER_BY_SERVER("allow_accept_offer"),
        IS_TOPIC_ADMIN("is_topic_admin"),
        ALLOW_MARKET_GOODS_SHOW_STICKER_SEARCH("allow_show_sticker_search"),
        ALLOW_TOPIC("allow_social_topic_post_view"),
        BUY_ORDER_STATE("buy_order_state"),
        OFFLINE_BUY_ORDERS_ONCE_SUPPLIED("offline_buy_orders_once_supplied"),
        EJZB_AUTH("ejzb_auth"),
        EJZB_ON("ejzb_on"),
        ALLOW_CSGO_TRADE_UP("allow_csgo_trade_up"),
        ALLOW_CSGO_TRADE_UP_COMMUNITY("allow_csgo_trade_up_community"),
        ALLOW_CSGO_TRADE_UP_PUBLISH("allow_csgo_trade_up_publish"),
        ALLOW_PACKAGE_DEAL("allow_bundle_inventory"),
        ALLOW_RENT("allow_rent"),
        ALLOW_RENT_LISTING("allow_rent_shelve"),
        ALLOW_SOCIAL_FOLLOW_USER("allow_social_follow_user"),
        ALLOW_SHOW_USER_ACTIVE_LEVEL("show_user_active_level"),
        ALLOW_OPEN_ALIPAY_ZFT("allow_open_alipay_zft"),
        STEAM_SESSION_AUTHENTICATION_STATE("steam_session_authentication_state"),
        SHOW_STEAM_SESSION_AUTHENTICATION("show_steam_session_authentication"),
        SHOW_STEAM_API_KEY_SETTING("show_steam_api_key_setting"),
        ALLOW_FAST_SUPPLY("fast_supply"),
        SHOW_HANG_KNIFE_DATA_PAGE("hang_knife_data"),
        ALLOW_BILL_ORDER_CONFIRM("allow_bill_order_confirm"),
        ALLOW_AUCTION("allow_auction"),
        ALLOW_AUCTION_LISTING("allow_auction_shelve"),
        ALLOW_AUCTION_PUSH("allow_auction_push"),
        ALLOW_RELATED_GOODS_NON_OVS("allow_related_goods"),
        ALLOW_PERSONALIZED_RECOMMENDATION_NON_OVS("allow_personalized_recommendation"),
        ALLOW_DISPENSE_GRAD_COUPON_NON_OVS("allow_dispense_grade_coupon"),
        ALLOW_MULTI_ACCOUNT_NON_OVS("app_multi_account"),
        ALLOW_MULTI_ACCOUNT_BIND_COUNT_NON_OVS("app_multi_account_bind_count"),
        RECHARGE_ENTRY_CLOSED("recharge_entry_close"),
        RECHARGE_ENTRY_HIDDEN("recharge_entry_hide"),
        ALLOW_PAY_PASSWORD("allow_pay_password"),
        HAS_PAY_PASSWORD("allow_pay_password_recently"),
        ALLOW_FREE_PAY_PASSWORD("allow_free_pay_password"),
        ALLOW_PAY_PASSWORD_ENTRY("allow_pay_password_entry"),
        ALLOW_ALIPAY_FREE_PAY("allow_alipay_free_pay"),
        ALLOW_ALIPAY_FREE_PAY_ENTRY("allow_alipay_free_pay_entry"),
        BACKPACK_ENABLED("buff_backpack_switch"),
        LANGUAGE_PICKER("allow_select_language"),
        IS_ADULT("is_adult"),
        ALLOW_REWARD_POINT_LOTTERY("allow_reward_point_lottery"),
    }

    /** Asks for the user meta, naming the switches wanted. */
    class UserMetaRequest(keys: List<Key>) : ApiRequest<UserMetaListResponse>(
        url = ApiEndpoints.userMeta(),
        params = arrayOf(NameValuePair("keys", keys.joinToString(",") { it.value }))
    )

    /**
     * A single shared syncer; it holds no state of its own.
     */
    val syncer = Syncer()

    class Syncer {
        /** Fetches [keys] and stores the answer; a failed fetch keeps what was stored. */
        suspend fun sync(vararg keys: Key): ValidatedResult<UserMetaListResponse> {
            // For example, sync(ALLOW_RENT, ALLOW_AUCTION) sends keys=allow_rent,allow_auction.
            val result = UserMetaRequest(keys.toList()).execute()
            if (result is OkResult) {
                // Only the names asked for are passed on, as a set, so a key given twice counts
                // once.
                UserInfoConfigStore.updateFromUserMeta(result.data.data.userMetaList, keys.map { it.value }.toSet())
            }
            // The result is returned unchanged, so a caller can show the failure message of a
            // MessageResult itself.
            return result
        }
    }
}
