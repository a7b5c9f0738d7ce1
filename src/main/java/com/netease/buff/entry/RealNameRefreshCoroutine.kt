package com.netease.buff.entry

import qe.AppSession
import app.userCenter.request.RealNameRequest
import ut.RefreshUserRequest
import wv.LanguageSettings

internal suspend fun refreshRealNameCoroutine() {
    // Logged out skips both requests; otherwise each is awaited in turn.
    if (AppSession.Account.user == null) return
    RefreshUserRequest(LanguageSettings.currentUser.id).awaitResponse()
    RealNameRequest().awaitResponse()
}
