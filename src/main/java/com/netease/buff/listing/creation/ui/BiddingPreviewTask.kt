/*
 * Fetches a bidding preview for the current listing, suspending until the response arrives.
 */
package com.netease.buff.listing.creation.ui

import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.listing.creation.network.response.BiddingSellingPreviewResponse
import sellingmodel.SellingItem
import listingapi.BiddingPreviewRequest

internal suspend fun SellingActivity.loadBiddingPreview(items: List<SellingItem>): ValidatedResult<BiddingSellingPreviewResponse> {
    // Each item is sent as its goods id paired with its position.
    val request = BiddingPreviewRequest(args.itemId, items.map { Pair(it.info.goods.goodsId, it.position) })
    return request.awaitResponse()
}
