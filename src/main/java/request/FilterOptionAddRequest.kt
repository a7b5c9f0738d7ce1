/*
 * POST to filterOptionAdd with no query parameters and a UTF-8 form body. The value map is
 * form-encoded on its own, and that string becomes one field of the outer form; short_cut is sent
 * as "true" or "false".
 */
package request

import app.endpoints.ApiEndpoints
import app.market.filterconfig.FilterOrigin
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.search.network.response.FilterOptionAddResponse
import ui.dialog.FormEncoder

class FilterOptionAddRequest(val game: String, val name: String, val shortCut: Boolean, val origin: FilterOrigin, val value: Map<String, String>) :
    ApiRequest<FilterOptionAddResponse>(
        Method.POST,
        ApiEndpoints.filterOptionAdd(),
        null,
        FormEncoder.encode(mapOf(
            "game" to game,
            "name" to name,
            "origin" to origin.value,
            "value" to FormEncoder.encode(value),
            "short_cut" to shortCut.toString()
        )).toByteArray(Charsets.UTF_8)
    )
