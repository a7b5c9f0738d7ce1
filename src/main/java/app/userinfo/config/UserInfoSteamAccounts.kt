package app.userinfo.config

import app.config.NullableConfig
import com.netease.buff.market.search.model.SteamAccountInfo
import com.squareup.moshi.Types

private val steamAccounts by lazy {
    NullableConfig<List<SteamAccountInfo>>(
        "user_info___steam_accounts",
        Types.newParameterizedType(List::class.java, SteamAccountInfo::class.java),
        UserInfoConfigStore
    ).also { config -> UserInfoConfigStore.sessionClearers += { config.set(null) } }
}

/** The Steam accounts the user bound, as the server last listed them. */
val UserInfoConfigStore.steamAccountDataConfig: NullableConfig<List<SteamAccountInfo>>
    get() = steamAccounts
