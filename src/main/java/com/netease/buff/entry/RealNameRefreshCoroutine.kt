/*
 * Refreshes the user and then the real-name data, awaiting each request in turn, and returns at
 * once when the session has no user.
 */
package com.netease.buff.entry

import qe.AppSession
import app.userCenter.request.RealNameRequest
import com.netease.buff.account.network.UserRequest

internal suspend fun refreshRealNameCoroutine() {
    if (AppSession.Account.user == null) return
    UserRequest().awaitResponse()
    RealNameRequest().awaitResponse()
}
