/*
 * Wraps the bank-card list request as a suspend callable that builds a new BankCardsRequest on
 * each call and returns its validated result.
 */
package com.netease.buff.recharge_withdraw

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.userCenter.network.response.BankCardsResponse
import app.userCenter.request.BankCardsRequest

class BankCardsRequestCoroutine {
    suspend operator fun invoke(): ValidatedResult<BankCardsResponse> {
        return BankCardsRequest().call()
    }
}
