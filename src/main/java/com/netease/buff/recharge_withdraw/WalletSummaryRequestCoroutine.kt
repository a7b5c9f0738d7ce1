/*
 * Fetches the wallet summary, choosing the V2 request when UserInfoConfigStore.isEjzbEnabled is
 * on. The out BaseResponse return type lets either response through.
 */
package com.netease.buff.recharge_withdraw

import com.netease.buff.core.network.ValidatedResult
import app.userinfo.config.UserInfoConfigStore
import api.BaseResponse
import app.userCenter.request.WalletSummaryRequest
import app.userCenter.request.WalletSummaryV2Request

class WalletSummaryRequestCoroutine {
    suspend operator fun invoke(): ValidatedResult<out BaseResponse> {
        val request = if (UserInfoConfigStore.isEjzbEnabled) WalletSummaryV2Request() else WalletSummaryRequest()
        return request.call()
    }
}
