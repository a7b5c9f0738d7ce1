package router

import android.content.ComponentName
import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable

/** Opens the store settings (online state, auto offline time). */
object StoreSettingsRouter {

    // Named by a string, so moving the screen fails only when the intent is started.
    private const val STORE_SETTINGS_SCREEN = "com.netease.buff.store.setting.StoreSettingsActivity"

    fun open(launchable: ActivityLaunchable) {
        val context = launchable.launchableContext
        val intent = Intent().apply { component = ComponentName(context, STORE_SETTINGS_SCREEN) }
        launchable.startLaunchableActivity(intent, null)
    }
}
