package requests

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.discovery.match.network.response.EventStatsResponse
import http.NameValuePair

/** The stats of event [eventId]: its players, teams and maps. */
class EventStatsRequest(eventId: String) : ApiRequest<EventStatsResponse>(
    Method.GET,
    ApiUrlBuilder.url("/api/news/match/event/stats"),
    arrayOf(NameValuePair("event_id", eventId))
)
