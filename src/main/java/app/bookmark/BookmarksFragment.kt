/*
 * Hosts the four bookmark lists as tabs and opens on the one named by the "tab" argument. The
 * order of tabs must match the page order of createOrFindPagesInfo, because onInitialized uses the
 * argument's index in tabs as the pager position.
 */
package app.bookmark

import android.os.Bundle
import android.view.View
import com.netease.buff.R
import com.netease.buff.bookmark.ui.userCenter.BookmarkedGoodsFragment
import com.netease.buff.bookmark.ui.userCenter.BookmarkedSellOrdersFragment
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage

/**
 * The tabs of the user's bookmarks. [newInstance]'s tab ("news", "goods", "sell_order", "social_topic_post") picks the page shown first.
 */
class BookmarksFragment : AbstractTabsFragment() {

    companion object {
        const val TAB_NEWS = "news"
        const val TAB_GOODS = "goods"
        const val TAB_SELL_ORDERS = "sell_order"
        const val TAB_TOPIC_POSTS = "social_topic_post"

        fun newInstance(tab: String?): BookmarksFragment = BookmarksFragment().apply {
            arguments = Bundle().apply { putString("tab", tab) }
        }
    }

    /**
     * Read lazily from the arguments newInstance set; null when no tab was given.
     */
    private val tabArgument: String? by lazy { arguments?.getString("tab") }

    private val tabs: List<String> = listOf(TAB_NEWS, TAB_GOODS, TAB_SELL_ORDERS, TAB_TOPIC_POSTS)

    /**
     * Each page's id matches its position, 0 to 3.
     */
    override fun createOrFindPagesInfo(): List<TabPage> = listOf(
        TabPage(BookmarkedNewsFragment(), getString(R.string.bookmarks_tab_news), 0L),
        TabPage(BookmarkedGoodsFragment.create(), getString(R.string.bookmarks_tab_goods), 1L),
        TabPage(BookmarkedSellOrdersFragment.newFragment(), getString(R.string.bookmarks_tab_sell_orders), 2L),
        TabPage(BookmarkedTopicPostsFragment(), getString(R.string.bookmarks_tab_topic_posts), 3L)
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewTabs.showStripe = true
    }

    /**
     * Runs after initialization so the pager already has its pages; for example "sell_order" gives
     * index 2 and shows the sell-order page, while "abc" gives -1 and leaves page 0.
     */
    override fun onInitialized() {
        super.onInitialized()
        // An unknown or missing tab keeps the first page.
        val index = tabs.indexOf(tabArgument)
        if (index != -1) {
            viewViewPager.currentItem = index
        }
    }
}
