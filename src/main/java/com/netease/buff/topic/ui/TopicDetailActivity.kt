package com.netease.buff.topic.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.buff.topic.model.Topic
import router.TopicRouter
import java.io.Serializable

/**
 * One topic: its header and the posts published under it.
 */
class TopicDetailActivity : BaseListActivity() {

    /** The screen's argument, stored under "_arg": the topic's id and, when the caller has it, the topic. */
    data class Args(val topicId: String, val topic: Topic?) : Serializable

    companion object {
        /** The page name the topic's post list reports its statistics under. */
        const val PAGE_NAME = "discovery_topic_post_list_page"

        /**
         * Opens topic [topicId]. [topic] is shown at once when given; [loadingView] is the caller's
         * loading view, which this screen does not need as it loads what it lacks itself.
         */
        @Suppress("UNUSED_PARAMETER")
        fun start(activity: Activity?, topicId: String, topic: Topic?, loadingView: View? = null) {
            activity ?: return
            activity.startActivity(Intent(activity, TopicDetailActivity::class.java).putExtra("_arg", Args(topicId, topic)))
        }

        fun launch(activity: Activity?, topicId: String, topic: Topic?, loadingView: View? = null) =
            start(activity, topicId, topic, loadingView)
    }

    private val args by lazy {
        (intent?.getSerializableExtra("_arg") as? Args)!!
    }

    override fun createFragment(): Fragment = TopicRouter.discoveryTopicPostList(args.topicId, PAGE_NAME, null)
}
