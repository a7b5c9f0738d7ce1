/*
 * Shows a tabbed container with up to three child pages. The pages carry fixed ids 0, 1 and 2, and
 * pages 1 and 2 appear only when their per-game flag is on, so a page's position can change while
 * its id cannot. For that reason selection, toolbar icons and new-item indicators always find
 * pages by id in adapter.pages. refreshPages rebuilds the list when either config flow emits or
 * the game switches, and it keeps the selected page by id. The public select and search methods
 * delay the tab change through runOnResume and a post on the tab view.
 */
package app.backpack

import android.os.SystemClock
import android.view.Gravity
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.OneShotPreDrawListener
import androidx.viewpager.widget.ViewPager
import app.listing.router.BackpackNavigator
import app.listing.router.GameHelpRouter
import app.listing.router.InventoryRouter
import com.netease.buff.R
import app.userinfo.config.BrasaViaConfig
import app.userinfo.config.ShowTipConfig
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.model.jumper.InventoryParams
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.view.SwitchGamePopupView
import com.netease.buff.notification.view.NotificationNewIndicatorView
import com.netease.buff.notification.view.setFilterOtherGames
import fragments.BackPressHandler
import delegates.viewProperty
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import notification.NotificationCenter
import app.market.filter2.SearchFilterCallback
import statusbar.StatusBarHelper
import ui.clearNumberBadge
import util.dpToPx
import extensions.hide
import ui.pageTag
import ui.reset
import util.setClickAction
import extensions.show
import ui.showTip

class BackpackContainerFragment : AbstractTabsFragment(), BackPressHandler {

    companion object {
        fun newInstance(inventoryParams: InventoryParams?): BackpackContainerFragment {
            return BackpackContainerFragment().apply {
                // The encoded params go under key "i", the same key inventoryParams reads them
                // back from.
                arguments = bundleOf("i" to inventoryParams?.encode())
            }
        }
    }

    private val inventoryParams: InventoryParams? by viewProperty { InventoryParams.Converter.fromBundle(arguments, "i") }

    private val inventoryPage by viewProperty {
        // The fragment that the child FragmentManager restored under this pager tag and page id is
        // reused, so recreation does not add a duplicate. A new one is made only when no fragment
        // is there or the one found is not a BaseFragment.
        val fragment = childFragmentManager.findFragmentByTag(pageTag(R.id.viewPager, 0L))?.let { it as? BaseFragment } ?: InventoryRouter.createFragment(inventoryParams)
        TabPage(fragment, getString(R.string.title_inventory_content), 0L)
    }

    private val brasaViaPage by viewProperty {
        val fragment = childFragmentManager.findFragmentByTag(pageTag(R.id.viewPager, 1L))?.let { it as? BaseFragment } ?: InventoryRouter.createFragment(inventoryParams, InventoryRouter.PageType.FAST_SUPPLY)
        TabPage(fragment, getString(R.string.title_fast_supply_content), 1L)
    }

    private val backpackPage by viewProperty {
        val fragment = childFragmentManager.findFragmentByTag(pageTag(R.id.viewPager, 2L))?.let { it as? BaseFragment }
            ?: BackpackNavigator.createBackpackFragment()
        TabPage(fragment, getString(R.string.title_store_content), 2L)
    }

    override val gameSwitcher = true

    override val gameSwitcherType = SwitchGamePopupView.GameSwitcherType.NONE

    override val toolbarIconMode = 0

    override val toolbarOverlapSize by viewProperty { dpToPx(resources, 0) }

    /**
     * Holds elapsedRealtime in milliseconds from the last check that passed the 20-second window.
     * It starts at 0, so the first check compares against the time since boot.
     */
    private var lastRefreshTime = 0L

    private fun refreshIfStale() {
        val now = SystemClock.elapsedRealtime()
        // Example: a check at 100000 sets the mark, a call at 115000 is skipped because 15000 is
        // not over 20000, and a call at 121000 runs. The mark moves forward even when no retrieval
        // count triggers a search.
        if (now - lastRefreshTime > 20_000L) {
            // Reads the retrieval count for the current game, and a missing entry counts as 0.
            if ((NotificationCenter.counts["${PersistentConfig.currentGame}:retrieval"] ?: 0) > 0) {
                searchInPageAndSelect()
            }
            lastRefreshTime = now
        }
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

        override fun onPageSelected(position: Int) {
            updateToolbarIcons()
        }

        override fun onPageScrollStateChanged(state: Int) = Unit
    }

    override fun onLazyInit() {
        super.onLazyInit()

        viewToolbarIcon1.apply {
            setImageResource(R.drawable.ic_toolbar_menu)
            setClickAction {
                (activity as MainActivity).openTradesDrawer()
            }
            show()
        }
        viewToolbarIcon1NotificationView.apply {
            buyerTradeOffers = true
            tenantTradeOffers = true
            refreshNow()
        }
        viewToolbarGameNotificationView.apply {
            retrieval = true
            setFilterOtherGames(true)
            refreshNow()
        }

        viewViewPager.addOnPageChangeListener(pageChangeListener)

        updateToolbarIcons()

        // combine emits only after both flows have emitted once and again on each later change.
        // refreshPages does nothing when the page ids are unchanged.
        combine(
            BrasaViaConfig.allowBrasaViaSetting.flow(),
            UserInfoConfigStore.backpackEnabledConfig.flow()
        ) { brasaVia, backpack -> brasaVia to backpack }.onEach {
            refreshPages()
        }.launchIn(coroutineScope)
    }

    override fun onResume() {
        super.onResume()

        updateToolbarIcons()
    }

    override fun onShown() {
        super.onShown()

        refreshIfStale()

        // Light status bar unless the dark theme is on
        StatusBarHelper.setLightStatusBar(requireActivity().window, !inDarkTheme)

        // The tip needs both conditions. OneShotPreDrawListener runs the runnable once, just
        // before the next draw, so the tabs already have their size.
        if (UserInfoConfigStore.isAuctionListingAllowedForUser() && ShowTipConfig.isTipVisible()) {
            viewTabs.let { viewTabs -> OneShotPreDrawListener.add(viewTabs, ShowTipRunnable(viewTabs, this)) }
        }
    }

    /**
     * viewTabs is read again inside run, because by then it may be null.
     */
    private class ShowTipRunnable(private val view: View, private val fragment: BackpackContainerFragment) : Runnable {

        override fun run() {
            // The tip text comes from app config when it is set and otherwise from a string
            // resource.
            val tip = PersistentConfig.appConfigOrDefault.appDataConfig.auctionConfig?.auctionListingCooldownGuideTip ?: fragment.resources.getString(R.string.auction_forbidden_by_custody)
            fragment.viewTabs?.let {
                val resources = fragment.resources
                val dismissPadding = dpToPx(resources, 70)
                // Dismissing the tip calls TipDismissAction, which saves it as hidden so onShown
                // stops adding it.
                it.showTip(tip, dismissPadding = dismissPadding, maxWidth = dpToPx(resources, 34), dismissAction = TipDismissAction, gravity = Gravity.END, dismissOnActionUp = true)
            }
        }
    }

    /**
     * The order is always id 0, then 1, then 2. A flag counts as on only when it is exactly true,
     * so a null flag leaves the page out.
     */
    override fun createOrFindPagesInfo(): List<TabPage> {
        val pages = mutableListOf<TabPage>()
        pages.add(inventoryPage)

        val game = PersistentConfig.currentGame
        if (BrasaViaConfig.allowBrasaViaSetting.flagFor(game) == true) {
            pages.add(brasaViaPage)
        }
        if (UserInfoConfigStore.backpackEnabledConfig.flagFor(game) == true) {
            pages.add(backpackPage)
        }
        return pages
    }

    fun updateToolbarIcons() {
        // Example: with page 1 off and page 2 on, the ids are [0, 2] and the index is -1, so the
        // else branch clears and hides the second icon's badge.
        val thisBrasaViaPageIndex = adapter.pages.indexOfFirst { it.id == 1L }
        if (thisBrasaViaPageIndex >= 0 && thisBrasaViaPageIndex == viewViewPager.currentItem) {
            viewToolbarIcon2.apply {
                reset()
                setImageResource(R.drawable.ic_toolbar_help)
                setClickAction {
                    GameHelpRouter.open(activity, game = PersistentConfig.currentGame)
                }
            }
            viewToolbarIcon2NotificationView.apply {
                filterThisGame = true
                brasaViaMessages = true
                show()
                refreshNow()
            }
        } else {
            viewToolbarIcon2.apply {
                clearNumberBadge()
            }
            viewToolbarIcon2NotificationView.apply {
                brasaViaMessages = false
                filterThisGame = false
                hide()
            }
        }
    }

    /**
     * An id that is not in the current pages leaves the selection unchanged.
     */
    fun selectPage(id: Long) {
        val index = adapter.pages.indexOfFirst { it.id == id }
        if (index >= 0) {
            viewViewPager.currentItem = index
        }
    }

    /**
     * Page 0 gets no indicator setup. Page 1 shows a dot for its messages, and page 2 shows a
     * number of retrievals for this game.
     */
    override fun initializeNewIndicator(pos: Int, view: NotificationNewIndicatorView) {
        when (adapter.pages[pos].id) {
            1L -> view.apply {
                numberMode = false
                filterThisGame = true
                brasaViaMessages = true
            }
            2L -> view.apply {
                numberMode = true
                retrieval = true
                filterThisGame = true
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Returning false lets the caller handle back when this fragment is detached or the pager
        // has no child views yet.
        if (!isAdded || viewViewPager.childCount == 0) return false
        val fragment = adapter.findFragment(childFragmentManager, viewViewPager, viewViewPager.currentItem)
        return if (fragment is BackPressHandler && fragment.isAdded) {
            fragment.onBackPressed()
        } else {
            false
        }
    }

    override fun onGameSwitched() {
        super.onGameSwitched()

        refreshPages()
    }

    private fun refreshPages() {
        val pages = createOrFindPagesInfo()
        // Comparing only the id lists avoids resetting the adapter when nothing changed, so the
        // selection and the child fragments stay.
        if (adapter.pages.map { it.id } == pages.map { it.id }) {
            return
        }

        // The id is captured before setPages because positions shift. Example: ids [0, 1, 2] with
        // index 2 selected become [0, 2], and selectPage(2) then picks index 1. If the selected
        // page was removed, the current index stays as it is.
        val currentPageId = adapter.pages[viewViewPager.currentItem].id

        adapter.setPages(pages)

        selectPage(currentPageId)

        updateToolbarIcons()
    }

    /**
     * A single object, passed as dismissAction, which turns the tip off for good.
     */
    object TipDismissAction : () -> Unit {

        override fun invoke() {
            disableTip()
        }

        private fun disableTip() {
            ShowTipConfig.setTipVisible(false)
        }
    }

    /**
     * The search runs on the page 2 fragment only if it implements SearchFilterCallback, and a
     * null content is passed through as is.
     */
    fun searchInPageAndSelect(content: String? = null) {
        runOnResume {
            (backpackPage.fragment as? SearchFilterCallback)?.let {
                it.performSearchTextAndFilters(searchText = content)
            }

            // The post delays selection until pending layout has run, and it is skipped once the
            // host is finishing.
            viewTabs.post {
                if (!finishing) {
                    selectPage(2L)
                }
            }
        }
    }

    /** Shows the fast-supply page (when the user has it) once the tabs are laid out. */
    fun selectFastSupplyPage() {
        runOnResume {
            viewTabs.post {
                if (!finishing) {
                    selectPage(1L)
                }
            }
        }
    }

    /**
     * Unlike the other two methods, the search here runs at once, and only the tab selection waits
     * for resume.
     */
    fun searchAndSelectDefault(searchText: String?) {
        (inventoryPage.fragment as? SearchFilterCallback)?.let {
            it.performSearchTextAndFilters(searchText = searchText)
        }

        runOnResume {
            viewTabs.post {
                if (!finishing) {
                    selectPage(0L)
                }
            }
        }
    }
}
