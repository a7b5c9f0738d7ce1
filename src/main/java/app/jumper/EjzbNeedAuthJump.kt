/*
 * Parses the entry's JSON params as EjzbNeedAuthParams and, when they pass isValid, builds an
 * intent through EjzbNavigator for the given item id.
 */
package app.jumper

import android.content.Intent
import router.EjzbRouter as EjzbNavigator
import com.netease.buff.core.model.jumper.EjzbNeedAuthParams
import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.FormEncoder

/**
 * 需要授权; params: [EjzbNeedAuthParams]
 */
object EjzbNeedAuthJump : (ActivityLaunchable, Entry, Boolean) -> Intent? {
    /**
     * Returns null when parsing gives null or the params fail isValid, so callers must handle a
     * missing intent.
     */
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean) =
        FormEncoder.json.fromJson(entry.params, EjzbNeedAuthParams::class.java, false, false)?.takeIf { it.isValid }?.let {
            EjzbNavigator.createIntent(
                context = launchable.launchableContext,
                itemId = it.itemId
            )
        }
}
