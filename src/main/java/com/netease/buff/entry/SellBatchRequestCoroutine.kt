/*
 * Sends one sell-for-offer request for the game and bill order ids and returns its validated batch
 * result.
 */
package com.netease.buff.entry

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.network.response.BatchResponse

import request.SellForOfferRequest

class SellBatchRequestCoroutine(val game: String, val billOrderIds: List<String>) {
    suspend operator fun invoke(): ValidatedResult<BatchResponse> = SellForOfferRequest(game, billOrderIds).send()
}
