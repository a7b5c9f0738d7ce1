package com.netease.buff.discovery.match.network.request

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.discovery.match.network.response.MatchListResponse
import http.NameValuePair

/**
 * One page of the matches of [game]: those of list [mode] (a [app.match.mode.MatchListMode] value) or
 * of event [eventId]. [initDate] asks for the day counts the list heads its days with.
 */
class MatchListRequest(
    page: Int = 1,
    pageSize: Int = 30,
    game: String,
    initDate: Boolean,
    mode: String? = null,
    eventId: String? = null
) : ApiRequest<MatchListResponse>(
    Method.GET,
    ApiUrlBuilder.url("/api/news/match/list"),
    listOfNotNull(
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize),
        NameValuePair("game", game),
        NameValuePair("init_date", if (initDate) 1 else 0),
        mode?.let { NameValuePair("mode", it) },
        eventId?.let { NameValuePair("event_id", it) }
    ).toTypedArray()
)
