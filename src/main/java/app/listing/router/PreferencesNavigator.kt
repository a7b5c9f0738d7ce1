package app.listing.router

import android.content.ComponentName
import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable

/** Opens the preferences screen and the receiving-account settings. */
object PreferencesNavigator {

    private const val PREFERENCES_ACTIVITY = "com.netease.buff.settings_preferences.ui.activity.PreferencesActivity"

    /** The activity is named by a string, so renaming or moving it fails only when started. */
    fun startPreferences(launchable: ActivityLaunchable, requestCode: Int? = null) {
        val intent = Intent().apply {
            component = ComponentName(launchable.getLaunchableContext(), PREFERENCES_ACTIVITY)
        }
        launchable.startLaunchableActivity(intent, requestCode)
    }

    private const val COLLECTION_SETTINGS_ACTIVITY = "com.netease.buff.settings_preferences.ui.collection.CollectionSettingsActivity"

    /** Opens the receiving-account settings. */
    fun startCollectionSettings(launchable: ActivityLaunchable, requestCode: Int? = null) {
        val intent = Intent().apply {
            component = ComponentName(launchable.getLaunchableContext(), COLLECTION_SETTINGS_ACTIVITY)
        }
        launchable.startLaunchableActivity(intent, requestCode)
    }
}
