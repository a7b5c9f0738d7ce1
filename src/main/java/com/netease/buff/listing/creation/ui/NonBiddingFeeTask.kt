/*
 * Suspends while fetching non-bidding selling fees for the given items, using the activity's
 * isNonBiddingEnabled flag with cache set to true.
 */
package com.netease.buff.listing.creation.ui

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.network.response.SellingFeeResponse
import sellingmodel.SellingItem
import marketapi.NonBiddingFeeRequest

internal suspend fun SellingActivity.loadNonBiddingFee(items: List<SellingItem>): ValidatedResult<SellingFeeResponse> {
    // Each item carries its position, goods id, asset id and current price.
    val request = NonBiddingFeeRequest(items.map { NonBiddingFeeRequest.Item(position = it.position, it.info.goods.goodsId, it.info.assetInfo.assetId, it.price) }, isNonBiddingEnabled = isNonBiddingEnabled, cache = true)
    return request.awaitResponse()
}
