/*
 * Shows two tab pages of price-board goods, one sorted by rising and one by dropping, in a tabbed
 * pager. The two page descriptors are built in fragmentProperty delegates and reused by the page
 * list and by the list of filter targets. Period updates that reach this fragment are passed on to
 * both pages, in the same order. After the view is created, the inherited tab strip and toolbar
 * get a compact look.
 */
package com.netease.buff.trending.ui.v2

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage as PageInfo
import com.netease.buff.trending.network.response.TrendingGoodsPeriodsResponse
import delegates.fragmentProperty
import resources.ResourceIds
import app.listing.router.TrendingBoardType
import utils.fragmentTag

class TrendingV2Fragment2 : AbstractTabsFragment(), TrendingV2FilterInterface {

    companion object {

        fun newInstance(): TrendingV2Fragment2 {
            return TrendingV2Fragment2()
        }

    }

    /**
     * The id 0L passed to fragmentTag must equal the id given to PageInfo, so that after
     * recreation the child fragment restored by the pager is found and reused instead of a second
     * copy being added. Both pages use the PRICE board type and differ only in sort order.
     */
    private val topRisingPage: PageInfo by fragmentProperty {
        TrendingBoardType.SortOrder.RISING.let { reverseType ->
            val label = getString(reverseType.titleResId)
            // Reuse the page fragment already restored by the pager, if any
            val fragment = childFragmentManager.findFragmentByTag(fragmentTag(ResourceIds.pager, 0L)) as TrendingV2GoodsFragment?
                ?: TrendingV2GoodsFragment.newInstance(TrendingBoardType.BoardType.PRICE, reverseType)
            PageInfo(fragment, label, 0L)
        }
    }
    private val topDroppingPage: PageInfo by fragmentProperty {
        TrendingBoardType.SortOrder.DROPPING.let { reverseType ->
            val label = getString(reverseType.titleResId)
            // Reuse the page fragment already restored by the pager, if any
            val fragment = childFragmentManager.findFragmentByTag(fragmentTag(ResourceIds.pager, 1L)) as TrendingV2GoodsFragment?
                ?: TrendingV2GoodsFragment.newInstance(TrendingBoardType.BoardType.PRICE, reverseType)
            PageInfo(fragment, label, 1L)
        }
    }

    /**
     * The cast assumes each page fragment implements TrendingV2FilterInterface. The order is
     * rising, then dropping, which matches pagesInfoList.
     */
    private val fragments: List<TrendingV2FilterInterface> by fragmentProperty {
        listOf(topRisingPage, topDroppingPage).map { it.fragment as TrendingV2FilterInterface }
    }

    override val toolbarIconMode: Int
        get() = 0

    override val toolbarOverlapSize: Int
        get() = 0

    override val monitorPagerProgress: Boolean
        get() = true

    override val allowGoTop: Boolean
        get() = true

    private val pagesInfoList by fragmentProperty {
        listOf(topRisingPage, topDroppingPage)
    }

    override fun updatePeriods(
        periods: Map<TrendingBoardType.BoardType, TrendingGoodsPeriodsResponse.Period?>,
        extras: Map<String, String>?) {

        // When not added, the same forwarding is handed to runOnShown instead of reaching into the
        // pages now.
        if (isAdded) {
            fragments.forEach { it.updatePeriods(periods, extras) }
        } else {
            runOnShown{
                fragments.forEach { it.updatePeriods(periods, extras) }
            }
        }
    }

    override fun createOrFindPagesInfo(): List<PageInfo> {
        // The same delegated list is returned on each call, so the base class always gets the same
        // page objects.
        return pagesInfoList
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewTabs.apply {
            showRoundRectIndicator = true
            scale = 1.0f
            textSize = 12f
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            // Assigning layoutParams to itself goes through setLayoutParams, which requests a
            // layout, so the changed width and height take effect.
            layoutParams = layoutParams

        }
        viewToolbar.statusBar = false
        viewTabs.showStripe = true
    }
}
