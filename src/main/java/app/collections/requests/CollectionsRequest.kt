/*
 * Builds a GET request for the container list endpoint, sending type, page number and page size as
 * parameters, and parses the reply as CsgoCollectionsResponse.
 */
package app.collections.requests

import app.collections.CollectionSubType
import app.collections.CollectionType
import app.endpoints.ApiEndpoints
import http.NameValuePair
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.csgo.collections.models.CsgoCollectionsResponse

class CollectionsRequest(type: CollectionType, subType: CollectionSubType?, pageNum: Int, pageSize: Int)
    : ApiRequest<CsgoCollectionsResponse>(Method.GET, ApiEndpoints.csgoContainerListV2(), mutableListOf(
        NameValuePair("type", type.value),
        NameValuePair("page_num", pageNum),
        NameValuePair("page_size", pageSize)
    ).apply {
        /**
         * type2 is added only when a sub-type is given, so a null subType leaves the parameter out
         * entirely.
         */
        if (subType != null) {
            add(NameValuePair("type2", subType.value))
        }
    }.toTypedArray())
