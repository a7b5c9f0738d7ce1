/*
 * Fetches bound Steam account info from ApiEndpoints.steamInfo() with a short-timeout retry
 * policy, and writes the result into SteamAccountStore and UserInfoConfigStore. When steamId is
 * null, the whole account list and both bind counts are replaced. Otherwise only the first
 * returned account is updated in place and the counts are refreshed; the expiry prompt is turned
 * off when no returned account is expired.
 */
package request

import app.userinfo.config.UserInfoConfigStore
import app.userinfo.config.steamAccountDataConfig
import app.endpoints.ApiEndpoints
import app.endpoints.TimeoutPolicies
import app.market.steam.SteamAccountStore
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.search.network.response.BoundSteamInfoResponse
import http.NameValuePair

/**
 * E.g. no arguments sends no parameters; ("x", true) sends steamid=x and refresh_name=1.
 */
class BoundSteamInfoRequest(steamId: String? = null, val force: Boolean = false) : ApiRequest<BoundSteamInfoResponse>(
    Method.GET,
    ApiEndpoints.steamInfo(),
    listOfNotNull(
        steamId?.let { NameValuePair("steamid", it) },
        if (force) NameValuePair("refresh_name", "1") else null
    ).toTypedArray(),
    doNotDealWithCookies = steamId
) {

    init {
        retryPolicy = TimeoutPolicies.createShortTimeoutPolicy()
    }

    override fun onSuccess(data: BoundSteamInfoResponse) {
        super.onSuccess(data)

        if (steamId == null) {
            SteamAccountStore.updateAccounts(data.bindInfo().accounts())

            UserInfoConfigStore.steamAccountDataConfig.set(data.bindInfo().accounts())
            UserInfoConfigStore.steamBindCountConfig.set(data.bindInfo().bindCount())
            UserInfoConfigStore.plusSteamBindCountConfig.set(data.bindInfo().plusBindCount())
        } else {
            // An empty account list leaves every store unchanged.
            if (data.bindInfo().accounts().isNotEmpty()) {
                val account = data.bindInfo().accounts().first()
                SteamAccountStore.updateAccount(account)
                // 更新数据
                val oldConfig = UserInfoConfigStore.steamAccountDataConfig.get()
                val newConfig = oldConfig?.toMutableList()
                val index = newConfig?.indexOfFirst { it.steamId == account.steamId }
                // The stored list is only edited when it exists and already holds this steamId;
                // the account is never appended.
                if (newConfig != null && index != null && index != -1) {
                    newConfig[index] = account
                    UserInfoConfigStore.steamAccountDataConfig.set(newConfig)
                }

                UserInfoConfigStore.steamBindCountConfig.set(data.bindInfo().bindCount())
                UserInfoConfigStore.plusSteamBindCountConfig.set(data.bindInfo().plusBindCount())
                // When any account is expired, the prompt flag keeps its value.
                if (data.bindInfo().accounts().any { it.isExpired() }) {
                    // 还有过期 steam 账号
                } else {
                    // 全部可用，则关闭
                    UserInfoConfigStore.promptSteamAccountExpireConfig.set(false)
                }
            }
        }
    }
}
