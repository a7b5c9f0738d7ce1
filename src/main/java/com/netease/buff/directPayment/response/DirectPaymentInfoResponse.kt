package com.netease.buff.directPayment.response

import api.BaseResponse
import com.squareup.moshi.Json
import directpayment.model.WalletOpenState
import directpayment.model.ZftOpenState

/**
 * The state of the user's Alipay direct payment: the ZFT account and the wallet account, each with
 * its texts and the URL that signs it in the Alipay app.
 */
data class DirectPaymentInfoResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "zft") val zftSignInfo: ZFTSignInfo,
        @Json(name = "wallet") val walletSignInfo: WalletSignInfo,
        @Json(name = "account_info") val accountInfo: DataAccountInfo? = null,
        @Json(name = "need_realname") val needInputRealName: Boolean = false,
        @Json(name = "closed") val isClosed: Boolean = false,
        @Json(name = "state_title") val stateTitle: String? = null,
        @Json(name = "state_desc") val stateDesc: String? = null,
        @Json(name = "can_change_alipay_account") val canChangeAlipayAccount: Boolean = false,
        @Json(name = "change_account_tip") val changeAccountTip: String? = null
    ) {
        /** The Alipay account and identity the direct payment is opened under. */
        val alipayAccountInfo: DataAccountInfo?
            get() = accountInfo

        /** The ZFT account is open. */
        val isOpenSuccess: Boolean
            get() = zftSignInfo.openState == ZftOpenState.OPEN_SUCCESS

        /** Opening the ZFT account failed. */
        val isOpenFailed: Boolean
            get() = zftSignInfo.openState == ZftOpenState.OPEN_FAILED

        /** Opening the ZFT account is under review. */
        val isOpenPending: Boolean
            get() = zftSignInfo.openState == ZftOpenState.OPEN_IN_REVIEW
    }

    /** The ZFT account row: its texts, state and sign URLs. */
    data class ZFTSignInfo(
        @Json(name = "open_state") val openState: ZftOpenState,
        @Json(name = "text") val primaryText: String? = null,
        @Json(name = "detail") val detail: String? = null,
        @Json(name = "color") val colorHex: String? = null,
        @Json(name = "sign_url") val signUrl: String? = null,
        @Json(name = "launch_url") val launchUrl: String? = null,
        @Json(name = "toast") val toastMessage: String? = null,
        @Json(name = "message") val message: String? = null
    )

    /** The wallet account row: its texts, state and sign URLs. */
    data class WalletSignInfo(
        @Json(name = "open_state") val openState: WalletOpenState,
        @Json(name = "text") val primaryText: String? = null,
        @Json(name = "detail") val detail: String? = null,
        @Json(name = "color") val colorHex: String? = null,
        @Json(name = "sign_url") val signUrl: String? = null,
        @Json(name = "launch_url") val launchUrl: String? = null,
        @Json(name = "toast") val toastMessage: String? = null,
        @Json(name = "message") val message: String? = null
    )

    /** The Alipay account and identity the direct payment is opened under. */
    data class DataAccountInfo(
        @Json(name = "alipay_account") val alipayAccount: String? = null,
        @Json(name = "id_card") val idCard: String? = null,
        @Json(name = "realname") val realname: String? = null,
        @Json(name = "mask_alipay_account") val maskAlipayAccount: String? = null,
        @Json(name = "mobile_is_foreign") val mobileIsForeign: Boolean = false
    ) {
        /** The user's mobile number as the server shows it. */
        @Json(name = "mobile")
        var mobile: String? = null

        val realName: String?
            get() = realname

        /** The account as shown: masked where the server masks it. */
        val displayAccount: String?
            get() = maskAlipayAccount ?: alipayAccount

        /** A foreign mobile can't open the account: the form asks for another mobile. */
        val needMobile: Boolean
            get() = mobileIsForeign
    }
}
