/*
 * Turns a jump entry into an intent for the web page screen, which opens the entry's url with an
 * empty title.
 */
package app.jumper

import android.content.Intent
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.entry.WebActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * 打开链接; 无链接时使用 [PersistentConfig.currentGame]
 */
object ActivityUrlJump : (ActivityLaunchable, Entry, Boolean) -> Intent {
    /**
     * When entry.url is null, PersistentConfig.currentGame is passed as the url instead.
     */
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean) =
        WebActivity.createIntent(launchable.launchableContext, url = entry.url ?: PersistentConfig.currentGame, title = "")
}
