package pay.internal

import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.PromptTextConfig
import extensions.show

internal suspend fun BuffActivity.promptDisplayCoroutine(promptText: PromptTextConfig) {
    // The dialog closes only through its buttons, and its confirm does nothing, so it only informs.
    promptText.show(
        this,
        primaryAction = NoOpAction()
    )
}
