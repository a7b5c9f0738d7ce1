package com.netease.buff.market.model.manualConfirm

import com.squareup.moshi.Json

/**
 * 人工确认（卖家手动发货）的进度：提示文字、截止时间与各步操作
 *
 * @property expiresAt 当前步骤的截止时间（秒）
 * @property deadline 卖家发货后买家确认的截止时间（秒）
 */
data class ManualConfirmData(
    @Json(name = "text") val text: String? = null,
    @Json(name = "color") val color: String? = null,
    @Json(name = "expire_time") val expiresAt: Long? = null,
    @Json(name = "deadline") val deadline: Long? = null,
    @Json(name = "operation") val operation: Operation? = null
) {
    /** 各步骤的说明与按钮 */
    data class Operation(
        @Json(name = "steps") val steps: List<OrderDetailStepInfo>? = null
    )
}
