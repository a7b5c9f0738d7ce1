/*
 * Shows either the feedback list or a single item's detail in a web fragment, chosen from the
 * intent's ListAndDetailArgs. Back presses go to the web fragments before the activity handles
 * them.
 */
package com.netease.buff.feedback.ui.activity.newVersion

import android.os.Bundle
import androidx.fragment.app.Fragment
import router.FeedbackRouter
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.R
import web.WebFragment
import feedback.FeedbackTitles

class FeedbackListAndDetailActivity : BuffActivity() {

    /**
     * Both values are null when the extra is absent or of another type, which sends onCreate to
     * the list page.
     */
    private val itemIdLazy = lazy { (intent?.getSerializableExtra("_arg") as? FeedbackRouter.ListAndDetailArgs)?.itemId }
    private val modeLazy = lazy { (intent?.getSerializableExtra("_arg") as? FeedbackRouter.ListAndDetailArgs)?.mode }

    val itemId get() = itemIdLazy.value
    val mode get() = modeLazy.value

    /**
     * If any WebFragment consumes the press, the method returns and the activity stays open.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_list_and_detail_layout)
        // Without a mode, itemId decides: an id opens its detail page, and no id opens the list.
        if (mode == null) {
            when {
                itemId != null -> {
                    showFragment(WebFragment.newInstance(FeedbackTitles.detailTitle(itemId!!, PersistentConfig.currentGame), getString(R.string.feedback_detail_title)))
                }
                else -> {
                    showFragment(WebFragment.newInstance(FeedbackTitles.listTitle(PersistentConfig.currentGame), getString(R.string.feedback_list_title)))
                }
            }
        } else {
            when (mode) {
                // LIST ignores itemId even when one is supplied.
                FeedbackRouter.ListMode.LIST -> {
                    showFragment(WebFragment.newInstance(FeedbackTitles.listTitle(PersistentConfig.currentGame), getString(R.string.feedback_list_title)))
                }
                FeedbackRouter.ListMode.DETAIL -> {
                    // A detail title needs an id, so DETAIL without one finishes the activity and
                    // shows nothing.
                    if (itemId == null) {
                        activity.finish()
                        return
                    }
                    showFragment(WebFragment.newInstance(FeedbackTitles.detailTitle(itemId!!, PersistentConfig.currentGame), getString(R.string.feedback_detail_title)))
                }
                else -> {
                }
            }
        }
    }

    /**
     * Replaces whatever is in fragment_container; commit schedules the transaction rather than
     * running it immediately.
     */
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, fragment)
            commit()
        }
    }

}
