/*
 * Shows a dialog with the version name and one OK button on the activity that ActivityTracker
 * reports as current.
 */
package app.jumper

import util.CoroutineLauncher
import com.netease.buff.R
import com.netease.buff.core.ActivityTracker
import com.netease.buff.core.model.config.EntryVersion
import ui.dialog.DialogBuilderHelper

/**
 * 在当前 Activity 上显示版本提示对话框
 */
class MinVersionPromptFlow(
    private val version: EntryVersion
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(fromWebview: Boolean) {
        CoroutineLauncher.launch {
            // If no activity is tracked, the launched block ends here and no dialog is shown.
            val activity = ActivityTracker.currentActivity() ?: return@launch
            // The positive button's handler has an empty body, and cancelable(false) is set on the
            // dialog.
            DialogBuilderHelper.create(activity)
                .message(version.versionName)
                .positiveButton(R.string.ok) { _, _ ->
                }.cancelable(false)
                .show()
        }
    }
}
