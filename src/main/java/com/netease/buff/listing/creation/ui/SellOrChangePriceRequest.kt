/*
 * Builds and sends the network request for a list of listing items, choosing between a
 * price-change request and a create-sell-order request by `isSellMode`. In price-change mode, some
 * items consume a coupon that another item in the same batch produces. Those items are reordered
 * so that each producer comes before its consumer, and the reordered list is sent with the session
 * id. Otherwise the items go out unchanged, together with the session id, order mode and the steam
 * id of the first `flatItems` entry.
 */
package com.netease.buff.listing.creation.ui

import util.ErrorReporter as BuffCrash
import com.netease.buff.core.network.ValidatedResult
import app.sell2.ListingItem
import sell.ListingViewModel as SellListingViewModel
import app.sell.ChangeListingPricesRequest
import app.sell.CreateSellOrderRequest
import api.BaseResponse

/**
 * 上架/改价请求
 */
internal suspend fun List<ListingItem>.sellOrChangePriceRequest(viewModel: SellListingViewModel): ValidatedResult<out BaseResponse> {
    if (viewModel.isSellMode) {
        val target = this@sellOrChangePriceRequest
        val result = ArrayList<ListingItem>(target.size)
        val remains = ArrayList(target)
        // Collects every coupon id some item in this batch produces.
        val occupiedCouponTokens = ArrayList<String>()
        target.forEach {
            val tk = it.sellPricing().feeDiscountCouponId()
            if (tk != null) {
                occupiedCouponTokens.add(tk)
            }
        }
        // Required coupons that no item here produces are treated as available from the start.
        val availableCouponTokens = ArrayList(target.mapNotNull {
            val key = it.sellPricing().requiredCouponId()
            if (key == null) {
                null
            } else {
                if (occupiedCouponTokens.contains(key)) {
                    null
                } else {
                    key
                }
            }
        })
        // Order items so that each required coupon is made available by an item placed before it
        do {
            val resultSize = result.size
            // Moves each item whose requirement is met, or that has none, into `result`, and makes
            // its produced coupon available. Later items in the same pass can already use it.
            // Example: A requires c1 and B produces c1. The first pass skips A and takes B. The
            // second pass takes A, giving [B, A].
            remains.removeAll {
                val key = it.sellPricing().requiredCouponId()
                if (key != null && !availableCouponTokens.contains(key)) {
                    return@removeAll false
                }
                result.add(it)
                val newToken = it.sellPricing().feeDiscountCouponId()
                if (newToken != null) {
                    availableCouponTokens.add(newToken)
                }
                return@removeAll true
            }
            if (remains.isEmpty()) {
                break
            }
            // No item moved in a full pass, so the remaining requirements form a cycle or cannot
            // be met; this is reported, and those items are appended in their original order.
            if (result.size == resultSize) {
                BuffCrash.report("sell order coupon dependency recursion detected")
                break
            }
        } while (true)
        result.addAll(remains)
        return ChangeListingPricesRequest(result, viewModel.sessionId).seed()
    } else {
        // Requires `flatItems` to be non-empty, because `first()` throws on an empty list.
        return CreateSellOrderRequest(
            this,
            viewModel.sessionId,
            viewModel.flatItems.first().sellPricing().steamId,
            viewModel.sellType
        ).seed()
    }
}
