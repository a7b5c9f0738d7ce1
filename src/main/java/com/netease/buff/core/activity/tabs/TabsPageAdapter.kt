package com.netease.buff.core.activity.tabs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.netease.buff.core.BaseFragment
import com.netease.buff.widget.view.BuffTabsView
import com.netease.buff.widget.view.TabItemView

/**
 * The pager adapter of a tabs screen: one fragment a [TabPage]. Only the current page is resumed,
 * so only it counts as shown; [onShown] and [onHidden] pass the container's own visibility on to it.
 */
open class TabsPageAdapter(
    private val viewPager: ViewPager,
    initialPages: List<TabPage>,
    private val fragmentManager: FragmentManager,
    val tabs: BuffTabsView
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /** The pages shown; [setPages] replaces them. */
    val pages: List<TabPage>
        get() = currentPages

    private var currentPages: List<TabPage> = initialPages

    /** Fills a remade tab; a [TabsPagerController] gives its own renderTab (title and badge) as it sets its pager up. */
    var renderTab: (Int, TabItemView) -> Unit = { pos, view -> view.textView.text = pages[pos].title }

    /** Shows [newPages] instead (after a login or game switch), and remakes the tabs for them through [renderTab]. */
    fun setPages(newPages: List<TabPage>) {
        currentPages = newPages
        notifyDataSetChanged()
        tabs.setupTabs(newPages.size, renderTab, { newPages[it].title.toString() })
    }

    /** Same as [pages]. */
    val pageList: List<TabPage>
        get() = pages

    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment = pages[position].fragment

    override fun getItemId(position: Int): Long = pages[position].id

    override fun getPageTitle(position: Int): CharSequence = pages[position].title

    /**
     * Where the page of fragment [obj] sits now: [setPages] may have moved it, and a page left at its old
     * position would be detached there as its new position attaches it, leaving the shown tab blank.
     */
    override fun getItemPosition(obj: Any): Int = pages.indexOfFirst { it.fragment === obj }.takeIf { it >= 0 } ?: POSITION_NONE

    /** The fragment the pager holds for [position] (the page's own one before the pager added it). */
    fun findFragment(fragmentManager: FragmentManager, viewPager: ViewPager, position: Int): Fragment =
        fragmentManager.findFragmentByTag(tagOf(viewPager, getItemId(position))) ?: pages[position].fragment

    /** The container was shown: the current page is shown again. */
    fun onShown() {
        (currentFragment() as? BaseFragment)?.notifyShown()
    }

    /** The container was hidden: so is its current page. */
    fun onHidden() {
        (currentFragment() as? BaseFragment)?.notifyHidden()
    }

    private fun currentFragment(): Fragment? =
        if (pages.isEmpty()) null else findFragment(fragmentManager, viewPager, viewPager.currentItem)

    companion object {
        /** The tag that FragmentPagerAdapter gives the fragment of item [itemId] in [viewPager]. */
        fun tagOf(viewPager: ViewPager, itemId: Long): String = "android:switcher:${viewPager.id}:$itemId"
    }
}

/** The same adapter; tabs activities name it so. */
typealias TabsPagerAdapter = TabsPageAdapter

/** The fragment that a FragmentPagerAdapter in [viewPager] holds for item [itemId], if it was added. */
fun FragmentManager.findFragmentByItemId(viewPager: ViewPager, itemId: Long): Fragment? =
    findFragmentByTag(TabsPageAdapter.tagOf(viewPager, itemId))

/** The fragment that [adapter] shows at [position] of [viewPager]. */
fun findCurrentFragment(adapter: TabsPageAdapter, fragmentManager: FragmentManager, viewPager: ViewPager, position: Int): Fragment =
    adapter.findFragment(fragmentManager, viewPager, position)
