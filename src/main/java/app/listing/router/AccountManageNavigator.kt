package app.listing.router

import android.content.ComponentName
import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable

/** Opens the account settings screen. */
object AccountManageNavigator {

    /** The activity is named by a string, so renaming or moving it fails only when started. */
    fun startAccountSettings(launchable: ActivityLaunchable, requestCode: Int? = null) {
        val intent = Intent().apply {
            component = ComponentName(launchable.getLaunchableContext(), "com.netease.buff.settings_account.ui.AccountSettingsActivity")
        }
        launchable.startLaunchableActivity(intent, requestCode)
    }
}
