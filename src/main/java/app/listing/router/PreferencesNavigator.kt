package app.listing.router

import android.content.ComponentName
import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable

/** Opens the preferences screen. */
object PreferencesNavigator {

    private const val PREFERENCES_ACTIVITY = "com.netease.buff.settings_preferences.ui.activity.PreferencesActivity"

    /** The activity is named by a string, so renaming or moving it fails only when started. */
    fun startPreferences(launchable: ActivityLaunchable, requestCode: Int? = null) {
        val intent = Intent().apply {
            component = ComponentName(launchable.getLaunchableContext(), PREFERENCES_ACTIVITY)
        }
        launchable.startLaunchableActivity(intent, requestCode)
    }

    /** The collection settings are listed on the preferences screen. */
    fun startCollectionSettings(launchable: ActivityLaunchable, requestCode: Int? = null) =
        startPreferences(launchable, requestCode)
}
