package com.netease.buff.notification.model

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The answer to the notification list request: the number of new notifications of each kind
 * (message, trade, delivery, ...), keyed by kind.
 */
class NotificationResponse(
    @Json(name = "data") val data: Map<String, Int> = emptyMap()
) : BaseResponse()
