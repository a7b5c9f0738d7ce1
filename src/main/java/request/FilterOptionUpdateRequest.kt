/*
 * POST to filterOptionUpdate with a UTF-8 form body. item_id is always sent, while name, short_cut
 * and value are sent only when non-null. E.g. ("7", shortcut = true) sends item_id=7 and
 * short_cut=true only.
 */
package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.search.network.response.FilterOptionAddResponse
import ui.dialog.FormEncoder

class FilterOptionUpdateRequest(
    id: String,
    val name: String? = null,
    val shortcut: Boolean? = null,
    val value: String? = null
) : ApiRequest<FilterOptionAddResponse>(
    Method.POST,
    ApiEndpoints.filterOptionUpdate(),
    null,
    FormEncoder.encode(mutableMapOf<String, String>().also {
        it["item_id"] = id
        if (name != null) {
            it["name"] = name
        }
        if (shortcut != null) {
            it["short_cut"] = shortcut.toString()
        }
        if (value != null) {
            it["value"] = value
        }
    }).toByteArray(Charsets.UTF_8)
)
