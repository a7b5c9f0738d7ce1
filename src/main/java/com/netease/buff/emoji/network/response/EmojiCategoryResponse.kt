/*
 * Holds the emoji groups that the server lists under "data.items"; if the list is absent, it reads
 * as empty.
 */
package com.netease.buff.emoji.network.response

import api.BaseResponse
import com.netease.buff.emoji.model.EmojiGroup
import com.squareup.moshi.Json

/** The emoji categories of a mode. */
data class EmojiCategoryResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "items") val items: List<EmojiGroup> = emptyList())
}
