package com.netease.buff.userCenter.pay

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ValidatedResult
import app.userCenter.request.BalanceFirstUseRequest

internal class FirstUseBalanceRequest(private val balanceFirstUse: String) {

    /**
     * Suspends until the first-use balance request for balanceFirstUse completes, then returns its result.
     */
    suspend fun fetch(): ValidatedResult<BasicJsonResponse> {
        return BalanceFirstUseRequest(balanceFirstUse).seed()
    }
}
