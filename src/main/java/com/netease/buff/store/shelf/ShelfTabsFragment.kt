/*
 * Hosts the seller's shelf pages as tabs: an on-sale page always, plus an auction page only for
 * users allowed to auction. Pages are rebuilt through createOrFindPagesInfo after login and after
 * game switches. updateLayout then resizes the tab strip and title, and hides the toolbar when the
 * auction tab is absent.
 */
package com.netease.buff.store.shelf

import android.view.ViewGroup
import appcontext.AppContextHolder
import app.sellorder.SellOrderListFragment
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage as PageInfo
import com.netease.buff.core.model.jumper.MyListingParams
import com.netease.buff.widget.view.TabItemView
import app.userinfo.config.UserInfoConfigStore
import fragments.BackPressHandler
import delegates.ViewProperties
import extensions.showIf
import com.netease.buff.R
import router.ShelfRouter
import util.ViewUtils

import utils.fragmentTag

/**
 * 出售拍卖通用ViewPager
 */
class ShelfTabsFragment: AbstractTabsFragment(), BackPressHandler {
    override val allowGoTop = true
    override val toolbarIconMode = 0

    /**
     * Throws if the "_arg" extra is missing or is not a ShelfRouter.Args.
     */
    val args: ShelfRouter.Args by lazy {
        (requireArguments().getSerializable("_arg") as? ShelfRouter.Args)!!
    }

    /**
     * Falls back to default listing params when args.params cannot be parsed.
     */
    private val listingArg: MyListingParams by ViewProperties {
        MyListingParams.parse(args.params) ?: MyListingParams()
    }

    /**
     * Reuses a fragment already attached under the tag built from the pager id and page id 1, so a
     * restored child is not duplicated. The id passed below must stay equal to that tag id.
     */
    val sellOngoingPage: PageInfo by ViewProperties {
        PageInfo(
            fragment = childFragmentManager.findFragmentByTag(fragmentTag(R.id.viewPager, 1L)) as BaseFragment?
                ?: ShelfRouter.createFragment(listingArg, ShelfRouter.Type.SELL),
            title = getString(R.string.sell_in_market),
            id = 1L)
    }

    /**
     * The same lookup as the sell page, keyed by page id 2.
     */
    val auctionOngoingPage: PageInfo by ViewProperties {
        PageInfo(
            fragment = childFragmentManager.findFragmentByTag(fragmentTag(R.id.viewPager, 2L)) as BaseFragment?
                ?: SellOrderListFragment.newFragment(),
            title = getString(R.string.text_auction),
            id = 2L)
    }

    companion object {

        /**
         * Computed once per process from application resources: it is the TabItemView height
         * measured for 14sp text, the same size updateLayout sets on the tabs.
         */
        private val tabItemWidth = lazy {
            val resources = AppContextHolder.get().resources
            val idleTabItemSize = ViewUtils.spToPx(resources, 14f)
            TabItemView.measureHeight(resources, idleTabItemSize)
        }

        val itemWidth: Int
            get() = tabItemWidth.value
    }

    override fun createOrFindPagesInfo(): List<PageInfo> {
        return buildList {
            add(sellOngoingPage)
            if (shouldShowAuctionTab()) {
                add(auctionOngoingPage)
            }
        }
    }

    fun shouldShowAuctionTab(): Boolean {
        return UserInfoConfigStore.isAuctionAllowedForUser()
    }

    override fun onGameSwitched() {
        super.onGameSwitched()
        // Rebuilding re-reads shouldShowAuctionTab, so the auction tab can appear or disappear.
        runOnShown {
            adapter.setPages(createOrFindPagesInfo())
            updateLayout()
        }
    }

    override fun onLazyInit() {
        super.onLazyInit()
        updateLayout()
    }

    override fun onLoggedIn() {
        super.onLoggedIn()
        runOnShown {
            adapter.setPages(createOrFindPagesInfo())
            updateLayout()
        }
    }

    private fun updateLayout() {
        viewTabs.scale = 1f
        viewTabs.textSize = 14f

        viewTabs.layoutParams.let { lp ->
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            viewTabs.layoutParams = lp
        }

        viewToolbar.statusBar = false
        // The title view height is set to itemWidth, which holds the measured tab item height.
        titleView.layoutParams.let { lp ->
            lp.height = itemWidth
            titleView.layoutParams = lp
        }
        viewToolbar.setIcon(0)
        // With only the sell tab, the toolbar is hidden.
        viewToolbar.showIf(shouldShowAuctionTab())
    }
}
