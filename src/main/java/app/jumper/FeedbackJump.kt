/*
 * Picks either the single feedback screen or the feedback list from the entry's params, and falls
 * back to the stored user's real-name status when the params give no answer.
 */
package app.jumper

import android.content.Intent
import router.FeedbackRouter
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.FeedbackReplyParams
import com.netease.buff.core.model.jumper.FeedbackV2Params
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.FormEncoder

/**
 * 反馈中心; params: [FeedbackV2Params, FeedbackReplyParams]
 */
object FeedbackJump : (ActivityLaunchable, Entry, Boolean) -> Intent {
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean): Intent {
        // Valid FeedbackV2Params decide on their own: vipOnly true gives true, and false or null
        // gives false. Only a null or invalid parse falls back to isRealNameVerified, and a null
        // user gives false.
        val vipOnly = FormEncoder.json.fromJson(entry.params, FeedbackV2Params::class.java, false, false)?.takeIf { it.isValid }?.let { it.vipOnly == true }
            ?: (PersistentConfig.user?.isRealNameVerified() ?: false)
        // The same params JSON is parsed again as reply params. An invalid or null result leaves
        // replyId null.
        val reply = FormEncoder.json.fromJson(entry.params, FeedbackReplyParams::class.java, false, false)?.takeIf { it.isValid }

        // For example, valid params with vipOnly unset lead to the list, even for a verified user.
        return if (vipOnly) {
            FeedbackRouter.createFeedbackIntent(
                context = launchable.launchableContext,
                replyId = reply?.replyId
            )
        } else {
            FeedbackRouter.createFeedbackListIntent(launchable.launchableContext)
        }
    }
}
