package router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.listing.router.LoginNavigator
import com.netease.buff.core.model.jumper.FeedbackComposeParams
import com.netease.buff.core.model.jumper.FeedbackReplyParams
import com.netease.ps.sparrow.activity.ActivityLaunchable
import order.OrderType
import java.io.Serializable

/**
 * Opens the feedback screens: the first version (submit a feedback, the history of one's
 * feedbacks) and the feedback centre (home, list and detail pages, composing, replying and
 * dispute replies). Every screen reads its arguments from the "_arg" extra.
 */
object FeedbackRouter {

    private const val PACKAGE_ORIGIN = "com.netease.buff.feedback.ui.activity.origin"
    private const val PACKAGE_NEW = "com.netease.buff.feedback.ui.activity.newVersion"

    /** What the composer is for. */
    enum class Mode {
        COMPOSE, REPLY, DISPUTE_REPLY
    }

    /** Which page the feedback list screen opens on. */
    enum class ListMode {
        LIST, DETAIL
    }

    /** A feedback about the orders [ids] (comma-joined) of [type]. */
    data class Params(val ids: String, val type: OrderType = OrderType.SELL) : Serializable

    /** The order a dispute reply is about. */
    data class DisputeInfo(val id: String, val type: OrderType = OrderType.SELL) : Serializable

    data class Args(
        val params: Params? = null,
        val mode: Mode? = null,
        val composeParams: FeedbackComposeParams? = null,
        val replyParams: FeedbackReplyParams? = null,
        val disputeInfo: DisputeInfo? = null
    ) : Serializable

    data class HomeArgs(val keyword: String? = null, val extra: String? = null) : Serializable

    data class ListAndDetailArgs(val itemId: String? = null, val mode: ListMode? = null) : Serializable

    private fun intentOf(context: Context, className: String, args: Serializable): Intent = Intent().apply {
        component = ComponentName(context, className)
        putExtra("_arg", args)
    }

    /** Opens the first version's feedback form, about the orders of [params] if given. */
    fun startFeedbackSubmit(launchable: ActivityLaunchable, requestCode: Int?, params: Params?) {
        launchable.startLaunchableActivity(intentOf(launchable.launchableContext, "$PACKAGE_ORIGIN.FeedbackActivity", Args(params = params)), requestCode)
    }

    /** Opens the detail page of the feedback [id]. */
    fun startFeedbackDetail(launchable: ActivityLaunchable, requestCode: Int?, id: String) {
        launchable.startLaunchableActivity(intentOf(launchable.launchableContext, "$PACKAGE_NEW.FeedbackListAndDetailActivity", ListAndDetailArgs(id, ListMode.DETAIL)), requestCode)
    }

    /** The composer in [mode], filled from a link's [compose] or [reply] params. */
    fun createIntent(context: Context, compose: FeedbackComposeParams? = null, reply: FeedbackReplyParams? = null, mode: Mode = Mode.COMPOSE, disputeInfo: DisputeInfo? = null): Intent =
        intentOf(context, "$PACKAGE_NEW.FeedbackComposeAndReplyActivity", Args(mode = mode, composeParams = compose, replyParams = reply, disputeInfo = disputeInfo))

    /** The login screen, for feedback links that need a verified user. */
    fun createLoginIntent(context: Context): Intent =
        intentOf(context, "com.netease.buff.account.login.activity.LoginActivity", LoginNavigator.LoginArgs(false))

    /** The feedback centre: the reply [replyId] when given, else its home page. */
    fun createFeedbackIntent(context: Context, replyId: String? = null): Intent = if (replyId != null) {
        intentOf(context, "$PACKAGE_NEW.FeedbackListAndDetailActivity", ListAndDetailArgs(replyId, ListMode.DETAIL))
    } else {
        intentOf(context, "$PACKAGE_NEW.FeedbackHomeActivity", HomeArgs())
    }

    /** The history of the user's feedbacks (first version). */
    fun createFeedbackListIntent(context: Context): Intent =
        intentOf(context, "$PACKAGE_ORIGIN.FeedbackHistoryActivity", Args())
}
