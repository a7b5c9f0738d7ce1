package com.netease.buff.widget.web.model

/**
 * A Steam request that the web page reported ([request]), with the id of the manual-confirm
 * button that started it.
 */
data class WrappedSteamRequestNotifyParams(
    val buttonId: String?,
    val request: SteamRequestNotifyParams
)
