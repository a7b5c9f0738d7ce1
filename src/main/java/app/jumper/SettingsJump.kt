/*
 * A jump handler that opens the settings screen using only the launchable's context.
 */
package app.jumper

import android.content.Intent
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.userCenter.settings.SettingsActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * 设置
 */
object SettingsJump : (ActivityLaunchable, Entry, Boolean) -> Intent {
    /**
     * The entry and its params play no part in the result.
     */
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean) =
        SettingsActivity.createIntent(launchable.launchableContext)
}
