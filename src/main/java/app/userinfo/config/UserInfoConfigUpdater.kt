/*
 * Copies the server's user function list into UserInfoConfigStore's flags and per-game switches,
 * plus a few flags kept in AccountConfigStore and BrasaViaConfig. When keys is given, each
 * filtered entry is rewritten only if its server key is in the set, and the rest keep their stored
 * values. Some entries skip that filter: the inspection screenshot flags, the active level, the
 * case trade confirm state and the rent and auction switches. Those are written on every call, or
 * whenever the server sent a value.
 */
package app.userinfo.config

import com.netease.buff.account.model.UserMetaList

/**
 * Stores the user's function list (the user meta the server sends after sign-in and on refresh)
 * in [UserInfoConfigStore], so the screens read the switches without asking again.
 */
fun UserInfoConfigStore.updateFromUserMeta(meta: UserMetaList, keys: Set<String>? = null) {
    // A sync asks for some keys only (null: all); the others keep what is stored.
    fun asked(key: String) = keys == null || key in keys
    // Reading with `== true` stores false when the server left the field null, so a missing field
    // turns the flag off. The same holds for the other `== true` lines below.
    if (asked("is_topic_admin")) isTopicAdmin = meta.isTopicAdmin == true
    if (asked("allow_pay_password_entry")) showPayPasswordEntry = meta.allowPayPasswordEntry == true
    if (asked("allow_alipay_free_pay_entry")) allowAlipayFreePayEntry = meta.allowAlipayFreePayEntry
    if (asked("allow_accept_offer")) allowAcceptOfferByServer = meta.allowAcceptOfferByServer == true
    if (asked("buy_order_state")) buyOrderState = meta.buyOrderState
    if (asked("offline_buy_orders_once_supplied")) offlineBuyOrdersOnceSupplied = meta.offlineBuyOrdersOnceSupplied == true
    if (asked("ejzb_auth")) ejzbAuthInfo = meta.ejzbAutoInfo
    if (asked("ejzb_on")) isEjzbEnabled = meta.ejzbOn
    if (asked("allow_inspect_cs2")) allowInspectCs2 = meta.allowInspectCs2
    if (asked("allow_select_language")) hasLanguagePickerPermissionForLocaleManager = meta.hasLanguagePickerPermission
    if (asked("allow_social_follow_user")) allowSocialFollowUser = meta.allowSocialFollowUser
    if (asked("allow_open_alipay_zft")) allowOpenAlipayZft = meta.allowOpenAlipayZFT
    if (asked("recharge_entry_close")) rechargeEntryClosed = meta.rechargeEntryClosed
    if (asked("recharge_entry_hide")) rechargeEntryHidden = meta.rechargeEntryHidden
    if (asked("allow_csgo_trade_up")) allowCsgoBrameDor = meta.allowCSGOBrameDor
    if (asked("allow_csgo_trade_up_community")) allowCsgoBrameDorCommunity = meta.allowCSGOBrameDorCommunity
    if (asked("allow_csgo_trade_up_publish")) isCsgoBrameDorPublish = meta.allowCSGOBrameDorPublish
    if (asked("allow_personalized_recommendation")) allowPersonalizedRecommendation = meta.allowPersonalizedRecommendation
    // These two flags are stored in AccountConfigStore, but the keys filter still decides whether
    // they are rewritten.
    if (asked("app_multi_account")) AccountConfigStore.allowMultiAccount = meta.allowMultiAccount
    if (asked("app_multi_account_bind_count")) AccountConfigStore.allowMultiAccountBindCount = meta.allowMultiAccountBindCunt
    if (asked("is_adult")) isAdultConfig.set(meta.isAdult)
    if (asked("show_steam_session_authentication")) showSteamSessionAuthentication = meta.showSteamSessionAuthentication
    // The inspection screenshot fields bypass the keys filter. They are written whenever the
    // server sent them, and a null leaves the stored value untouched.
    meta.inspectionThumbnail?.let { inspectionThumbnailShown = it }
    meta.inspectionThumbnailSwitchPermission?.let { inspectionThumbnailSwitchPermission = it }
    // `!= false` turns a missing field into true, so card mode stays allowed unless the server
    // says no. For example, null stores true and false stores false.
    if (asked("allow_card_style_switch")) sellingListCardModePermission = meta.sellingListCardModePermission != false
    // This runs on every call whatever keys holds, so even a partial sync replaces the active
    // level, null included.
    activeLevel = meta.activeLevel
    if (asked("allow_auction_push")) allowAuctionPush.set(meta.allowAuctionNotification)
    if (asked("steam_session_authentication_state")) setSteamSessionAuthenticationState(meta.steamSessionAuthorizationState.id)
    // This also bypasses the filter: when the server sends no confirm state, null is stored and
    // the kept id is dropped.
    setEvdeNiaTradeAuthenticationState(meta.evdeNiaTradeAgreementConfirmState?.id)
    // A sync names some keys only (the main screen's does not name these): an absent switch keeps what is stored.
    meta.allowRent?.let { allowRentConfig.setAll(it) }
    meta.allowRentListing?.let { allowRentListingConfig.setAll(it) }
    meta.allowAuction?.let { allowAuctionConfig.setAll(it) }
    meta.allowAuctionListing?.let { allowAuctionListingConfig.setAll(it) }
    // From here the filtered per-game switches follow, each rewritten as a whole through setAll.
    if (asked("buff_backpack_switch")) backpackEnabledConfig.setAll(meta.backpackEnabled)
    if (asked("allow_bill_order_confirm")) billOrderConfirmConfig.setAll(meta.allowBillOrderManualConfirm)
    if (asked("allow_bundle_inventory")) melnoTecConfig.setAll(meta.allowMelnoTec)
    if (asked("hang_knife_data")) speculationPageConfig.setAll(meta.hasSpeculationRankPage)
    // The fast-supply switch is stored in BrasaViaConfig, yet it follows the same keys filter.
    if (asked("fast_supply")) BrasaViaConfig.allowBrasaViaSetting.setAll(meta.allowBrasaVia)
}
