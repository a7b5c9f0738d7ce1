package com.netease.buff.account.network

import app.account.AccountManager
import api.BaseResponse
import app.endpoints.ApiEndpoints
import com.netease.buff.account.model.User
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.OkResult
import com.squareup.moshi.Json
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Fetches the signed-in user and stores them in the current account. A [silent] request leaves
 * the answer's app-wide actions (dialogs, pages) alone.
 */
class UserInfoRequest(private val silent: Boolean = false) : ApiRequest<UserInfoRequest.UserInfoResponse>(url = ApiEndpoints.userInfo()) {

    class UserInfoResponse(@Json(name = "data") val user: User) : BaseResponse()

    override fun shouldHandleGlobalActions(response: BaseResponse): Boolean = !silent && super.shouldHandleGlobalActions(response)

    override fun handleData(data: UserInfoResponse) {
        AccountManager.updateUser(data.user)
    }

    companion object {
        /** Fetches the user in [owner]'s scope and runs [onUpdated] once the new user is stored. */
        fun refresh(owner: LifecycleOwner, onUpdated: () -> Unit): Job = owner.lifecycleScope.launch {
            if (UserInfoRequest().execute() is OkResult) {
                onUpdated()
            }
        }
    }
}
