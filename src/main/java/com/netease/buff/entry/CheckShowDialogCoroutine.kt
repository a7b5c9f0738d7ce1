/*
 * Chooses which startup dialog to show: when asked, the announcement check runs first, and the
 * launch notification check runs only if no announcement is marked shown.
 */
package com.netease.buff.entry

import ky.DebugLog
import util.Logger

// 展示公告或者通知
internal suspend fun checkShowDialogCoroutine(fetchAnnouncements : Boolean, activity: MainActivity, checkLaunchNotification: Boolean) {
    if (Logger.isEnabled(Logger.Level.INFO)) {
        DebugLog.log("testABC checkShowDialog")
    }
    if (fetchAnnouncements) {
        activity.checkAnnouncementStatic()
    }
    // isAnnouncementShown is read after the announcement check above, so swapping these two blocks
    // would change which dialog can appear.
    if (checkLaunchNotification && !activity.isAnnouncementShown) {
        activity.checkLaunchNotificationStatic()
    }
}
