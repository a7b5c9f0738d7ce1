package prompt

import android.content.Context
import com.netease.buff.core.model.config.PromptTextConfig
import prompt.dialog.PromptDialog

/**
 * Shows this prompt when there is one to show now (see [PromptDialog.show]): [onConfirm] follows
 * its OK, [onCancel] its cancel. Returns whether it showed; when it doesn't, nothing runs and the
 * caller goes on by itself.
 */
fun PromptTextConfig?.showIfNeeded(context: Context, onConfirm: () -> Unit, onCancel: () -> Unit): Boolean =
    PromptDialog.show(context, this, onCancel = onCancel, dryRun = true, onConfirm = onConfirm) &&
        PromptDialog.show(context, this, onCancel = onCancel, onConfirm = onConfirm)

/**
 * Shows this prompt: at once when [showAtOnce] (its cool-down and cancel period left aside), else
 * when [PromptDialog.show] finds it due; [onConfirm] follows its OK. Returns whether it showed.
 */
fun PromptTextConfig?.showPrompt(context: Context, showAtOnce: Boolean = false, onConfirm: () -> Unit): Boolean =
    PromptDialog.show(context, if (showAtOnce) this?.copy(coolDownSeconds = 0L, cancelIntervalSeconds = 0L) else this, onConfirm = onConfirm)
