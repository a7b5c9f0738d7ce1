package com.netease.buff.account.network

import api.BaseResponse
import app.endpoints.ApiEndpoints
import app.userinfo.config.AccountConfigStore
import com.netease.buff.account.model.User
import com.netease.buff.core.network.ApiRequest
import com.squareup.moshi.Json

/**
 * Fetches the logged-in user's profile and keeps it in the current account, where
 * `AppSession.currentUser` reads it.
 */
class UserRequest : ApiRequest<UserRequest.UserResponse>(url = ApiEndpoints.userInfo()) {

    class UserResponse(@Json(name = "data") val data: User) : BaseResponse()

    override fun handleData(data: UserResponse) {
        val accounts = AccountConfigStore.getAccountListOrEmpty()
        val current = accounts.firstOrNull()?.takeIf { it.hidden != true } ?: return
        AccountConfigStore.setAccountList(listOf(current.copy(user = data.data)) + accounts.drop(1))
    }
}
