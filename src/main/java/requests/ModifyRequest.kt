package requests

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * Saves the author's edits of the user show [userShowId] (of the game [appId]): its [description],
 * the goods it shows ([goodsIds], in order) and the tag it is filed under ([tagId], when one is
 * picked).
 */
class ModifyRequest(
    appId: String,
    description: String,
    userShowId: String,
    goodsIds: List<String>,
    tagId: String?
) : ApiRequest<BasicJsonResponse>(
    method = Method.POST,
    url = ApiUrlBuilder.buildUrl("/api/user_show/modify"),
    body = FormEncoder.encodeForm(
        listOfNotNull(
            "appid" to appId,
            "id" to userShowId,
            "description" to description,
            "goods_ids" to goodsIds.joinToString(","),
            tagId?.let { "tag_id" to it }
        ).toMap()
    ).toByteArray(),
)
