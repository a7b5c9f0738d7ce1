package pay.internal

import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.PromptTextConfig
import extensions.show

internal suspend fun BuffActivity.promptDisplayCoroutine(promptText: PromptTextConfig) {
    // Shown with noCancel and a no-op confirm, so it only informs.
    promptText.show(
        launchableContext,
        noCancel = true,
        onConfirm = NoOpAction(),
        onCancel = null
    )
}
