package app.prompt

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.netease.buff.core.model.config.PromptTextConfig
import prompt.dialog.PromptDialog

/**
 * Shows this prompt through [PromptDialog]; a null prompt shows nothing and runs [onConfirm].
 * [onConfirm] and [onCancel] run from its buttons (or from its ignored action when no dialog
 * shows); [onSkipped] runs when the prompt neither showed nor ran any of them (for example inside
 * its cancel period). [onDismiss] hears the dialog close. Returns whether anything was shown.
 */
fun PromptTextConfig?.showPrompt(
    context: Context,
    onConfirm: () -> Unit = {},
    onCancel: (() -> Unit)? = null,
    onSkipped: (() -> Unit)? = null,
    onDismiss: DialogInterface.OnDismissListener? = null,
    cancelable: Boolean = true
): Boolean {
    var handled = false
    val shown = PromptDialog.show(
        context, this,
        onCancel = onCancel?.let { cancel -> { handled = true; cancel() } },
        onConfirm = { handled = true; onConfirm() },
        onDismissedListener = onDismiss,
        onDialogCreated = { it.setCancelable(cancelable) }
    )
    if (!shown && !handled) {
        onSkipped?.invoke()
    }
    return shown
}

/**
 * Shows this prompt on [view]'s screen: [primaryAction] runs from its OK button, [secondaryAction] from its cancel
 * button and [dismissAction] when it closes with neither. Returns true when the prompt showed or ran one of its actions
 * in place of showing (a prompt in its cool-down runs its ignored action); false when there is no prompt, or it stayed
 * silent, so the caller goes on alone.
 */
fun PromptTextConfig?.showPrompt(
    view: View,
    primaryAction: () -> Unit,
    secondaryAction: () -> Unit,
    dismissAction: (() -> Unit)? = null
): Boolean {
    if (this == null) return false
    var handled = false
    val shown = PromptDialog.show(
        view.context, this,
        onCancel = { handled = true; secondaryAction() },
        onConfirm = { handled = true; primaryAction() },
        onDismissedListener = { if (!handled) dismissAction?.invoke() }
    )
    return shown || handled
}
