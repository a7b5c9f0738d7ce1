package com.netease.buff.messenger.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import appcontext.AppContextHolder
import app.listing.router.SocialNavigator
import com.netease.buff.R
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage as PageInfo
import com.netease.buff.notification.view.NotificationNewIndicatorView
import com.netease.buff.widget.view.TabItemView
import delegates.fragmentProperty
import notification.NotificationCenter
import res.Strings
import util.dpToPx
import com.netease.buff.core.activity.tabs.TabsPageAdapter
import util.lazyValue

class MessageTabsFragment : AbstractTabsFragment() {

    override var gameSwitcher = false

    override var toolbarIconMode = 0

    override var toolbarOverlapSize = 0

    /**
     * A fragment already held by the child fragment manager under id 0L is reused. Otherwise a new
     * one is created. The id must match the case in initializeNewIndicator.
     */
    val commentPage: PageInfo by fragmentProperty {
        PageInfo(
            childFragmentManager.findFragmentByTag(TabsPageAdapter.tagOf(viewViewPager, 0L))
                ?: SocialMessageListFragment.newInstance("comment"),
            getString(Strings.commentTab),
            0L
        )
    }

    val upPage: PageInfo by fragmentProperty {
        PageInfo(
            childFragmentManager.findFragmentByTag(TabsPageAdapter.tagOf(viewViewPager, 1L))
                ?: SocialMessageListFragment.newInstance("up"),
            getString(Strings.upTab),
            1L
        )
    }

    /** The messages the server sent the user; the ids follow on from the social pages'. */
    val systemPage: PageInfo by fragmentProperty { messagesPage("system", R.string.system_messages_tab, 2L) }

    val tradePage: PageInfo by fragmentProperty { messagesPage("trade", R.string.trade_messages_tab, 3L) }

    private fun messagesPage(type: String, title: Int, id: Long) = PageInfo(
        childFragmentManager.findFragmentByTag(TabsPageAdapter.tagOf(viewViewPager, id)) ?: SocialMessageListFragment.newInstance(type),
        getString(title),
        id
    )

    override fun createOrFindPagesInfo(): List<PageInfo> {
        // The list order sets the tab positions, and onLazyInit assumes upPage is at index 1.
        return arrayListOf(commentPage, upPage, systemPage, tradePage)
    }

    override fun initializeNewIndicator(pos: Int, view: NotificationNewIndicatorView) {
        super.initializeNewIndicator(pos, view)

        val item = adapter.pages[pos] as PageInfo
        view.numberMode = true
        when (item.id) {
            0L -> {
                view.socialCommentMessages = true
            }
            1L -> {
                view.socialUpMessages = true
            }
            2L -> {
                view.systemMessages = true
            }
            3L -> {
                view.tradeMessages = true
            }
        }
        view.filterGlobal = true
        view.refreshNow()
    }

    override fun onLazyInit() {
        super.onLazyInit()
        updateLayout()
        // Open the up tab when there are no comment counts but some up counts
        if (NotificationCenter.state.commentCounts.values.all { it == 0 } && NotificationCenter.state.upCounts.values.any { it > 0 }) {
            // Posting delays the page switch until after this init has returned.
            viewTabs.post {
                viewViewPager.currentItem = 1
            }
        }
        // Opened at the system or trade messages (SocialNavigator.Kind): their tab, posted after the one above.
        val kindPage = pageOfKind(arguments?.getString(SocialNavigator.EXTRA_KIND))
        if (kindPage != null) {
            viewTabs.post {
                viewViewPager.currentItem = kindPage
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewTabs.showStripe = true
        viewToolbar.statusBar = false
    }

    fun updateLayout() {
        viewTabs.scale = 1f
        viewTabs.textSize = 14f
        // Assigning layoutParams back to the view makes the new size take effect.
        viewTabs.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        viewTabs.layoutParams = viewTabs.layoutParams
        viewToolbar.statusBar = false
        titleView.layoutParams.height = tabIndicatorSize
        titleView.layoutParams = titleView.layoutParams
        viewToolbar.icon = 0
    }

    companion object {

        /**
         * This value is measured once from application resources and shared by every instance.
         */
        val tabIndicatorSize: Int by lazyValue {
            val resources = AppContextHolder.get().resources
            TabItemView.measureHeight(resources, resources.dpToPx(14))
        }

        fun newInstance() = MessageTabsFragment()

        /** The tab position (see createOrFindPagesInfo) of a [SocialNavigator.Kind] name other than the social one; null for none. */
        private fun pageOfKind(kind: String?): Int? = when (kind) {
            SocialNavigator.Kind.SYSTEM.name -> 2
            SocialNavigator.Kind.TRADE.name -> 3
            else -> null
        }
    }
}
