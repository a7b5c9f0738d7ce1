@file:JvmName("QiYuLaunchHelper")

package app.like

import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * Try to launch QiYu chatting window if current [intent] is a QiYu notification.
 *
 * @param launchable the launching [ActivityLaunchable]
 * @param intent the intent to be checked on
 * @param requestCode the code needed to start qiyu activity
 * @return `false` when no QiYu activity has been launched, `true` otherwise.
 */
fun launchQiYu(launchable: ActivityLaunchable, intent: Intent, requestCode: Int): Boolean {
    // Top-level wrapper, so Java callers reach it as QiYuLaunchHelper.launchQiYu.
    return QiYuUtils.startQiYuIfNeeded(launchable, intent, requestCode)
}
