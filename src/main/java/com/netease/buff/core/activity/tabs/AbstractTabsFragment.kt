/*
 * A base fragment that shows a toolbar with tabs over a ViewPager of child fragments, with
 * subclasses supplying the pages through createOrFindPagesInfo and tuning behavior through the
 * open members. Views come from a binding inflated in onCreateView and cleared in onDestroyView,
 * and every view accessor dereferences it with !!, so they only work between those two calls.
 * onLazyInit sets up the optional game icon, then calls renderFragments either directly or posted
 * to the tabs view. renderFragments builds the pager, registers the game-switch receiver and calls
 * onInitialized. Scroll-to-top calls, back presses and shown/hidden events are passed on to the
 * fragment of the current page.
 */
package com.netease.buff.core.activity.tabs

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import com.netease.buff.core.BaseFragment2
import com.netease.buff.market.view.SwitchGamePopupView
import com.netease.buff.notification.view.NotificationNewIndicatorView
import com.netease.buff.widget.view.BuffTabsView
import com.netease.buff.widget.view.BuffViewPager
import com.netease.buff.widget.view.TabItemView
import com.netease.buff.databinding.TabsActivityBinding
import fragments.BackPressHandler
import delegates.viewProperties
import app.game.GameConfig
import app.ui2.ScrollToTop
import extensions.childAt
import extensions.dp
import utils.getTrueVisibleRect
import extensions.show
import kotlin.math.min

/**
 * Base fragment with a ViewPager and multiple fragments in its children.
 * With toolbar on top of screen.
 *
 */
@Suppress("LeakingThis")
abstract class AbstractTabsFragment: BaseFragment2(), BackPressHandler, ScrollToTop {

    /**
     * All pages and titles.
     */
    protected abstract fun createOrFindPagesInfo(): List<TabPage>

    /**
     * By default the tab shows the title of the page at pos from the adapter's page list; the
     * controller calls this for each tab before initializeNewIndicator.
     */
    protected open fun renderTabText(pos: Int, view: TabItemView) {
        view.textView.text = tabsFragmentPager.adapter.pages[pos].title
    }

    /**
     * When true, the controller adds a page-change listener that reports scroll progress to pages
     * implementing PageProgressListener.
     */
    protected open val monitorPagerProgress = false

    protected open fun initializeNewIndicator(pos: Int, view: NotificationNewIndicatorView) {}

    /**
     * Null makes the controller keep every other page alive, with a limit of page count minus one.
     */
    protected open val offscreenPageLimit: Int? = null

    protected open val gameSwitcher = false

    protected open fun onGameSwitcherNewAreaClicked() {}

    protected open val gameSwitcherType: SwitchGamePopupView.GameSwitcherType
        get() = SwitchGamePopupView.GameSwitcherType.NONE

    protected open val gameSwitcherPopupOffsetY: Int
        get() = 0

    override fun onGameSwitched() {}

    /**
     * Render the ViewPager asynchronously, posted to the tabs view, instead of directly in [onLazyInit].
     */
    protected open val delayedRendering = true

    protected open val allowGoTop: Boolean
        get() = false

    /**
     * The value a page receives is its offset from the scroll position in pages, so with position
     * 1 and offset 0.25, page 0 gets 1.25, page 1 gets 0.25 and page 2 gets -0.75.
     */
    interface PageProgressListener {
        fun onPageProgress(progress: Float)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    protected inner class TabsPagerAdapter(tabs: BuffTabsView, pager: BuffViewPager, manager: FragmentManager, monitor: Boolean, limit: Int?) : TabsPagerController(tabs, pager, manager, monitor, limit) {
        override fun createPagesInfo() = this@AbstractTabsFragment.createOrFindPagesInfo()
        override fun renderTab(pos: Int, view: TabItemView) {
            this@AbstractTabsFragment.renderTabText(pos, view)
            this@AbstractTabsFragment.initializeNewIndicator(pos, view.newIndicator)
        }
    }

    /**
     * Built from viewTabs and viewViewPager, which dereference the binding, so this must not be
     * read before onCreateView has run.
     */
    private val tabsFragmentPager by viewProperties { TabsPagerAdapter(viewTabs, viewViewPager, childFragmentManager, monitorPagerProgress, offscreenPageLimit) }

    /**
     * Null when the current page's fragment is missing or does not implement ScrollToTop, and
     * every scroll-to-top forward below then does nothing.
     */
    private val pageActionsFragment: ScrollToTop?
        get() = tabsFragmentPager.currentPageActions as? ScrollToTop

    private val gameSwitchReceiver by viewProperties {
        object : GameConfig.GameSwitchReceiver() {
            override fun onGameSwitched() {
                // While the fragment is finishing, the switch is ignored; otherwise the icon is
                // refreshed before the subclass hook runs.
                if (!finishing) {
                    binding!!.toolbarLayout.gameIcon.setImageResource(GameConfig.currentIconRes)
                    this@AbstractTabsFragment.onGameSwitched()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TabsActivityBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // The receiver is registered only in renderFragments, so unregistering is skipped unless
        // initialized is set.
        if (initialized) {
            GameConfig.unregisterReceiver(gameSwitchReceiver)
        }
        // The binding is cleared before super runs, so any view accessor used from here on throws.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The bottom margin is set before super.onViewCreated runs; reassigning layoutParams makes
        // the view apply the changed margin.
        binding!!.toolbarOverlapView.let {
            val lp = it.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = toolbarOverlapSize
            it.layoutParams = it.layoutParams
        }

        super.onViewCreated(view, savedInstanceState)

        viewToolbar.setIcon(toolbarIconMode)
        // The tabs start at the toolbar's start when it shows no back icon (mode 0).
        viewToolbarTabsStart.isVisible = toolbarIconMode != 0
        // The title keeps off the tabs' row while tabs show.
        val title = titleView
        // onTabsMade receives the number of tabs made, and the title shows only when that number
        // is 0.
        viewTabs.onTabsMade = { title.isVisible = it == 0 }
    }

    override fun onLazyInit() {
        viewToolbar.setIcon(toolbarIconMode)

        // Game Switcher
        if (gameSwitcher) {
            binding!!.toolbarLayout.gameIcon.setImageResource(GameConfig.currentIconRes)
            binding!!.toolbarLayout.gameIcon.show()
            // The popup is anchored to the game icon and no reference to it is kept here.
            SwitchGamePopupView(activity, gameSwitcherType = gameSwitcherType, anchorView = binding!!.toolbarLayout.gameIcon, offsetY = gameSwitcherPopupOffsetY, onNewSelected = this::onGameSwitcherNewAreaClicked)
        }

        if (!delayedRendering) {
            renderFragments()
        } else {
            // The posted render can run after the view is destroyed or while finishing, and
            // renderFragments dereferences the binding, so both cases are checked first.
            binding!!.toolbarLayout.tabs2.post {
                if (!finishing && binding != null) {
                    renderFragments()
                }
            }
        }
    }

    private fun renderFragments() {
        // The pager is set up before the receiver is registered, so a game switch never reaches a
        // fragment whose pager is not built yet.
        tabsFragmentPager.setupPager() // this trigger the loading of the fragments
        GameConfig.registerReceiver(gameSwitchReceiver)
        onInitialized()
    }

    @Suppress("RedundantVisibilityModifier")
    fun updateToolbarMargin() {
        // Sets the tabs' end margin to the empty width right of the last tab; once that margin is
        // nonzero, later calls return early.
        val scrollLP = viewTabs.layoutParams as ViewGroup.MarginLayoutParams

        if (scrollLP.marginEnd != 0) {
            return // fixed at end
        }

        val trueVisibleRect = Rect()
        viewTabs.getTrueVisibleRect(trueVisibleRect)

        // Worked example: a visible rect from 0 to 1080, a last tab ending at 700 and scrollX 0
        // give tabsEnd 700 and an end margin of 380.
        val tabsEnd = if (viewTabs.childCount > 0) {
            val lastChildLocalRight = viewTabs.childAt(viewTabs.childCount - 1).right
            val lastChildRightInView = lastChildLocalRight + viewTabs.scrollX
            val lastChildRightInScreen = trueVisibleRect.left + lastChildRightInView

            // Tabs extending past the visible right edge clamp to it, giving a margin of 0.
            min(lastChildRightInScreen, trueVisibleRect.right)
        } else {
            trueVisibleRect.right
        }
        val eatenPixels = trueVisibleRect.right - tabsEnd

        scrollLP.setMargins(0, 0, eatenPixels, 0)
        viewTabs.layoutParams = scrollLP
        viewTabs.requestLayout()
    }

    /**
     * Defaults to 4dp and becomes the bottom margin of the toolbar overlap view.
     */
    protected open val toolbarOverlapSize: Int by viewProperties { resources.dp(4) }

    protected open fun onInitialized() {}

    var binding: TabsActivityBinding? = null

    protected val viewTabRootView
        get() = binding!!.tabsRootView

    protected val titleView: TextView
        get() = binding!!.toolbarLayout.toolbar.titleView
    protected val viewFilterDropDown
        get() = binding!!.toolbarLayout.toolbarFilterDropDownIcon
    protected val viewToolbar
        get() = binding!!.toolbarLayout.toolbar
    protected val viewToolbarIcon1
        get() = binding!!.toolbarLayout.toolbarIcon1
    protected val viewToolbarIcon1NotificationView
        get() = binding!!.toolbarLayout.toolbarIcon1NotificationView
    protected val viewToolbarIcon2
        get() = binding!!.toolbarLayout.toolbarIcon2
    protected val viewToolbarIcon2NotificationView
        get() = binding!!.toolbarLayout.toolbarIcon2NotificationView
    protected val viewToolbarGameNotificationView
        get() = binding!!.toolbarLayout.toolbarGameNotificationView
    protected val viewToolbarTabsStart
        get() = binding!!.toolbarLayout.toolbarTabsStart
    /**
     * Passed to viewToolbar.setIcon; mode 0 also hides viewToolbarTabsStart.
     */
    protected open val toolbarIconMode: Int
        get() = 2

    protected val viewTabs
        get() = binding!!.toolbarLayout.tabs2

    protected val viewViewPager
        get() = binding!!.tabsPager

    protected val adapter
        get() = tabsFragmentPager.adapter

    override fun goTop() {
        // Each forward first checks that the current page is ready, so a page that is not ready
        // ignores the request.
        if (pageActionsFragment?.isGoTopActionReady() == true) {
            pageActionsFragment?.goTop()
        }
    }
    override fun goTopWithRefresh() {
        if (pageActionsFragment?.isGoTopActionReady() == true) {
            pageActionsFragment?.goTopWithRefresh()
        }
    }
    override fun refreshAtTop() {
        if (pageActionsFragment?.isGoTopActionReady() == true) {
            pageActionsFragment?.refreshAtTop()
        }
    }
    override fun isAlreadyAtTop(): Boolean {
        return pageActionsFragment?.isGoTopActionReady() == true
                && pageActionsFragment?.isAlreadyAtTop() == true
    }

    /**
     * allowGoTop defaults to false, so subclasses must opt in before any page can be scrolled to
     * top.
     */
    override fun isGoTopActionReady(): Boolean = allowGoTop && initialized && shown && pageActionsFragment?.isGoTopActionReady() == true

    override fun onBackPressed(): Boolean {
        // The press is consumed only when the current page's fragment is a BackPressHandler that
        // returns true.
        return tabsFragmentPager.dispatchBackPressed()
    }

    override fun onHidden() {
        super.onHidden()

        // Pages are notified only after the pager exists; the same guard applies in onShown.
        if (initialized) {
            tabsFragmentPager.notifyHidden()
        }
    }

    override fun onShown() {
        super.onShown()

        if (initialized) {
            tabsFragmentPager.notifyShown()
        }
    }
}
