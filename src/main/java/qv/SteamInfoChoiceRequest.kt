package qv

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest

/**
 * Fetches the Steam profiles the user picks their own one from, before a first P2P trade.
 */
class SteamInfoChoiceRequest : ApiRequest<SteamInfoChoiceResponse>(Method.GET, ApiEndpoints.steamPersonanameChoices())
