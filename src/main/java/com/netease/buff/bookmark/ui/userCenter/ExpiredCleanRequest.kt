package com.netease.buff.bookmark.ui.userCenter

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/**
 * Removes the bookmarked sell orders of [game] that are no longer on sale.
 */
class ExpiredCleanRequest(game: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.bookmarkSellOrderCleanExpired(),
    formData = FormEncoder.toJson(mapOf("game" to game)).toByteArray()
)
