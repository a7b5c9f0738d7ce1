package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse

/**
 * The Dota 2 wiki's home: its recent items and its heroes.
 */
class Dota2WikiRequest : ApiRequest<Dota2WikiResponse>(Method.GET, ApiEndpoints.dota2Wiki())
