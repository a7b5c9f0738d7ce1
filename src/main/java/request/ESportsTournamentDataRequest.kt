/*
 * GET request to csgoTournamentData with no parameters, parsed as ESportsTournamentDataResponse.
 */
package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.search.network.response.ESportsTournamentDataResponse

class ESportsTournamentDataRequest : ApiRequest<ESportsTournamentDataResponse>(Method.GET, ApiEndpoints.csgoTournamentData(), null)
