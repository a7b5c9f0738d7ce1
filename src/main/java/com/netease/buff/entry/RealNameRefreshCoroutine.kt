package com.netease.buff.entry

import qe.AppSession
import app.userCenter.request.RealNameRequest
import ut.RefreshUserRequest

internal suspend fun refreshRealNameCoroutine() {
    // Logged out skips both requests; otherwise each is awaited in turn.
    if (AppSession.Account.user == null) return
    RefreshUserRequest(AppSession.Account.user?.id ?: return).awaitResponse()
    RealNameRequest().awaitResponse()
}
