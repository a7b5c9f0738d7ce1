package extensions

import android.app.Activity
import android.os.SystemClock
import android.widget.Toast
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.ps.sparrow.activity.ActivityLaunchable
import launcher.EntryLauncher
import ui.dialog.DialogBuilderHelper
import ui.dialog.HighlightTextFormatter

/** When each prompt (by its id) was last shown, on the elapsedRealtime clock; kept in memory. */
private val promptShownTimes = mutableMapOf<String, Long>()

/**
 * Shows this prompt in a dialog that only its buttons close. Its OK and cancel buttons call
 * [primaryAction]; its action button calls [secondaryButtonProvider] (else opens the prompt's
 * entry). Once shown, the same prompt id stays silent for its cool-down ([PromptTextConfig.countdown]
 * seconds; its "toast on cool-down" text shows instead). When no dialog shows (no prompt, no
 * message, cool-down), the prompt's ignored action runs at once: the action button's for
 * [PromptTextConfig.ButtonType.ENTRY], else [primaryAction].
 *
 * Returns whether a dialog showed.
 */
fun PromptTextConfig?.show(
    activity: Activity,
    primaryAction: () -> Unit,
    secondaryButtonProvider: (() -> Unit)? = null
): Boolean {
    val prompt = this
    val entry = prompt?.entry
    val secondary: (() -> Unit)? = secondaryButtonProvider ?: if (entry != null && activity is ActivityLaunchable) {
        { EntryLauncher.launch(activity, entry) }
    } else {
        null
    }
    val now = SystemClock.elapsedRealtime()
    val lastShown = prompt?.let { promptShownTimes[it.id] }
    val coolingDown = prompt != null && lastShown != null && now < lastShown + prompt.countdown * 1000
    if (prompt == null || prompt.message.isBlank() || coolingDown) {
        if (coolingDown && prompt!!.toastOnCd.isNotBlank()) {
            Toast.makeText(activity, prompt.toastOnCd, Toast.LENGTH_SHORT).show()
        }
        if (prompt?.ignoredAction == PromptTextConfig.ButtonType.ENTRY.value && secondary != null) {
            secondary()
        } else {
            primaryAction()
        }
        return false
    }

    val builder = DialogBuilderHelper.create(activity).setMessage(HighlightTextFormatter.format(prompt.message))
    if (!prompt.title.isNullOrBlank()) {
        builder.setTitle(prompt.title)
    }
    val hasOk = prompt.buttonOK.isNotBlank()
    if (hasOk) {
        builder.setPositiveButton(prompt.buttonOK) { _, _ -> primaryAction() }
    }
    val hasCancel = prompt.buttonCancel.isNotBlank()
    if (hasCancel) {
        builder.setNegativeButton(prompt.buttonCancel) { _, _ -> primaryAction() }
    }
    val hasAction = prompt.buttonEntry.isNotBlank() && secondary != null
    if (hasAction) {
        if (hasOk) {
            builder.setNeutralButton(prompt.buttonEntry) { _, _ -> secondary!!() }
        } else {
            builder.setPositiveButton(prompt.buttonEntry) { _, _ -> secondary!!() }
        }
    }
    if (!hasOk && !hasCancel && !hasAction) {
        // A prompt with no button text still needs a way to go on.
        builder.setPositiveButton(android.R.string.ok) { _, _ -> primaryAction() }
    }
    builder.setCancelable(false).show()
    promptShownTimes[prompt.id] = now
    return true
}
