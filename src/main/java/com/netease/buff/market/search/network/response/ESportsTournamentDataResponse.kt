package com.netease.buff.market.search.network.response

import api.BaseResponse
import com.netease.buff.market.search.model.ESportsTournamentData
import com.squareup.moshi.Json

/**
 * The answer of the tournament data request: every player, tournament and team the e-sports filter
 * offers.
 */
class ESportsTournamentDataResponse(
    @Json(name = "data") val data: ESportsTournamentData = ESportsTournamentData()
) : BaseResponse()
