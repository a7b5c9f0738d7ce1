/*
 * Hosts two pager tabs, pending received bargains and bargain history. Each page first looks for a
 * fragment already attached under the pager tag for its page id and creates a new one only if none
 * is found, so restored fragments are not duplicated. Once the view is created, the tab strip is
 * restyled to a fixed text size, wrap-content width and a visible stripe.
 */
package com.netease.buff.bargain.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.R as CoreR
import delegates.viewProperties as lazyPage
import com.netease.buff.R
import util.dpToPx
import extensions.pagerFragmentTag

@Keep
class BargainManagementFragment : AbstractTabsFragment() {
    // Reuse the page fragment already restored by the pager, if any
    private val pendingPage by lazyPage {
        val title = getString(R.string.bargain_tab_pending)
        // The tag uses page id 0, which must match the id given to this TabPage; otherwise the
        // lookup misses and a second fragment is created.
        val fragment = childFragmentManager.findFragmentByTag(pagerFragmentTag(CoreR.id.viewPager, 0L))
        TabPage(fragment as BargainsReceivedPendingFragment? ?: BargainsReceivedPendingFragment.createFragment(), title, 0L)
    }

    private val historyPage by lazyPage {
        val title = getString(R.string.bargain_tab_history)
        val fragment = childFragmentManager.findFragmentByTag(pagerFragmentTag(CoreR.id.viewPager, 1L))
        TabPage(fragment as BargainListFragment? ?: BargainListFragment.newInstance(), title, 1L)
    }

    private val pagesInfoList by lazyPage {
        listOf(pendingPage, historyPage)
    }

    /**
     * Zero dp, so the toolbar does not overlap the pages.
     */
    override val toolbarOverlapSize: Int by lazy {
        resources.dpToPx(0)
    }

    override fun createOrFindPagesInfo(): List<TabPage> = pagesInfoList

    override val monitorPagerProgress = true

    override val toolbarIconMode = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the binding is absent.
        with(binding!!) {
            val tabs = toolbarLayout.tabs2
            tabs.scale = 1f
            tabs.textSize = TAB_TEXT_SIZE_SP.toFloat()
            tabs.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Reassigning layoutParams makes the tabs view apply the changed WRAP_CONTENT width.
            tabs.layoutParams = tabs.layoutParams
            toolbarLayout.toolbar.statusBar = false
            tabs.showStripe = true
        }
    }

    companion object {
        private const val TAB_TEXT_SIZE_SP = 14
    }
}
