package res

import com.netease.buff.R

/** The icon that the app's status-bar notifications show. */
object NotificationIconRes {
    const val smallIcon = R.drawable.notification_small_icon
}
