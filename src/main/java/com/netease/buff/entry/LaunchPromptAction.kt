/*
 * When invoked, opens the prompt set up for app launch; a reduce-expire-confirm prompt first logs
 * a click event, and then the configured entry is launched on the activity.
 */
package com.netease.buff.entry

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.jumper.Entry
import tracking.Analytics

class LaunchPromptAction(private val config: PromptTextConfig, private val activity : MainActivity) : () -> Unit {
    override fun invoke() {
        openPromptEntry()
    }

    private fun openPromptEntry() {
        if (config.matchesIdType(PromptTextConfig.ReduceExpireType.REDUCE_EXPIRE_CONFIRM)) {
            Analytics.track(Analytics.Event.REDUCE_NOTIFICATION_APP_LAUNCH_DIALOG_CLICK)
        }
        // With a null entry nothing is opened, though the click event may already have been
        // tracked.
        val entry: Entry? = config.entry
        entry?.launch(activity)
    }
}
