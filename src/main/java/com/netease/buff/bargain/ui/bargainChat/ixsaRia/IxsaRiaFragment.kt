package com.netease.buff.bargain.ui.bargainChat.ixsaRia

import android.os.Bundle
import android.view.View
import ixsaRia.BargainSentChatListFragment
import ixsaRia.ReceivedChatListFragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.notification.view.NotificationNewIndicatorView
import notification.NotificationCenter
import res.Strings

class IxsaRiaFragment : AbstractTabsFragment() {

    companion object {

        fun newInstance(tab: String?): IxsaRiaFragment {
            val fragment = IxsaRiaFragment()
            val args = Bundle()
            // The "tab" key must match the one read in tabArgument.
            args.putString("tab", tab)
            fragment.arguments = args
            return fragment
        }
    }

    private val tabArgument by lazy {
        arguments?.getString("tab")
    }

    private val buyPage by lazy {
        // Indices 0 and 1 must match the positions used in initializeNewIndicator and the
        // currentItem values set elsewhere.
        TabPage(buyMessages, getString(Strings.buyMessagesTab), 0)
    }

    private val sellPage by lazy {
        TabPage(sellMessages, getString(Strings.sellMessagesTab), 1)
    }

    private val buyMessages by lazy {
        BargainSentChatListFragment()
    }

    private val sellMessages by lazy {
        ReceivedChatListFragment()
    }

    override fun createOrFindPagesInfo(): List<TabPage> {
        return listOf(buyPage, sellPage)
    }

    override fun initializeNewIndicator(pos: Int, view: NotificationNewIndicatorView) {
        when (pos) {
            0 -> {
                view.filterThisGame = true
                view.bargainChatBuyMessages = true
            }

            1 -> {
                view.filterThisGame = true
                view.bargainChatSellMessages = true
            }
        }
    }

    // Opens the first tab that has pending messages for the current game.
    private fun selectTabWithNewMessages() {
        val appId = PersistentConfig.getAppId2()
        val notifications = NotificationCenter.notifications
        // Buy is checked before sell, so when both have pending messages the buy tab opens; with
        // none, the current tab stays.
        when {
            notifications.bargainChatBuyCount(appId) > 0 -> {
                viewViewPager.currentItem = 0
            }

            notifications.bargainChatSellCount(appId) > 0 -> {
                viewViewPager.currentItem = 1
            }

            else -> {}
        }
    }

    override fun onGameSwitched() {
        super.onGameSwitched()
        // Counts are per app id, so the tab is chosen again for the newly selected game.
        selectTabWithNewMessages()
    }

    override fun onGameSwitcherNewAreaClicked() {
        selectTabWithNewMessages()
    }

    override fun onInitialized() {
        super.onInitialized()
        // An explicit "buyer" or "seller" argument wins; null or any other value falls back to the
        // tab with pending messages.
        when (tabArgument) {
            "buyer" -> {
                viewViewPager.currentItem = 0
            }

            "seller" -> {
                viewViewPager.currentItem = 1
            }

            else -> {
                selectTabWithNewMessages()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewToolbar.setIcon(0)
        viewTabs.showStripe = true
    }

    fun refreshMessages() {
        // The list reloads are skipped while binding is null.
        if (binding == null) return
        buyMessages.reloadList()
        sellMessages.refreshList()
    }
}
