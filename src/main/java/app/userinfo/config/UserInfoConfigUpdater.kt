package app.userinfo.config

import com.netease.buff.account.model.UserMetaList

/**
 * Stores the user's function list (the user meta the server sends after sign-in and on refresh)
 * in [UserInfoConfigStore], so the screens read the switches without asking again.
 */
fun UserInfoConfigStore.updateFromUserMeta(meta: UserMetaList) {
    isTopicAdmin = meta.isTopicAdmin == true
    showPayPasswordEntry = meta.allowPayPasswordEntry == true
    allowAlipayFreePayEntry = meta.allowAlipayFreePayEntry
    allowAcceptOfferByServer = meta.allowAcceptOfferByServer == true
    buyOrderState = meta.buyOrderState
    offlineBuyOrdersOnceSupplied = meta.offlineBuyOrdersOnceSupplied == true
    ejzbAuthInfo = meta.ejzbAutoInfo
    isEjzbEnabled = meta.ejzbOn
    allowInspectCs2 = meta.allowInspectCs2
    hasLanguagePickerPermissionForLocaleManager = meta.hasLanguagePickerPermission
    allowSocialFollowUser = meta.allowSocialFollowUser
    allowOpenAlipayZft = meta.allowOpenAlipayZFT
    rechargeEntryClosed = meta.rechargeEntryClosed
    rechargeEntryHidden = meta.rechargeEntryHidden
    allowCsgoBrameDorCommunity = meta.allowCSGOBrameDorCommunity
    isCsgoBrameDorPublish = meta.allowCSGOBrameDorPublish
    allowPersonalizedRecommendation = meta.allowPersonalizedRecommendation
    isAdultConfig.set(meta.isAdult)
    showSteamSessionAuthentication = meta.showSteamSessionAuthentication
    meta.inspectionThumbnail?.let { inspectionThumbnailShown = it }
    meta.inspectionThumbnailSwitchPermission?.let { inspectionThumbnailSwitchPermission = it }
    sellingListCardModePermission = meta.sellingListCardModePermission != false
    activeLevel = meta.activeLevel
    allowAuctionPush.set(meta.allowAuctionNotification)
    setSteamSessionAuthenticationState(meta.steamSessionAuthorizationState.id)
    setEvdeNiaTradeAuthenticationState(meta.evdeNiaTradeAgreementConfirmState?.id)
    // A sync names some keys only (the main screen's does not name these): an absent switch keeps what is stored.
    meta.allowRent?.let { allowRentConfig.setAll(it) }
    meta.allowRentListing?.let { allowRentListingConfig.setAll(it) }
    meta.allowAuction?.let { allowAuctionConfig.setAll(it) }
    meta.allowAuctionListing?.let { allowAuctionListingConfig.setAll(it) }
    backpackEnabledConfig.setAll(meta.backpackEnabled)
    billOrderConfirmConfig.setAll(meta.allowBillOrderManualConfirm)
    melnoTecConfig.setAll(meta.allowMelnoTec)
    speculationPageConfig.setAll(meta.hasSpeculationRankPage)
    BrasaViaConfig.allowBrasaViaSetting.setAll(meta.allowBrasaVia)
}
