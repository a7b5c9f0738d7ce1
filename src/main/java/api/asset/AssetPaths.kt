/*
 * Builds the request URLs for asset operations by passing a fixed relative path to
 * ApiUrlBuilder.buildUrl. The operations cover card deletion, Alipay and pcredit recharge with
 * their verify steps, recharge fees, logs and previews, combined and large withdrawals, deposits
 * and frozen-balance detail. Every property is a getter, so the URL is built anew on each read and
 * nothing is stored in the object.
 */
package api.asset

import com.netease.buff.core.ApiUrlBuilder

/**
 * A singleton with no fields; reading a property does nothing but call buildUrl with that
 * property's path.
 */
object AssetPaths {

    val deleteCard: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/delete_card/")

    val rechargeAlipayApp: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/recharge_alipay_app/")

    /**
     * The verify path nests under the matching recharge path, so renaming the recharge segment
     * means changing both properties together.
     */
    val rechargeAlipayVerify: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/recharge_alipay_app/verify/")

    val rechargePcreditApp: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/recharge_pcredit_app/")

    val rechargePcreditVerify: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/recharge_pcredit_app/verify/")

    val rechargeFee: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/recharge/fee/")

    val rechargeLog: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/recharge_log/")

    val rechargeDetail: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/recharge_detail/")

    val rechargePreview: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/recharge/preview/")

    val withdrawTogetherInfo: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/withdraw_together/info/")

    /**
     * These three large-withdrawal paths are written without a trailing slash and are passed to
     * buildUrl exactly as given.
     */
    val withdrawLarge: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/withdraw_large")

    val withdrawLargeNotice: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/withdraw_large/notice")

    val withdrawLargePreview: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/withdraw_large/preview")

    val withdrawLog: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/withdraw_log/")

    val withdrawTogetherAuthcode: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/withdraw_together/authcode/")

    val withdrawTogetherFee: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/withdraw_together/fee/")

    /**
     * Unlike the other properties, this is a help page path with a fragment rather than an /api/
     * endpoint, yet it goes through the same builder.
     */
    val withdrawHelpUrl: String
        get() = ApiUrlBuilder.buildUrl("/m/help#N_withdraw")

    val withdrawTogetherRiskCheck: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/withdraw_together/risk_check/")

    val withdrawTogetherVerify: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/withdraw_together/verify/")

    val depositInfo: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/deposit/info/")

    val depositRecharge: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/deposit/recharge/")

    val depositRefund: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/deposit/refund/")

    val frozenBalanceDetail: String
        get() = ApiUrlBuilder.buildUrl("/api/asset/frozen_balance/detail/")

}
