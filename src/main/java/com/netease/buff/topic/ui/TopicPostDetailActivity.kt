/*
 * Post detail screen that takes all its inputs from one `PostDetailArgs` extra under "_arg": the
 * post id, the post JSON (which may be absent), the source and the comments and highlight flags,
 * all passed to `TopicPostDetailFragment`. It logs entry and a "view" action on create. It then
 * times the visit from just after resume to stop and logs that stay in seconds. Back presses go to
 * the detail fragments first.
 */
package com.netease.buff.topic.ui

import tracking.PageName as PageType
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.buff.topic.model.BuffTopicPost
import ui.dialog.FormEncoder
import res.AuditTypeRes
import app.listing.router.PostRouter
import stats.TopicStatistics

class TopicPostDetailActivity : BaseListActivity() {

    override val pvTitleRes: Int
        get() = AuditTypeRes.topicPostDetailTitle

    companion object {

        /**
         * Gives null when the extra is missing, is of another type or has no post JSON.
         */
        fun parsePost(intent: Intent): BuffTopicPost? {
            val args = (intent.getSerializableExtra("_arg") as? PostRouter.PostDetailArgs)?.getPostJson()

            return args?.let {
                FormEncoder.getInstance().fromJson(it, BuffTopicPost::class.java, false, false)
            }
        }
    }

    /**
     * `!!` throws when the args are missing, so a post id is required even when no post JSON was
     * passed.
     */
    private val postIdLazy = lazy {
        (intent?.getSerializableExtra("_arg") as? PostRouter.PostDetailArgs)?.getPostId()!!
    }

    private val postLazy = lazy {
        parsePost(intent)
    }

    private val sourceLazy = lazy {
        (intent?.getSerializableExtra("_arg") as? PostRouter.PostDetailArgs)?.getSource()
    }

    /**
     * Missing args give false here and for `highlight` below.
     */
    private val commentsLazy = lazy {
        (intent?.getSerializableExtra("_arg") as? PostRouter.PostDetailArgs)?.getComments() ?: false
    }

    private val highlightLazy = lazy {
        (intent?.getSerializableExtra("_arg") as? PostRouter.PostDetailArgs)?.getHighlight() ?: false
    }

    private val post by postLazy

    private val postId by postIdLazy

    private val source by sourceLazy

    private val comments by commentsLazy

    private val highlight by highlightLazy

    override fun createFragment(): Fragment {
        return TopicPostDetailFragment.newInstance(postId, post, source, comments, highlight)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the post could not be parsed, the topic id is logged as an empty string.
        TopicStatistics.logEnter(PageType.DISCOVERY_TOPIC_POST_DETAIL.value, post?.topicId ?: "", postId)
        TopicStatistics.logAction(PageType.DISCOVERY_TOPIC_POST_DETAIL.value, post?.topicId ?: "", postId, "view")
    }

    private var resumeTime = 0L

    override fun onStart() {
        super.onStart()

        // The timestamp is taken in a runnable posted to the decor view once resumed, so timing
        // starts after the UI work already queued at resume.
        runOnResume {
            window.decorView.post {
                resumeTime = SystemClock.elapsedRealtime()
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // For example, 12345 ms between resume and stop is logged as "12.345".
        val stayTime = SystemClock.elapsedRealtime() - resumeTime
        TopicStatistics.logStay(PageType.DISCOVERY_TOPIC_POST_DETAIL.value, (stayTime / 1000F).toString(), post?.topicId ?: "", postId)
    }

    override fun onBackPressed() {
        // If any detail fragment returns true, the activity is finished; `super.onBackPressed`
        // still runs afterwards in every case.
        for (it in supportFragmentManager.fragments) {
            if ((it as? TopicPostDetailFragment)?.onBackPressed() == true) {
                activity.finish()
            }
        }
        super.onBackPressed()
    }
}
