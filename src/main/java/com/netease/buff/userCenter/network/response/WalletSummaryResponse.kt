/*
 * Fetches and holds the user's wallet balance summary. The parsed response validates its `code`
 * and `Data`, and on success stores that `Data` in the shared companion field `cachedData`. `sync`
 * runs a `WalletSummaryRequest` in a coroutine and hands the result to either a success or a
 * failure callback. `syncCompat` reads a config flag at call time and chooses between this request
 * and the V2 summary.
 */
package com.netease.buff.userCenter.network.response

import utils.launchJob
import app.coroutines.runSuspended
import app.endpoints.OkResult
import api.BaseResponse
import ue.UniqueIdentifiable
import app.userCenter.request.WalletSummaryRequest
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.core.network.MessageResult
import com.netease.buff.userCenter.pay.model.EJZBAuthInfo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import ui.dialog.FieldValidator

@JsonClass(generateAdapter = true)
data class WalletSummaryResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    /**
     * `&&` short-circuits, so a failed `code` check skips the `Data` check. `cachedData` is
     * overwritten only on success and is never cleared when validation fails.
     */
    override fun isValid(): Boolean {
        val result = FieldValidator.validate("code", code) && data.isValid()
        if (result) cachedData = data
        return result
    }

    /**
     * Amounts stay as strings. Each per-channel amount defaults to "0" when its key is absent; the
     * other optional fields default to null or false.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
        /**
         * 可提现&可充值余额
         */
        @Json(name = "cash_amount") val totalUnfrozenAmount: String,
        /**
         * 总冻结金额
         */
        @Json(name = "frozen_amount") val frozenTotal: String,
        @Json(name = "alipay_amount") val aliPayAmount: String = "0",
        @Json(name = "alipay_frozen_amount") val aliPayFrozen: String = "0",
        @Json(name = "alipay_able_withdraw_amount") val aliPayAbleWithdraw: String = "0",
        @Json(name = "alipay_unable_withdraw_amount") val aliPayUnableWithdraw: String = "0",
        @Json(name = "epay_amount") val ePayAmount: String = "0",
        @Json(name = "epay_frozen_amount") val ePayFrozen: String = "0",
        @Json(name = "epay_able_withdraw_amount") val ePayAbleWithdraw: String = "0",
        @Json(name = "epay_unable_withdraw_amount") val ePayUnableWithdraw: String = "0",
        @Json(name = "remain_withdraw_counts") val remainWithdrawCounts: RemainWithdrawCounts? = null,
        @Json(name = "allow_large_amount_withdraw_new") val allowLargeAmountWithdraw: Boolean = false,
        /**
         * 极简钱包授权信息
         */
        @Json(name = "ejzb_auth") val ejzbAuthInfo: EJZBAuthInfo? = null,
        /**
         * 未结清余额
         */
        @Json(name = "settle_pending_amount") val unsettledBalance: String? = null,
        /**
         * 支付宝撤销充值信息
         */
        @Json(name = "alipay_refund_info") val alipayRefundInfo: RechargeRefund? = null
    ) : UniqueIdentifiable {

        /**
         * Only the four Alipay and Epay totals are checked here. `cash_amount`, `frozen_amount`
         * and the withdraw-split fields are not checked.
         */
        override fun isValid(): Boolean
            = with(FieldValidator) {
                validate("alipay_amount", aliPayAmount) &&
                        validate("alipay_frozen_amount", aliPayFrozen) &&
                        validate("epay_amount", ePayAmount) &&
                        validate("epay_frozen_amount", ePayFrozen)
            }
    }


    /**
     * All three counts are required, non-null strings, and each one is validated below.
     */
    @JsonClass(generateAdapter = true)
    data class RemainWithdrawCounts(
        @Json(name = "epay") val epayRemainCount: String,
        @Json(name = "together") val togetherRemainCount: String,
        @Json(name = "alipay") val alipayRemainCount: String
    ) : UniqueIdentifiable {

        override fun isValid(): Boolean
            = with(FieldValidator) {
                validate("epay", epayRemainCount) &&
                        validate("together", togetherRemainCount) &&
                        validate("alipay", alipayRemainCount)
            }
    }


    /**
     * `pageUrl` and `pageTitle` must be present, while both text fields may be null. The class
     * declares no `isValid` of its own.
     */
    @JsonClass(generateAdapter = true)
    data class RechargeRefund(
        @Json(name = "page_url") val pageUrl: String,
        @Json(name = "title") val pageTitle: String ,
        /**
         * 可为空的提示文案
         */
        @Json(name = "refundable_alipay_balance_desc") val refundableAlipayBalanceDesc: String?,
        /**
         * 顶部说明文案，可为空
         */
        @Json(name = "tips") val firstPromptContent: String?
        )


    /**
     * `cachedData` is shared by every instance and stays null until some response passes
     * `isValid`.
     */
    companion object {
        /**
         * 最近一次校验通过的数据
         */
        var cachedData: WalletSummaryResponse.Data? = null

        /**
         * Returns the launched `Job` so the caller can cancel it. Either callback may be null;
         * `refresh` passes null for both.
         */
        fun sync(scope: CoroutineScope, onFailed: ((message: String) -> Unit)?, onDone: ((data: Data) -> Unit)?): Job {
            return scope.launchJob {
                val result = runSuspended {
                    val request = WalletSummaryRequest()
                    request.seed()
                }
                // There is no else branch, so a result that is neither `OkResult` nor
                // `MessageResult` invokes neither callback. The success branch casts `data` to
                // `WalletSummaryResponse`.
                when (result) {
                    is OkResult<*> -> onDone?.invoke((result.data as WalletSummaryResponse).data)
                    is MessageResult<*> -> onFailed?.invoke(result.message)
                }
            }
        }

        /** Fetches the wallet summary again (after a payment), updating [cachedData]. */
        fun refresh(scope: CoroutineScope): Job = sync(scope, null, null)

        /**
         * 为了兼容极简钱包和普通钱包
         * */
        fun syncCompat(
            scope: CoroutineScope,
            onFailed: ((message: String) -> Unit)? = null,
            onDone: ((dataV1: Data?, dataV2: WalletSummaryV2Response.Data?) -> Unit)? = null
        ) {
            // The flag is read on each call, and exactly one of the two `onDone` arguments is
            // non-null. No `Job` is returned, so this call cannot be cancelled through its result.
            if (UserInfoConfigStore.isEjzbEnabled) {
                WalletSummaryV2Response.sync(scope, onFailed) {
                    onDone?.invoke(null, it)
                }
            } else {
                sync(scope, onFailed) {
                    onDone?.invoke(it, null)
                }
            }
        }
    }
}
