/*
 * Opens the feedback router in reply mode with the parsed reply params.
 */
package app.jumper

import android.content.Intent
import router.FeedbackRouter
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.FeedbackReplyParams
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.FormEncoder

/**
 * 反馈中心回复; params: [FeedbackReplyParams]
 */
object FeedbackReplyJump : (ActivityLaunchable, Entry, Boolean) -> Intent? {
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean): Intent? {
        // Returns null when the params parse to null or fail isValid. Otherwise the whole params
        // object, not only its id, goes to the router.
        return FormEncoder.json.fromJson(entry.params, FeedbackReplyParams::class.java, false, false)?.takeIf { it.isValid }?.let {
            FeedbackRouter.createIntent(
                context = launchable.launchableContext,
                reply = it,
                mode = FeedbackRouter.Mode.REPLY
            )
        }
    }
}
