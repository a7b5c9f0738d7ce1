/*
 * Keeps an ordered list of market tabs, hides the ones the given game does not allow, and can
 * merge a reordered visible list back with the hidden ones. Call setTabs first, then filterByGame,
 * which records each hidden tab with its index in tabs. restoreHiddenTabs or updateOrder then
 * rebuilds tabs from that record.
 */
package market.tabs

import setting.GameSettingsHelper
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.market_goods.model.Tab

class MarketTabList {

    companion object {
        fun isTabVisible(game: String, tab: Tab): Boolean {
            return when (tab.tabId) {
                Tab.TabSealedId.UrgentSelling -> {
                    // Only an explicit true shows the tab, so a null result hides it.
                    GameSettingsHelper.isAllowed(UserInfoConfigStore.allowAuctionConfig, game) == true
                }
                Tab.TabSealedId.Rent -> {
                    GameSettingsHelper.isAllowed(UserInfoConfigStore.allowRentConfig, game) == true
                }
                Tab.TabSealedId.PackageSelling -> {
                    UserInfoConfigStore.isMelnoTecAllowedForGame(game)
                }
                Tab.TabSealedId.Recommend -> {
                    true
                }
                is Tab.TabSealedId.Undefined -> {
                    false
                }
                // The other tabs are offered for every game.
                else -> true
            }
        }
    }

    val tabs: MutableList<Tab> = mutableListOf()
    val hiddenTabs: MutableList<Pair<Int, Tab>> = mutableListOf()
    val tabIds: List<Tab.TabSealedId> get() = tabs.map { it.tabId }

    fun filterByGame(game: String): List<Tab> {
        // Cleared first so that the record holds only this call's hidden tabs.
        hiddenTabs.clear()
        return tabs.mapIndexedNotNull { index, tab ->
            val visible = isTabVisible(game, tab)
            if (!visible) {
                hiddenTabs += index to tab
            }
            if (visible) tab else null
        }
    }

    fun setTabs(tabList: List<Tab>) {
        tabs.clear()
        tabs.addAll(tabList)
    }

    /** Same as [restoreHiddenTabs]: takes the order of [tabList], the hidden tabs put back. */
    fun updateOrder(tabList: List<Tab>) = restoreHiddenTabs(tabList)

    // Puts the tabs hidden by the last filterByGame back at their original positions
    fun restoreHiddenTabs(tabList: List<Tab>) {
        tabs.clear()
        tabs.addAll(tabList)
        // Hidden tabs are re-inserted in ascending index order, so each lands at its old index.
        // For example, tabs [A,B,C] with B hidden and the visible list reordered to [C,A] become
        // [C,B,A].
        hiddenTabs.forEach {
            tabs.add(it.first, it.second)
        }
    }
}
