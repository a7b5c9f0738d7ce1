/*
 * Builds a paged GET request for the emoji list and declares a one-hour cache max age.
 */
package app.emoji.request

import app.emoji.api.EmojiApi
import http.NameValuePair
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.emoji.network.response.EmojiListResponse

/**
 * Page and page size are always sent, while a null categoryId or mode is dropped by listOfNotNull
 * instead of being sent.
 */
class EmojiListRequest(page: Int, pageSize: Int, mode: String?, categoryId: String?) :
    ApiRequest<EmojiListResponse>(
        Method.GET,
        EmojiApi.listPath(),
        listOfNotNull(
            NameValuePair("page_num", page),
            NameValuePair("page_size", pageSize),
            categoryId?.let { NameValuePair("sub_category_id", it) },
            mode?.let { NameValuePair("mode", it) }
        ).toTypedArray()
    ) {
    // One hour, in milliseconds
    private val cacheDuration: Long = 3600000L

    override val cacheMaxAgeMillis: Long = cacheDuration
}
