/*
 * Builds a GET request to the emoji category path that sends the given mode as its only query
 * parameter.
 */
package app.emoji.request

import app.emoji.api.EmojiApi
import http.NameValuePair
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.emoji.network.response.EmojiCategoryResponse

class EmojiCategoryRequest(mode: String) : ApiRequest<EmojiCategoryResponse>(
    Method.GET,
    EmojiApi.categoryPath(),
    arrayOf(
        NameValuePair("mode", mode)
    )
)
