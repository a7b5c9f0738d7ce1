/*
 * Shows the feedback home page in a web fragment built from the current game plus the optional
 * keyword and extra in the intent's HomeArgs.
 */
package com.netease.buff.feedback.ui.activity.newVersion

import androidx.fragment.app.Fragment
import router.FeedbackRouter
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.buff.R
import web.WebFragment
import feedback.FeedbackTitles

class FeedbackHomeActivity : BaseListActivity() {

    /**
     * Both values are null when the extra is absent or not HomeArgs.
     */
    private val keywordLazy = lazy { (intent?.getSerializableExtra("_arg") as? FeedbackRouter.HomeArgs)?.keyword }
    private val extraLazy = lazy { (intent?.getSerializableExtra("_arg") as? FeedbackRouter.HomeArgs)?.extra }

    val keyword get() = keywordLazy.value
    val extra get() = extraLazy.value

    /**
     * Each WebFragment gets the back press first, so web history is walked back before the default
     * handling runs.
     */
    override fun onBackPressed() {
        supportFragmentManager.fragments.forEach {
            val fragment = it as? WebFragment
            if (fragment != null) {
                if (fragment.onBackPressed()) {
                    return
                }
            }
        }
        super.onBackPressed()
    }

    override fun createFragment(): Fragment = WebFragment.newInstance(FeedbackTitles.homeTitle(PersistentConfig.currentGame, keyword, extra), getString(R.string.feedback_list_title))

}
