package request

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiItemsResponse
import http.NameValuePair

/**
 * The wiki items of a hero, at the [url] the wiki's home lists the hero under (a path of the API
 * or a full link), matching [searchText].
 */
class Dota2WikiHeroRequest(url: String, searchText: String?) : ApiRequest<Dota2WikiItemsResponse>(
    Method.GET,
    if (url.startsWith("http://") || url.startsWith("https://")) url else ApiUrlBuilder.url(url),
    listOfNotNull(searchText?.takeIf { it.isNotBlank() }?.let { NameValuePair("search", it) }).toTypedArray()
)
