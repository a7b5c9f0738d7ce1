package com.netease.buff.entry

import com.netease.buff.account.model.User
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.StoreStatusResponse
import features.FeatureSwitchStore
import qe.AppSession
import app.userCenter.request.StoreStatusRequest

/**
 * Coroutine body started by MainActivity.updateStoreStatus: requests the store status
 * of the current user when the switch is on and a user id is known.
 */
class UpdateStoreStatusCoroutine {

    suspend fun run() {
        // With the switch off, nothing is requested.
        if (!FeatureSwitchStore.isEnabled()) {
            return
        }
        val user: User? = AppSession.Account.currentUser()
        // With no current user, no request is sent.
        val userId = user?.id ?: return

        val request: ApiRequest<StoreStatusResponse> = StoreStatusRequest(userId)
        request.executeValidated()
    }
}
