package com.netease.buff.core.model.config

import com.squareup.moshi.Json

/**
 * The "notification" block of the launch config ([com.netease.buff.core.model.AppConfig]): the
 * prompt the main screen shows at launch, if any.
 */
class LaunchPopupDialogConfig(
    @Json(name = "prompt_text") val promptText: PromptTextConfig? = null
)
