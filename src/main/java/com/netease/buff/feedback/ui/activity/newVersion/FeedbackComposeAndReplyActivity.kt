/*
 * Hosts the compose-and-reply fragment in the shared list activity, passing it the router
 * arguments taken from the intent.
 */
package com.netease.buff.feedback.ui.activity.newVersion

import androidx.fragment.app.Fragment
import router.FeedbackRouter
import com.netease.buff.core.activity.list.BaseListActivity

class FeedbackComposeAndReplyActivity : BaseListActivity() {

    /**
     * Resolved once on first use; a missing or wrongly typed extra throws.
     */
    private val argumentLazy = lazy { intent?.getSerializableExtra("_arg") as? FeedbackRouter.Args ?: throw NullPointerException() }

    val argument get() = argumentLazy.value

    override fun createFragment(): Fragment = FeedbackComposeAndReplyFragment.newInstance(argument)

}
