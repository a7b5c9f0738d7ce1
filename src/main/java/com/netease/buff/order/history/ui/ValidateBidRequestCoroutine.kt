/*
 * Builds an auction request from the order id and merchandise confirm id, suspends until it is
 * fetched, and returns the validated result.
 */
package com.netease.buff.order.history.ui

import auction.AuctionCancelPayRequest
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ValidatedResult

internal suspend fun validateBidRequestCoroutine(orderId: String, merchandiseConfirmId: String): ValidatedResult<BasicJsonResponse> {
    return AuctionCancelPayRequest(orderId, merchandiseConfirmId).fetch()
}
