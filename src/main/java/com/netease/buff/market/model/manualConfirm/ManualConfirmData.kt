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
    @Json(name = "color") val rawColor: String? = null,
    @Json(name = "expire_time") val expiresAt: Long? = null,
    @Json(name = "deadline") val deadline: Long? = null,
    @Json(name = "operation") val operation: Operation? = null
) {
    /** The title of the progress: its [text]. */
    fun title(): String? = text

    /** The title of the step that is due: the first of [operation]'s steps. */
    fun subtitle(): String? = operation?.steps?.firstOrNull()?.title

    /** The colour as sent (e.g. "#FF8800"); null when none. */
    fun rawTextColor(): String? = rawColor

    /** The colour of the progress text; the default state text colour when none or unreadable. */
    fun textColor(): Int = rawColor?.let { runCatching { android.graphics.Color.parseColor(it) }.getOrNull() }
        ?: appcontext.AppContextHolder.get().getColor(com.netease.buff.R.color.default_state_text)

    /** Milliseconds left of the current step ([expiresAt]); 0 when none or over. */
    fun remainingMillis(): Long = expiresAt?.let { it * 1000 - System.currentTimeMillis() }?.coerceAtLeast(0L) ?: 0L

    /** Whether the current step still runs: its time has not ended. */
    fun isWaiting(): Boolean = remainingMillis() > 0

    /** Whether the confirmation is over: every time limit ([expiresAt], [deadline]) has passed. */
    fun isFinished(): Boolean = !isWaiting() && (deadline ?: 0L) * 1000 <= System.currentTimeMillis()

    /** Same as [textColor]. */
    val color: Int get() = textColor()

    /** Same as [subtitle]: the step that is due. */
    val statusText: String? get() = subtitle()

    /** Same as [isWaiting]. */
    val isPending: Boolean get() = isWaiting()

    /** Same as [isFinished]. */
    val isFinished: Boolean @JvmName("getIsFinished") get() = isFinished()

    /** 各步骤的说明与按钮 */
    data class Operation(
        @Json(name = "steps") val steps: List<OrderDetailStepInfo>? = null
    )
}
