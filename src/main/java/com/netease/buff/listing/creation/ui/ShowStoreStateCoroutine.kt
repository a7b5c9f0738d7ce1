/*
 * Fetches the store status for the token and, when it reports the offline state, opens the
 * configured offline entry from the account's store config.
 */
package com.netease.buff.listing.creation.ui

import com.netease.buff.userCenter.model.StoreStatus
import com.netease.buff.userCenter.network.response.StoreStatusResponse
import qe.AppSession
import entries.openWith
import app.userCenter.request.StoreStatusRequest

internal suspend fun SellingActivity.showStoreState(token: String) {
    val request = StoreStatusRequest(token)
    val run = { data: StoreStatusResponse ->
        if (data.storeStatus.storeState == StoreStatus.OnlineState.OFFLINE.value) {
            // The empty onNoAuth handler does nothing when authorization is missing.
            AppSession.Account.get().config().storeConfig().offlineEntry().openWith(launchable, onNoAuth = {})
        }
        Unit
    }
    request.executeSuspend(onResponse = run)
}
