package prompt

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.ps.sparrow.activity.ActivityLaunchable
import prompt.dialog.PromptDialog

/**
 * Shows the prompts that the server configures ([PromptTextConfig]) and plain confirm dialogs.
 */
object PromptDialogs {

    /**
     * Shows [prompt]; its entry button calls [onEntryClick]. Returns whether a dialog showed (see
     * [PromptDialog.show]).
     */
    fun show(context: Context, prompt: PromptTextConfig, onEntryClick: () -> Unit): Boolean =
        PromptDialog.show(context, prompt, onConfirm = {}, onEntry = onEntryClick)

    /**
     * Shows [message] with OK and Cancel: OK calls [confirmCallback], Cancel (or back)
     * [cancelCallback], and a dismissal by other means [dismissCallback].
     */
    fun show(
        message: String?,
        context: Context,
        cancelCallback: () -> Unit,
        confirmCallback: () -> Unit,
        dismissCallback: (() -> Unit)? = null,
        cancelOnTouchOutside: Boolean = false
    ): Dialog {
        var answered = false
        val dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                answered = true
                confirmCallback()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                answered = true
                cancelCallback()
            }
            .setOnCancelListener {
                answered = true
                cancelCallback()
            }
            .setOnDismissListener {
                if (!answered) {
                    dismissCallback?.invoke()
                }
            }
            .create()
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)
        dialog.show()
        return dialog
    }

    /**
     * Shows [message] with an OK button that calls [onConfirm]; [onDismiss] follows any closing. The
     * dialog closes when [lifecycleOwner] is destroyed. A null message shows nothing.
     */
    fun alert(message: CharSequence?, context: Context, onDismiss: () -> Unit, onConfirm: () -> Unit, lifecycleOwner: LifecycleOwner? = null): Dialog? {
        message ?: return null
        val dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .create()
        val observer = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                dialog.dismiss()
            }
        }
        lifecycleOwner?.lifecycle?.addObserver(observer)
        dialog.setOnDismissListener {
            onDismiss()
            lifecycleOwner?.lifecycle?.removeObserver(observer)
        }
        dialog.show()
        return dialog
    }
}

/**
 * Shows this prompt (see [PromptDialog.show]): [onConfirm] follows its OK, [onCancel] its cancel.
 * Without a prompt, [onConfirm] runs at once. Returns whether a dialog showed.
 */
fun PromptTextConfig?.showPromptDialog(
    context: Context,
    onCancel: (() -> Unit)? = null,
    onConfirm: () -> Unit,
    fragment: ActivityLaunchable? = null
): Boolean = PromptDialog.show(context, this, onCancel = onCancel, onConfirm = onConfirm, launchable = fragment)
