package app.userinfo.config

import app.config.NullableConfig
import app.settings.KeyJoiner
import com.netease.buff.userCenter.pay.model.EJZBAuthInfo
import preference.BooleanPreference
import preference.IntPreference
import preference.StringConfigItem
import preference.json
import setting.GameSettingsHelper

/**
 * 当前用户的功能开关与账号相关配置（来自用户的功能开通列表，见 updateFromUserMeta）。
 * Per-game switches are [GameSettingsHelper]s keyed by game; the rest are plain flags. All of it
 * belongs to the signed-in user and is dropped by [clearSessionData].
 */
object UserInfoConfigStore : KeyJoiner() {

    private val isTopicAdminDelegate = BooleanPreference("user_info___is_topic_admin")
    var isTopicAdmin by isTopicAdminDelegate

    private val showPayPasswordEntryDelegate = BooleanPreference("user_info___show_pay_password_entry")
    var showPayPasswordEntry by showPayPasswordEntryDelegate

    private val allowAlipayFreePayEntryDelegate = BooleanPreference("user_info___allow_alipay_free_pay_entry")
    var allowAlipayFreePayEntry by allowAlipayFreePayEntryDelegate

    private val allowAcceptOfferByServerDelegate = BooleanPreference("user_info___allow_accept_offer")
    var allowAcceptOfferByServer by allowAcceptOfferByServerDelegate

    /** The state of the user's buy orders, as the server names it; null when unknown. */
    private val buyOrderStateDelegate = StringConfigItem("user_info___buy_order_state", perUser = true, clearOnLogOut = true)
    var buyOrderState by buyOrderStateDelegate

    private val offlineBuyOrdersOnceSuppliedDelegate = BooleanPreference("user_info___offline_buy_orders_once_supplied")
    var offlineBuyOrdersOnceSupplied by offlineBuyOrdersOnceSuppliedDelegate

    private val ejzbAuthInfoDelegate = json<EJZBAuthInfo>(EJZBAuthInfo::class.java, { "user_info___ejzb_auth" }, true, true)
    var ejzbAuthInfo by ejzbAuthInfoDelegate

    /** Whether the bank-deposit wallet is on: it changes the wallet pages and hides pay method badges. */
    private val isEjzbEnabledDelegate = BooleanPreference("user_info___ejzb_on")
    var isEjzbEnabled by isEjzbEnabledDelegate

    private val allowInspectCs2Delegate = BooleanPreference("user_info___allow_inspect_cs2")
    var allowInspectCs2 by allowInspectCs2Delegate

    private val hasLanguagePickerPermissionDelegate = BooleanPreference("user_info___allow_select_language")
    var hasLanguagePickerPermissionForLocaleManager by hasLanguagePickerPermissionDelegate

    private val allowSocialFollowUserDelegate = BooleanPreference("user_info___allow_social_follow_user")
    var allowSocialFollowUser by allowSocialFollowUserDelegate

    private val allowOpenAlipayZftDelegate = BooleanPreference("user_info___allow_open_alipay_zft")
    var allowOpenAlipayZft by allowOpenAlipayZftDelegate

    /** Whether recharging is closed for now: the wallet's recharge entry then explains instead of opening. */
    private val rechargeEntryClosedDelegate = BooleanPreference("user_info___recharge_entry_close")
    var rechargeEntryClosed by rechargeEntryClosedDelegate

    /** Whether the wallet hides its recharge entry. */
    private val rechargeEntryHiddenDelegate = BooleanPreference("user_info___recharge_entry_hide")
    var rechargeEntryHidden by rechargeEntryHiddenDelegate

    /** Whether the user may make trade-up contracts (`allow_csgo_trade_up`). */
    private val allowCsgoBrameDorDelegate = BooleanPreference("user_info___allow_csgo_trade_up")
    var allowCsgoBrameDor by allowCsgoBrameDorDelegate

    private val allowCsgoBrameDorCommunityDelegate = BooleanPreference("user_info___allow_csgo_trade_up_community")
    var allowCsgoBrameDorCommunity by allowCsgoBrameDorCommunityDelegate

    private val isCsgoBrameDorPublishDelegate = BooleanPreference("user_info___allow_csgo_trade_up_publish")
    var isCsgoBrameDorPublish by isCsgoBrameDorPublishDelegate

    private val allowPersonalizedRecommendationDelegate = BooleanPreference("user_info___allow_personalized_recommendation")
    var allowPersonalizedRecommendation by allowPersonalizedRecommendationDelegate

    /** Whether the user is an adult (the user meta's `is_adult`); null until the server has said. */
    val isAdultConfig = NullableConfig<Boolean>("user_info___is_adult", Boolean::class.javaObjectType, this)

    /** Whether the Steam session entry of the preferences is shown. */
    private val showSteamSessionAuthenticationDelegate = BooleanPreference("user_info___show_steam_session_authentication", true)
    var showSteamSessionAuthentication by showSteamSessionAuthenticationDelegate

    /** Whether goods lists show inspection screenshots to the user (`csgo_market_inspect_show`). */
    private val inspectionThumbnailShownDelegate = BooleanPreference("user_info___csgo_market_inspect_show")
    var inspectionThumbnailShown by inspectionThumbnailShownDelegate

    /** Whether the user may switch the inspection screenshots on and off (`allow_preview_screenshots`). */
    private val inspectionThumbnailSwitchPermissionDelegate = BooleanPreference("user_info___allow_preview_screenshots")
    var inspectionThumbnailSwitchPermission by inspectionThumbnailSwitchPermissionDelegate

    private val sellingListCardModePermissionDelegate = BooleanPreference("user_info___allow_card_style_switch", true)
    var sellingListCardModePermission by sellingListCardModePermissionDelegate

    /** Whether the trade pages show the partner's Steam info. */
    private val xaskInfoEnabledDelegate = BooleanPreference("user_info___xask_info_enabled")
    var xaskInfoEnabled by xaskInfoEnabledDelegate

    /** Whether the wallet summary is read from the second version of the wallet API. */
    private val walletV2Delegate = BooleanPreference("user_info___wallet_v2")
    var walletV2 by walletV2Delegate

    fun useWalletV2(): Boolean = walletV2

    private val activeLevelDelegate = IntPreference("user_info___active_level")
    var activeLevel by activeLevelDelegate

    private val steamSessionAuthenticationStateDelegate = StringConfigItem("user_info___steam_session_authentication_state", perUser = true, clearOnLogOut = true)
    private var steamSessionAuthenticationStateRaw by steamSessionAuthenticationStateDelegate

    /** The id of the Steam session's authorization state; null when unknown. */
    val steamSessionAuthenticationState: String? get() = steamSessionAuthenticationStateRaw

    fun setSteamSessionAuthenticationState(id: String?) {
        steamSessionAuthenticationStateRaw = id
    }

    private val evdeNiaTradeAuthenticationStateDelegate = StringConfigItem("user_info___weapon_case_trade_agreement_confirm_state", perUser = true, clearOnLogOut = true)
    private var evdeNiaTradeAuthenticationStateRaw by evdeNiaTradeAuthenticationStateDelegate

    /** The id of the case trade agreement's confirmation state; null when unknown. */
    val evdeNiaTradeAuthenticationState: String? get() = evdeNiaTradeAuthenticationStateRaw

    fun setEvdeNiaTradeAuthenticationState(id: String?) {
        evdeNiaTradeAuthenticationStateRaw = id
    }

    private fun gameSwitch(key: String, default: Boolean = false) =
        GameSettingsHelper(key, Boolean::class.javaObjectType, false, true, default, ".", this)

    val allowRentConfig = gameSwitch("user_info___allow_rent")
    val allowRentListingConfig = gameSwitch("user_info___allow_rent_shelve")
    val allowAuctionConfig = gameSwitch("user_info___allow_auction")
    val allowAuctionListingConfig = gameSwitch("user_info___allow_auction_shelve")
    val backpackEnabledConfig = gameSwitch("user_info___buff_backpack_switch")
    val billOrderConfirmConfig = gameSwitch("user_info___allow_bill_order_confirm")
    val melnoTecConfig = gameSwitch("user_info___allow_bundle_inventory")
    val speculationPageConfig = gameSwitch("user_info___hang_knife_data")

    fun isBillOrderConfirmedForGame(game: String): Boolean = billOrderConfirmConfig[game] == true

    fun isMelnoTecAllowedForGame(game: String): Boolean = melnoTecConfig[game] == true

    fun isSpeculationPageAllowedForGame(game: String): Boolean = speculationPageConfig[game] == true

    /** Whether the user may list items for auction in some game. */
    fun isAuctionListingAllowedForUser(): Boolean = allowAuctionListingConfig.flow().value.values.any { it }

    /** Whether auctions are open to the user in some game. */
    fun isAuctionAllowedForUser(): Boolean = allowAuctionConfig.flow().value.values.any { it }

    fun isSellingListCardModeAllowed(): Boolean = sellingListCardModePermission

    /** Whether auction notifications are pushed; null until the user or the server sets it. */
    val allowAuctionPush = NullableConfig<Boolean>("user_info___allow_auction_push", Boolean::class.javaObjectType, this)

    val steamBindCountConfig = NullableConfig<Int>("user_info___steam_bind_count", Int::class.javaObjectType, this)
    val plusSteamBindCountConfig = NullableConfig<Int>("user_info___plus_steam_bind_count", Int::class.javaObjectType, this)

    /** Whether the sell guide was already shown (set once the user went through it). */
    val plusSteamBindCountConfig2 = NullableConfig<Boolean>("user_info___sell_guide_shown", Boolean::class.javaObjectType, this)

    /** Whether to prompt that a bound Steam account expired. */
    val promptSteamAccountExpireConfig = NullableConfig<Boolean>("user_info___prompt_steam_account_expire", Boolean::class.javaObjectType, this)

    /** The Steam account last chosen to pay with. */
    val steamSessionStateConfig = NullableConfig<String>("user_info___selected_steam_account", String::class.java, this)

    /** What other parts of the store (kept in their own files) drop with the session. */
    internal val sessionClearers = mutableListOf<() -> Unit>()

    private val gameSwitches
        get() = listOf(
            allowRentConfig, allowRentListingConfig, allowAuctionConfig, allowAuctionListingConfig,
            backpackEnabledConfig, billOrderConfirmConfig, melnoTecConfig, speculationPageConfig
        )

    /**
     * Drops what belongs to the signed-in user's session: the per-game switches, the Steam account
     * data and the authorization states.
     */
    fun clearSessionData() {
        gameSwitches.forEach { it.setAll(null) }
        sessionClearers.forEach { it() }
        steamBindCountConfig.set(null)
        plusSteamBindCountConfig.set(null)
        promptSteamAccountExpireConfig.set(null)
        steamSessionStateConfig.set(null)
        setSteamSessionAuthenticationState(null)
        setEvdeNiaTradeAuthenticationState(null)
        activeLevel = null
        walletV2 = false
        xaskInfoEnabled = false
        isCsgoBrameDorPublish = false
        allowCsgoBrameDor = false
        allowCsgoBrameDorCommunity = false
        allowPersonalizedRecommendation = false
    }
}
