/*
 * ApiRequest for game-scoped endpoints. Every argument has alias parameters, merged with the elvis
 * operator so the first non-null name in each chain wins. buildParams makes sure the query carries
 * game and appid entries, resolved from the given ids or from AppContext.
 */
package com.netease.buff.core.network

import app.game.GameConfig
import http.NameValuePair
import api.BaseResponse
import com.netease.buff.core.AppContext

open class GameApiRequest<T : BaseResponse>(
        method: Int = Method.GET,
        url: String? = null,
        params: Array<NameValuePair>? = null,
        postContent: ByteArray? = null,
        appId: String? = null,
        gameId: String? = null,
        eraseMessageFieldWhenHandledGlobally: Boolean = true,
        steamIdOverride: String? = null,
        // Other names callers give the same arguments (see ApiRequest).
        requestMethod: Int? = null,
        endpoint: String? = null,
        endPoint: String? = null,
        parameters: Array<NameValuePair>? = null,
        bodyParams: ByteArray? = null,
        game: String? = null,
        explicitGameName: String? = null,
        steamId: String? = null,
        accountKey: String? = null,
        hidePanelOnMessage: Boolean? = null
): ApiRequest<T>(
        method = requestMethod ?: method,
        url = url ?: endpoint ?: endPoint,
        params = buildParams(params ?: parameters, appId, gameId ?: game ?: explicitGameName).toTypedArray(),
        postContent = postContent ?: bodyParams,
        eraseMessageFieldWhenHandledGlobally = hidePanelOnMessage ?: eraseMessageFieldWhenHandledGlobally,
        steamIdOverride = steamIdOverride ?: steamId ?: accountKey
) {
    companion object {

        fun buildParams(params: Array<NameValuePair>?, appId: String?, gameId: String?): List<NameValuePair> {
            // The game id is resolved in this order: the explicit id, then the game name
            // GameConfig maps the app id to, then AppContext.currentGame.
            var applyGameId = gameId
            if (applyGameId == null) {
                applyGameId = GameConfig.findGameName(appId)
                if (applyGameId == null) {
                    applyGameId = AppContext.currentGame
                }
            }
            val gameAppId = GameConfig.findAppIdByGameId(applyGameId)
            // An app id that GameConfig finds for the resolved game takes precedence over the
            // caller's appId. Only when GameConfig has none is appId used, or AppContext.appId2 if
            // appId is null too.
            val applyAppId = gameAppId ?: (if (appId == null) AppContext.appId2 else appId)

            if (params == null) {
                return listOf(
                        NameValuePair("game", applyGameId),
                        NameValuePair("appid", applyAppId)
                )
            }
            val list = mutableListOf(*params)
            // Entries the caller already supplied are kept as given, even if they differ from the
            // resolved values. For example, params [game=x] gets only an appid entry appended.
            if (list.none { it.name == "game" }) {
                list.add(NameValuePair("game", applyGameId))
            }
            if (list.none { it.name == "appid" }) {
                list.add(NameValuePair("appid", applyAppId))
            }
            return list
        }
    }
}
