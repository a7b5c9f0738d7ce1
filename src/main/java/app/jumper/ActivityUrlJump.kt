package app.jumper

import android.content.Intent
import app.listing.router.UrlNavigator
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * 打开链接; 无链接时使用 [PersistentConfig.currentGame]
 */
object ActivityUrlJump : (ActivityLaunchable, Entry, Boolean) -> Intent {
    /**
     * When entry.url is null, PersistentConfig.currentGame is passed as the url instead.
     * fromWebview is unused.
     */
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean) =
        UrlNavigator.createIntent(launchable.launchableContext, url = entry.url ?: PersistentConfig.currentGame)
}
