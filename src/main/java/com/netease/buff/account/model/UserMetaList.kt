package com.netease.buff.account.model

import com.netease.buff.userCenter.pay.model.EJZBAuthInfo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import v7.Identifiable

/**
 * 用户的功能开通列表。
 *
 * @property allowSnippetPublish 是否允许发表快讯。
 * @property allowTopicPublish 是否允许发布话题。
 * @property isTopicAdmin 是否是话题管理员。
 * @property inspectionThumbnailSwitchPermission 是否有权切换饰品检视图的显示。
 * @property allowPayPassword 是否开通支付密码服务。
 * @property hasPayPassword 是否已设置支付密码。
 * @property allowOneStepPayment 是否允许一键支付。
 * @property oneStepQuota 一键支付金额。
 * @property oneStepQuotaList 一键支付金额可选项。
 * @property allowAcceptOfferByServer 是否允许接口接受报价。
 * @property allowMarketGoodsShowStickerSearch 市场商品是否显示贴纸搜索。
 * @property allowTopic 是否开通了话题的浏览权限。
 */
@JsonClass(generateAdapter = true)
data class UserMetaList(

        @Json(name = "news_publish")
        val allowSnippetPublish: Boolean? = false,

        @Json(name = "allow_social_topic_post_add")
        val allowTopicPublish: Boolean? = false,

        @Json(name = "is_topic_admin")
        val isTopicAdmin: Boolean? = false,

        @Json(name = "csgo_market_inspect_show")
        val inspectionThumbnail: Boolean? = null,

        @Json(name = "allow_preview_screenshots")
        val inspectionThumbnailSwitchPermission: Boolean? = null,

        @Json(name = "preview_screenshots")
        val inspectionThumbnailUserPreference: InspectionThumbnailUserPreference? = null,

        @Json(name = "allow_pay_password")
        val allowPayPassword: Boolean? = false,

        @Json(name = "allow_pay_password_recently")
        val hasPayPassword: Boolean? = false,

        @Json(name = "allow_free_pay_password")
        val allowOneStepPayment: Boolean? = false,

        @Json(name = "free_pay_password_quota")
        val oneStepQuota: Int? = null,

        @Json(name = "free_pay_password_quota_options")
        val oneStepQuotaList: List<Int>? = null,

        @Json(name = "allow_pay_password_entry")
        val allowPayPasswordEntry: Boolean? = false,

        @Json(name = "show_auto_accept_state")
        val showAutoRetrievalEntry: Boolean? = true,

        @Json(name = "allow_card_style_switch")
        val sellingListCardModePermission: Boolean? = true,

        @Json(name = "allow_accept_offer")
        val allowAcceptOfferByServer: Boolean? = false,

        @Json(name = "ejzb_auth")
        val ejzbAutoInfo: EJZBAuthInfo? = null,

        @Json(name = "ejzb_on")
        val ejzbOn: Boolean = false,

        @Json(name = "allow_show_sticker_search")
        val allowMarketGoodsShowStickerSearch: Boolean? = false,

        @Json(name = "allow_social_topic_post_view")
        val allowTopic: Boolean? = false,

        @Json(name = "offline_buy_orders_once_supplied")
        val offlineBuyOrdersOnceSupplied: Boolean? = null,

        @Json(name = "buy_order_state")
        val buyOrderState: String? = null,

        @Json(name = "allow_create_bargain_message")
        val bargainMessageCreateEnable: Boolean? = null,

        @Json(name = "allow_audit_bargain_message")
        val bargainMessageAuditEnable: Boolean? = null,

        @Json(name = "allow_manage_bargain_message")
        val bargainMessageManageEnable: Boolean? = null,

        @Json(name = "allow_csgo_trade_up")
        val allowCSGOBrameDor: Boolean = false,

        @Json(name = "allow_csgo_trade_up_community")
        val allowCSGOBrameDorCommunity: Boolean = false,

        @Json(name = "allow_csgo_trade_up_publish")
        val allowCSGOBrameDorPublish: Boolean = false,

        @Json(name = "allow_related_goods")
        val allowRelatedGoods: Boolean = false,

        @Json(name = "allow_personalized_recommendation")
        val allowPersonalizedRecommendation: Boolean = false,

        @Json(name = "allow_inspect_cs2")
        val allowInspectCs2: Boolean = false,

        @Json(name = "allow_reward_point_lottery")
        val allowLottery: Boolean = false,

        @Json(name = "has_buff_min_price_history")
        val priceChartSourceGameToBuffSellPriceHistory: Map<String, Boolean>? = null,

        @Json(name = "has_buff_sell_num_history")
        val priceChartBuffSellingCountEnabledNonOVS: Map<String, Boolean>? = null,

        @Json(name = "has_on_sell_num_vip")
        val priceChartBuffSellingCountPermissionGrantedNonOVS: Map<String, Boolean>? = null,

        @Json(name = "app_multi_account")
        val allowMultiAccount: Boolean = false,

        @Json(name = "app_multi_account_bind_count")
        val allowMultiAccountBindCunt: Int = 1,

        @Json(name = "allow_bundle_inventory")
        val allowMelnoTec: Map<String, Boolean> = emptyMap(),

        @Json(name = "has_bundle_inventory_order")
        val hasPackageSelling: Map<String, Boolean> = emptyMap(),

        @Json(name = "allow_select_language")
        val hasLanguagePickerPermission: Boolean = false,

        @Json(name = "allow_online_service")
        val allowOnlineCustomerService: Boolean = false,

        @Json(name = "allow_social_follow_user")
        val allowSocialFollowUser: Boolean = false,

        @Json(name = "show_user_active_level")
        val allowShowUserActiveLevel: Boolean = false,

        @Json(name = "allow_dispense_grade_coupon")
        val allowDispenseGradeCoupon: Boolean = false,

        @Json(name = "steam_session_authentication_state")
        val steamSessionAuthorizationState: User.SteamSessionAuthorizationState = User.SteamSessionAuthorizationState.UNAUTHORIZED,

        @Json(name = "weapon_case_trade_agreement_confirm_state")
        val evdeNiaTradeAgreementConfirmState: User.EvdeNiaTradeAgreementConfirmState? = null,

        @Json(name = "allow_buy_weapon_case")
        val allowBuyEvdeNia: Boolean = true,

        @Json(name = "show_steam_session_authentication")
        val showSteamSessionAuthentication: Boolean = true,

        @Json(name = "show_steam_api_key_setting")
        val showSteamApiKeySetting: Boolean = true,

        @Json(name = "allow_open_alipay_zft")
        val allowOpenAlipayZFT: Boolean = false,

        @Json(name = "allow_alipay_free_pay")
        val allowAlipayFreePay: Boolean = false,

        @Json(name = "allow_alipay_free_pay_entry")
        val allowAlipayFreePayEntry: Boolean = false,

        @Json(name = "recharge_entry_close")
        val rechargeEntryClosed: Boolean = false,

        @Json(name = "recharge_entry_hide")
        val rechargeEntryHidden: Boolean = false,

        @Json(name = "has_alipay_withdraw_flow")
        val hasAlipayWithdrawFlow: Boolean = false,

        @Json(name = "active_level")
        val activeLevel: Int? = null,

        @Json(name = "fast_supply")
        val allowBrasaVia: Map<String, Boolean> = emptyMap(),

        @Json(name = "hang_knife_data")
        val hasSpeculationRankPage: Map<String, Boolean> = emptyMap(),

        @Json(name = "allow_bill_order_confirm")
        val allowBillOrderManualConfirm: Map<String, Boolean>? = null,

        @Json(name = "buff_backpack_switch")
        val backpackEnabled: Map<String, Boolean>? = null,

        @Json(name = "allow_browse_history")
        val enableBrowseHistory: Boolean = false,

        @Json(name = "allow_add_browse_log")
        val enableUploadBrowseHistory: Boolean = true,

        @Json(name = "allow_rent")
        val allowRent: Map<String, Boolean>? = null,

        @Json(name = "allow_rent_shelve")
        val allowRentListing: Map<String, Boolean>? = null,

        @Json(name = "is_adult")
        val isAdult: Boolean = false,

        @Json(name = "allow_auction")
        val allowAuction: Map<String, Boolean>? = null,

        @Json(name = "allow_auction_shelve")
        val allowAuctionListing: Map<String, Boolean>? = null,

        @Json(name = "allow_auction_push")
        val allowAuctionNotification: Boolean = true,

        @Json(name = "allow_multi_steamid")
        val allowMultiSteamAccount: Boolean = true

) : Identifiable {

    // This getter always returns true and reads no field, so every instance reports itself
    // supported whatever its flags hold. With the generated Moshi adapter, a key missing from the
    // payload takes the constructor default instead, so even an empty JSON object yields an
    // instance that passes this check with all defaults in place. An explicit JSON null sent for a
    // non-nullable field such as ejzbOn or allowMelnoTec makes parsing fail, so no object is
    // built and this getter is never reached. The nullable fields accept null, which the defaults
    // of false or null do not tell apart from an absent key.
    override val isSupported
        get() = true

}
