package com.netease.buff.market.search.model

import com.squareup.moshi.Json
import retrieval.AutoRetrievalState

/**
 * 用户绑定的一个 Steam 账号
 *
 * @property steamName Steam 昵称
 * @property iconUrl 头像
 * @property tradeUrlState 交易链接是否有效
 */
data class SteamAccountInfo(
    @Json(name = "steamid") val steamId: String,
    @Json(name = "nickname") val steamName: String? = null,
    @Json(name = "avatar") val iconUrl: String? = null,
    @Json(name = "trade_url_state") val tradeUrlState: TradeUrlState? = null,
    @Json(name = "auto_retrieval_state") val autoRetrievalStateRaw: AutoRetrievalState? = null,
    @Json(name = "expired") val expired: Boolean = false,
    @Json(name = "disabled") val disabled: Boolean = false,
    /** Whether the user has hidden the account from the account pickers. */
    @Json(name = "hidden") val hidden: Boolean = false
) {
    /** Whether the account's Steam login has expired and must be renewed. */
    fun isExpired(): Boolean = expired

    /** Same as [steamId]. */
    val steamID: String get() = steamId

    /** Same as [iconUrl]. */
    val avatar: String? get() = iconUrl

    /** Same as [steamName]. */
    val nickname: String? get() = steamName

    /** Whether the server marks the account as not usable here. */
    val isDisabled: Boolean get() = disabled

    /** 自动取回的状态；未设置时为关闭 */
    fun getAutoRetrievalState(): AutoRetrievalState = autoRetrievalStateRaw ?: AutoRetrievalState.AUTO_RETRIEVAL_CLOSE

    /**
     * 交易链接的状态
     *
     * @property invalid 链接已失效，需要重新设置
     */
    data class TradeUrlState(
        @Json(name = "invalid") val invalid: Boolean = false
    )
}
