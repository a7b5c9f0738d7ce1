package router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * The way to the bank-deposit wallet's authorization screen, where the user grants or renews the
 * authorization; the caller hears back through [requestCode].
 */
object EjzbRouter {

    private const val AUTH_SCREEN = "com.netease.buff.pay_settings.ui.EjzbAuthActivity"

    /** The intent of the authorization screen, opened for the item [itemId]. */
    fun createIntent(context: Context, itemId: String?): Intent =
        Intent().setComponent(ComponentName(context, AUTH_SCREEN)).putExtra("item_id", itemId)

    fun startAuth(launchable: ActivityLaunchable, requestCode: Int?) {
        val intent = Intent().setComponent(ComponentName(launchable.launchableContext, AUTH_SCREEN))
        launchable.startLaunchableActivity(intent, requestCode)
    }
}
