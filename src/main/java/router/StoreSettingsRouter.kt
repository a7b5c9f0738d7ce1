package router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

/** Opens the store settings (online state, auto offline time). */
object StoreSettingsRouter {

    // Named by a string, so moving the screen fails only when the intent is started.
    private const val STORE_SETTINGS_SCREEN = "com.netease.buff.store.setting.StoreSettingsActivity"

    fun open(launchable: ActivityLaunchable) {
        val context = launchable.launchableContext
        val intent = Intent().apply { component = ComponentName(context, STORE_SETTINGS_SCREEN) }
        launchable.startLaunchableActivity(intent, null)
    }

    /** What the store name screen starts with: the current [name], and whether it was opened from the settings. */
    data class StoreNameArgs(val fromSettings: Boolean, val name: String) : Serializable

    private const val STORE_NAME_SCREEN = "com.netease.buff.store.setting.StoreNameActivity"

    /** The intent of the store name screen, showing [name]. */
    fun storeIntent(context: Context, fromSettings: Boolean, name: String): Intent =
        Intent().apply {
            component = ComponentName(context, STORE_NAME_SCREEN)
            putExtra("_arg", StoreNameArgs(fromSettings, name))
        }
}
