/*
 * Hosts the feedback history screen by reading the router Args from the launching intent and
 * passing them to FeedbackHistoryFragment, which shows the list under the history title.
 */
package com.netease.buff.feedback.ui.activity.origin

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import res.FeedbackStrings
import router.FeedbackRouter

class FeedbackHistoryActivity : BaseListActivity() {
    override val pvTitleRes: Int
        get() = titleTextRes

    private val titleTextRes = FeedbackStrings.historyTitle

    /**
     * The !! throws if the "_arg" extra is missing or is not FeedbackRouter.Args.
     */
    val args by lazy { (intent?.getSerializableExtra("_arg") as? FeedbackRouter.Args)!! }

    override fun createFragment(): Fragment {
        return FeedbackHistoryFragment.newInstance(args)
    }
}
