/*
 * Hosts a topic list by reading TopicRouter.TopicListArgs from the "_arg" extra and passing its
 * mode and initial game to TopicRouter.topicList.
 */
package com.netease.buff.topic.ui

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import router.TopicRouter

class TopicListActivity : BaseListActivity() {

    /**
     * The !! throws if "_arg" is missing or has another type.
     */
    private val args by lazy {
        (intent?.getSerializableExtra("_arg") as? TopicRouter.TopicListArgs)!!
    }

    val mode by lazy { args.mode }

    val initGame by lazy { args.initGame }

    override fun createFragment(): Fragment {
        return TopicRouter.topicList(mode, initGame)
    }
}
