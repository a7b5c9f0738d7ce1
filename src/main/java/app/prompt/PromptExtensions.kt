package app.prompt

import android.content.Context
import android.content.DialogInterface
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
