package request

import android.util.Base64
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * Publishes a user show of the game [game] (app id [appId]): the picture [image] (its bytes, sent
 * as Base64), the author's [description], the goods it shows ([goodsIds], in order) and the
 * category it is filed under ([categoryId], when the game files shows by category). The show is
 * reviewed before it is listed.
 */
class UserShowPublishRequest(
    appId: String,
    game: String,
    description: String,
    goodsIds: List<String>,
    image: ByteArray,
    categoryId: String? = null
) : ApiRequest<BasicJsonResponse>(
    method = Method.POST,
    url = ApiUrlBuilder.buildUrl("/api/user_show/publish"),
    body = FormEncoder.encodeForm(
        listOfNotNull(
            "appid" to appId,
            "game" to game,
            "description" to description,
            "goods_ids" to goodsIds.joinToString(","),
            "image" to Base64.encodeToString(image, Base64.NO_WRAP),
            categoryId?.let { "category_id" to it }
        ).toMap()
    ).toByteArray(),
)
