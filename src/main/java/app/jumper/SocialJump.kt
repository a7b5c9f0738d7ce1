/*
 * A jump handler that opens the social navigator with its SOCIAL kind.
 */
package app.jumper

import android.content.Intent
import app.listing.router.SocialNavigator
import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * 社交频道
 */
object SocialJump : (ActivityLaunchable, Entry, Boolean) -> Intent {
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean): Intent {
        // Every entry gives the same intent, and only the launchable's context changes it.
        return SocialNavigator.createIntent(
            launchable.launchableContext,
            kind = SocialNavigator.Kind.SOCIAL
        )
    }
}
