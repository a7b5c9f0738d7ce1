/*
 * A jump handler that gives no intent for any entry.
 */
package app.jumper

import android.content.Intent
import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * null跳转
 */
object NullJump : (ActivityLaunchable, Entry, Boolean) -> Intent? {
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean): Intent? {
        // Callers always receive null here, whatever the entry holds.
        return null
    }
}
