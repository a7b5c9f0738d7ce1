/*
 * Suspends while requesting the first inventory page with sellingType 1, without forcing a
 * refresh.
 */
package com.netease.buff.listing.creation.ui

import marketapi.InventoryRequest

internal suspend fun SellingActivity.loadInventory() {
    val request = InventoryRequest(pageNum = 1, sellingType = 1, forceRefresh = false)
    request.awaitResponse()
}
