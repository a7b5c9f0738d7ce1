package topicselector

import android.content.Intent
import com.netease.buff.topic.ui.TopicListActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import qe.AppSession
import router.TopicRouter

/**
 * Opens the topic list to pick a topic; the pick comes back in the result extras "topic id",
 * "topic title" and "topic allow sell order".
 */
object TopicSelector {

    enum class Mode(val listMode: TopicRouter.TopicListMode) {
        PICK(TopicRouter.TopicListMode.PICK),
        /** Only topics that allow sell orders are offered. */
        PICK_WITH_ALLOW_ADD_SELLING(TopicRouter.TopicListMode.PICK_WITH_ALLOW_ADD_SELLING)
    }

    fun launch(launchable: ActivityLaunchable, mode: Mode, requestCode: Int?) {
        val intent = Intent(launchable.launchableContext, TopicListActivity::class.java)
            .putExtra("_arg", TopicRouter.TopicListArgs(mode.listMode, AppSession.currentGame))
        launchable.startLaunchableActivity(intent, requestCode)
    }
}
