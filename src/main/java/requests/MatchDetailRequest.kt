package requests

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.discovery.match.network.response.MatchDetailResponse
import http.NameValuePair
import kotlinx.coroutines.delay

/** The detail of match [matchId], as its detail page shows it. */
class MatchDetailRequest(matchId: String) : ApiRequest<MatchDetailResponse>(
    Method.GET,
    ApiUrlBuilder.url("/api/news/match/detail"),
    arrayOf(NameValuePair("match_id", matchId))
) {

    /** Waits [delayMillis] before sending; 0 sends at once. */
    suspend fun executeWithDelay(delayMillis: Long): ValidatedResult<MatchDetailResponse> {
        if (delayMillis > 0) {
            delay(delayMillis)
        }
        return execute()
    }
}
