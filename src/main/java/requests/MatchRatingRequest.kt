package requests

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.discovery.match.network.response.RatingListResponse
import http.NameValuePair
import rating.request.RatingApi

/** The players of match [matchId], both teams, with their ratings. */
class MatchRatingRequest(matchId: String) : ApiRequest<RatingListResponse>(
    Method.GET,
    RatingApi.playerRatingPath,
    arrayOf(NameValuePair("match_id", matchId))
)
