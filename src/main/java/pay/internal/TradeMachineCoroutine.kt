/*
 * Shows a prompt dialog whose confirm button opens the listing screen for the trade's game and
 * completes the current queued action.
 */
package pay.internal

import app.pay.ActionQueue
import app.pay.TradeState
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.PromptTextConfig
import prompt.dialog.PromptDialog

internal suspend fun BuffActivity.tradeMachine(promptText: PromptTextConfig, tradeState: TradeState, actionQueue: ActionQueue) {
    PromptDialog.show(
        launchableContext,
        promptText,
        onConfirm = LaunchIntentAction(this, tradeState, actionQueue)
    )
}
