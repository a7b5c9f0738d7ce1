/*
 * Owns the adapter that links a list of TabPage entries to a ViewPager and a BuffTabsView, and
 * routes pager events to the page fragments. The adapter is created while the base class is being
 * constructed, by calling the abstract createPagesInfo, so an override must not read fields of its
 * own subclass. setupPager attaches everything and must run before the tabs show any pages. Back
 * presses, hidden/shown events and optional scroll progress are then passed on to the fragments.
 */
package com.netease.buff.core.activity.tabs

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.netease.buff.widget.view.BuffTabsView
import com.netease.buff.widget.view.TabItemView
import fragments.BackPressHandler

abstract class TabsPagerController(val tabs: BuffTabsView, private val viewPager: ViewPager, private val fragmentManager: FragmentManager, private val monitorPagerProgress: Boolean, private val offscreenPageLimit: Int?) {

    abstract fun createPagesInfo(): List<TabPage>

    /**
     * Set the title text for a tab
     */
    abstract fun renderTab(pos: Int, view: TabItemView)

    /**
     * Title of the page at [pos].
     */
    open fun getPageTitle(pos: Int) = adapter.pages[pos].title.toString()

    val adapter = TabsPageAdapter(viewPager, createPagesInfo(), fragmentManager, tabs)

    /**
     * The fragment shown in current page of ViewPager.
     */
    val currentPageActions get() = fragmentManager.findFragmentByItemId(viewPager, adapter.getItemId(viewPager.currentItem))

    /**
     * Progress goes only to the pages from pos-1 to pos+1, clamped to valid indexes; with pos 0,
     * offset 0.5 and 3 pages, page 0 gets 0.5 and page 1 gets -0.5.
     */
    private fun notifyPageScrolled(pos: Int, offset: Float) {
        val progress = pos + offset
        for (i in (0.coerceAtLeast(pos - 1))..((pos + 1).coerceAtMost(adapter.count - 1))) {
            val fragment = adapter.findFragment(fragmentManager, viewPager, i)
            // Fragments that are not added are skipped.
            if (fragment.isAdded) {
                if (fragment is AbstractTabsFragment.PageProgressListener) {
                    fragment.onPageProgress(progress - i)
                }
            }
        }
    }

    /**
     * Lets the fragment of the current page handle the back press first.
     * Return value represents if the back press is consumed by the fragment.
     */
    fun dispatchBackPressed(): Boolean {
        val fragment = adapter.findFragment(fragmentManager, viewPager, viewPager.currentItem)

        return (fragment as? BackPressHandler)?.onBackPressed() ?: false
    }

    fun notifyHidden() {
        adapter.onHidden()
    }

    fun notifyShown() {
        adapter.onShown()
    }

    fun setupPager() {
        viewPager.adapter = adapter
        // With a null limit and 5 pages, the limit becomes 4, which keeps every page alive.
        viewPager.offscreenPageLimit = offscreenPageLimit ?: (adapter.count - 1)

        if (monitorPagerProgress) {
            viewPager.addOnPageChangeListener(pageChangeListener)
        }

        // The tabs are built from the count and callbacks, the adapter receives the same renderer,
        // and the pager is bound last.
        tabs.setupTabs(adapter.count, this::renderTab, this::getPageTitle)
        adapter.renderTab = this::renderTab
        tabs.bindViewPager(viewPager, syncFragmentManager = fragmentManager)
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            notifyPageScrolled(position, positionOffset)
        }

        override fun onPageSelected(position: Int) {
            // Selecting a page reports offset 0, so that page receives a progress of exactly 0.
            notifyPageScrolled(position, 0F)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }
}
