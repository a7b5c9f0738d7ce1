package com.netease.buff.testing

import com.netease.buff.account.network.UserRequest
import com.netease.buff.core.network.OkResult
import features.AppFeatureFlags
import server.ServerState

/**
 * Signs a new user in on the server and in the app the way the login screen does on success
 * (LoginActivity.updateLoginInfo): the session becomes the current account, then the user's
 * profile is fetched into it and the account counts as synced; [steamId] is the Steam account bound to it.
 */
fun ApiServerRule.signInApp(nickname: String = "Tester", mobile: String = "10000000099", steamId: String? = null): ServerState.User {
    val user = state.addUser(nickname, mobile)
    // Bound before the login, so that the Steam accounts the login fetches already hold it.
    if (steamId != null) user.steamId = steamId
    val token = state.openSession(user)
    AppFeatureFlags.store.notifyLogin(user.id, token)
    val profile = execute(UserRequest())
    check(profile is OkResult) { "the profile did not load: $profile" }
    AppFeatureFlags.store.notifyAccountSynced()
    return user
}

/** Logs every account kept on the device out, so that no account outlives its test. */
fun signOutApp() {
    AppFeatureFlags.ids().forEach { AppFeatureFlags.logout(it) }
}
