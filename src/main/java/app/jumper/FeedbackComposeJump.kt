/*
 * Chooses between the feedback compose screen and a login screen, based on the stored user's
 * real-name check.
 */
package app.jumper

import android.content.Intent
import router.FeedbackRouter
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.FeedbackComposeParams
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.FormEncoder

/**
 * 反馈中心; params: [FeedbackComposeParams]
 */
object FeedbackComposeJump : (ActivityLaunchable, Entry, Boolean) -> Intent {
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean): Intent {
        // A null user counts as unverified, so the login intent is returned.
        return if (PersistentConfig.user?.isRealNameVerified() == true) {
            FeedbackRouter.createIntent(
                context = launchable.launchableContext,
                compose = FormEncoder.json.fromJson(entry.params, FeedbackComposeParams::class.java, false, false),
                mode = FeedbackRouter.Mode.COMPOSE
            )
        } else {
            FeedbackRouter.createLoginIntent(launchable.launchableContext)
        }
    }
}
