/*
 * Builds, reconciles and saves the per-game list of market tabs, with PersistentConfig holding the
 * saved lists and the manual-sort flag while this object keeps only fixed lookup tables. getTabs
 * starts from the saved tabs, or from buildDefaultTabs when none are saved. It then adds or
 * removes the speculation, trends, trends v2, package deal, rent and urgent-sale tabs to match the
 * current user settings, orders the result with filterAndSortTabs and saves it. onPageResponse
 * merges the server-provided tabs from a home page response into the saved list and calls
 * FilterEvents.notifyTabsUpdated only when the tab ids, their order or their names changed.
 */
package app.market.filter

import android.content.res.Resources
import androidx.annotation.StringRes
import app.game.GameConfig
import markettabs.FilterEvents
import com.netease.buff.market.model.HomePageItem.ItemType as GoodsType
import app.market.types.TabKind
import zone.ZoneStyle as ZoneSource
import com.netease.buff.R
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.ZoneParams
import com.netease.buff.market.model.HomePageItem
import com.netease.buff.market.model.MarketTabItem
import com.netease.buff.market.network.response.HomePageResponse
import ui.dialog.FormEncoder

object MarketTabs {

    /**
     * Returned by getGames; the rest of the object singles out "csgo" and "dota2" by literal
     * string comparison, not through this array.
     */
    private val GAME_IDS = arrayOf("csgo", "dota2")

    /**
     * Keyed by tab id, so a duplicate id would keep only its last entry; getTabTitle reads titles
     * from it, and updateCsgoTabs uses its keys to tell built-in tabs apart from tabs that come
     * from the server.
     */
    private val tabTitles = listOf(
        TabTitle(HomePageItem.Type.HOMEPAGE.id, R.string.tab_home_page),
        TabTitle(HomePageItem.Type.TRENDS.id, R.string.tab_trends),
        TabTitle(HomePageItem.Type.TRENDS_V2.id, R.string.tab_trends_v2),
        TabTitle(HomePageItem.Type.GOODS_BUYING.id, R.string.tab_goods_buying),
        TabTitle(HomePageItem.Type.PACKAGE_DEAL.id, R.string.converted_item_package_trade2024),
        TabTitle(HomePageItem.Type.SPECULATION.id, R.string.tab_speculation),
        TabTitle(HomePageItem.Type.URGENT_SALE.id, R.string.urgent_sale),
        TabTitle(HomePageItem.Type.TOP_BOOKMARKED.id, R.string.tab_top_bookmarked),
        TabTitle(HomePageItem.Type.GOODS_RENTING.id, R.string.content_pwd_contract_goods_rent)
    ).associateBy { it.tabId }

    /**
     * A logged-in user's per-game setting takes precedence over the guest default from app config;
     * callers treat a game missing from the map as disabled via `?: false`.
     */
    val trendsEnabled: Map<String, Boolean> get() = PersistentConfig.user?.showMarketTrends ?: PersistentConfig.appConfigOrDefault.appDataConfig.marketTrendsForGuests
    val trendsV2Enabled: Map<String, Boolean> get() = PersistentConfig.user?.showMarketTrendsV2 ?: PersistentConfig.appConfigOrDefault.appDataConfig.marketTrendsV2ForGuests

    class TabTitle(
        val tabId: String,
        @StringRes val titleResId: Int
    )

    /**
     * Display order for csgo when manual sort is off; PACKAGE_DEAL and GOODS_BUYING are not
     * listed, so filterAndSortTabs places such tabs after all listed ones.
     */
    private val csgoTabIds = arrayOf(
        HomePageItem.Type.HOMEPAGE.id,
        HomePageItem.Type.URGENT_SALE.id,
        HomePageItem.Type.RECOMMENDED.id,
        HomePageItem.Type.GOODS_SELLING.id,
        HomePageItem.Type.TOP_BOOKMARKED.id,
        HomePageItem.Type.GOODS_RENTING.id,
        HomePageItem.Type.SPECULATION.id,
        HomePageItem.Type.TRENDS.id,
        HomePageItem.Type.TRENDS_V2.id
    )

    /**
     * Same ids as the csgo list with URGENT_SALE moved after GOODS_SELLING; filterAndSortTabs uses
     * this order for every game other than csgo.
     */
    private val dota2TabIds = arrayOf(
        HomePageItem.Type.HOMEPAGE.id,
        HomePageItem.Type.RECOMMENDED.id,
        HomePageItem.Type.GOODS_SELLING.id,
        HomePageItem.Type.URGENT_SALE.id,
        HomePageItem.Type.TOP_BOOKMARKED.id,
        HomePageItem.Type.GOODS_RENTING.id,
        HomePageItem.Type.SPECULATION.id,
        HomePageItem.Type.TRENDS.id,
        HomePageItem.Type.TRENDS_V2.id
    )

    fun getGames(): Array<String> = GAME_IDS

    /**
     * Every call writes the result back through saveTabs, even when nothing changed, so the next
     * call starts from the reconciled list.
     */
    fun getTabs(game: String, res: Resources): List<MarketTabItem> {
        val tabs = PersistentConfig.getMarketTabItems(game).toMutableList()
        // An empty saved list falls through to the defaults built from the current settings
        // instead of being reconciled.
        return if (tabs.isNotEmpty()) {
            val showSpeculation = UserInfoConfigStore.isSpeculationPageAllowedForGame(game)
            val specTab = tabs.firstOrNull { it.tabId() == HomePageItem.Type.SPECULATION.id }
            // Speculation is the only toggle applied to every game; a newly created speculation
            // tab is appended and later placed by filterAndSortTabs.
            if (showSpeculation && specTab == null) {
                val newTab = createTab(res, TabKind.SPECULATION, game)
                tabs.add(newTab)
            } else if (!showSpeculation && specTab != null) {
                tabs.remove(specTab)
            }

            // The trends, package, rent and urgent-sale rules below run only for these two games;
            // other games keep their saved tabs apart from speculation.
            if (game == "csgo" || game == "dota2") {
                val isTrendsEnabled = trendsEnabled[game] ?: false
                val isTrendsV2Enabled = trendsV2Enabled[game] ?: false
                val melnoTecEnabled = UserInfoConfigStore.isMelnoTecAllowedForGame(game)
                val rentAllowed = UserInfoConfigStore.allowRentConfig.findSetting(game) == true
                val uaAllowed = UserInfoConfigStore.allowAuctionConfig.findSetting(game) == true

                val trendsTab = tabs.firstOrNull { it.tabId() == HomePageItem.Type.TRENDS.id }
                val trendsV2Tab = tabs.firstOrNull { it.tabId() == HomePageItem.Type.TRENDS_V2.id }
                val packageTab = tabs.firstOrNull { it.tabId() == HomePageItem.Type.PACKAGE_DEAL.id }
                val rentTab = tabs.firstOrNull { it.tabId() == HomePageItem.Type.GOODS_RENTING.id }
                val urgentTab = tabs.firstOrNull { it.tabId() == HomePageItem.Type.URGENT_SALE.id }

                // Under manual sort a new tab goes right after the first tab (index 0 if the list
                // is empty); otherwise it goes to index 2 for csgo or 1 for dota2, clamped by
                // insertTabAt, so a csgo list of one tab gets it appended at index 1.
                if (isTrendsV2Enabled) {
                    if (trendsV2Tab == null) {
                        val createdTab = createTab(res, TabKind.TRENDS_V2, game)
                        if (PersistentConfig.marketTabManualSort) {
                            tabs.add(if (tabs.isNotEmpty()) 1 else 0, createdTab)
                        } else {
                            if (game == "csgo") {
                                tabs.insertTabAt(2, createdTab)
                            } else if (game == "dota2") {
                                tabs.insertTabAt(1, createdTab)
                            }
                        }
                    }
                } else if (trendsV2Tab != null) {
                    tabs.remove(trendsV2Tab)
                }

                // Trends is inserted at the same index as trends v2 but afterwards, so when both
                // are new the trends tab ends up directly in front of trends v2.
                if (isTrendsEnabled) {
                    if (trendsTab == null) {
                        val createdTab = createTab(res, TabKind.TRENDS, game)
                        if (PersistentConfig.marketTabManualSort) {
                            tabs.add(if (tabs.isNotEmpty()) 1 else 0, createdTab)
                        } else {
                            if (game == "csgo") {
                                tabs.insertTabAt(2, createdTab)
                            } else if (game == "dota2") {
                                tabs.insertTabAt(1, createdTab)
                            }
                        }
                    }
                } else if (trendsTab != null) {
                    tabs.remove(trendsTab)
                }

                // A missing package deal tab is appended at the end rather than inserted at a
                // fixed index.
                if (melnoTecEnabled) {
                    if (game == "csgo" || game == "dota2") {
                        if (packageTab == null) {
                            tabs.add(createTab(res, TabKind.PACKAGE_DEAL, game))
                        }
                    } else {
                        tabs.remove(packageTab)
                    }
                } else if (packageTab != null) {
                    tabs.remove(packageTab)
                }

                // Rent is handled before urgent sale at the same index, so urgent sale lands in
                // front: csgo [home, zone, spec] becomes [home, zone, rent, spec], then [home,
                // zone, urgent, rent, spec].
                listOf(
                    Triple(rentAllowed, rentTab, TabKind.RENT),
                    Triple(uaAllowed, urgentTab, TabKind.URGENT_SALE)
                ).forEach { (enabled, tab, kind) ->
                    if (enabled) {
                        val index = when (game) {
                            "csgo" -> 2
                            "dota2" -> 1
                            else -> null
                        }
                        if (index != null) {
                            if (tab == null) {
                                val i = if (PersistentConfig.marketTabManualSort) 1 else index
                                tabs.insertTabAt(i, createTab(res, kind, game))
                            }
                        } else {
                            tabs.remove(tab)
                        }
                    } else if (tab != null) {
                        tabs.remove(tab)
                    }
                }
            }
            // Ordering runs after all additions and removals, so the insert indices above only
            // matter when filterAndSortTabs keeps the list as is.
            filterAndSortTabs(game, tabs)
        } else {
            filterAndSortTabs(game, buildDefaultTabs(game, res))
        }.also {
            saveTabs(game, it)
        }
    }

    /**
     * For csgo under manual sort the user's saved order is returned untouched; all other cases are
     * reordered by the fixed id list of the game.
     */
    private fun filterAndSortTabs(game: String, tabList: MutableList<MarketTabItem>): List<MarketTabItem> {
        if (game == "csgo" && PersistentConfig.marketTabManualSort) {
            return tabList
        }
        val availableIds = when (game) {
            "csgo" -> csgoTabIds
            else -> dota2TabIds
        }
        // Known tabs follow the order of the id list; all other tabs keep their order after them
        val list = mutableListOf<MarketTabItem>()
        // sortedWith is stable, so tabs sharing an id keep their relative order.
        list.addAll(tabList.filter { it.tabId() in availableIds }
            .sortedWith(TabIndexComparator(availableIds)))
        list.addAll(tabList.filter { it.tabId() !in availableIds })
        return list
    }

    /**
     * The single write path to PersistentConfig, used by getTabs, persistTabs and both response
     * handlers.
     */
    private fun saveTabs(game: String, tabs: List<MarketTabItem>) {
        PersistentConfig.setMarketTabItems(game, tabs)
    }

    /**
     * Public entry for callers that already hold a final list; it saves it as given, without
     * reconciliation or sorting.
     */
    fun persistTabs(game: String, list: List<MarketTabItem>) {
        saveTabs(game, list)
    }

    /**
     * Returns null for ids without a fixed title, such as RECOMMENDED or server-provided tabs.
     */
    fun getTabTitle(res: Resources, tabId: String): String? {
        return tabTitles[tabId]?.let { res.getString(it.titleResId) }
    }

    /**
     * Responses for any game other than csgo and dota2 are ignored and nothing is saved.
     */
    fun onPageResponse(pageResponse: HomePageResponse.Page, game: String, res: Resources) {
        when (game) {
            "csgo" -> {
                updateCsgoTabs(pageResponse, res)
            }
            "dota2" -> {
                updateTabsForGame(pageResponse, res, game)
            }
            else -> {}
        }
    }

    /**
     * Under manual sort the saved order is preserved while server tabs are refreshed; without it
     * the csgo list is rebuilt like dota2's.
     */
    private fun updateCsgoTabs(pageResponse: HomePageResponse.Page, res: Resources) {
        if (PersistentConfig.marketTabManualSort) {
            val oldTabs = PersistentConfig.getMarketTabItems(PersistentConfig.currentGame)
            // Only sell-order and market-goods items become tabs, and items whose toMarketTabItem
            // returns null are dropped.
            val tabsFromResponse = pageResponse.items()
                .filter { it.dataType == GoodsType.SELL_ORDER || it.dataType == GoodsType.MARKET_GOODS }
                .mapNotNull { it.toMarketTabItem() }
            val responseTabsById = tabsFromResponse.associateBy { it.tabId() }

            // The first saved tab always stays in front
            val newTabs = mutableListOf<MarketTabItem>()
            oldTabs.firstOrNull()?.let(newTabs::add)

            // Holds the saved server-provided tabs, those with no fixed title; only membership of
            // their ids is used below, so the sort does not change the result.
            val sortedOldTabs = oldTabs.filter { it.tabId() !in tabTitles.keys }
                .sortedWith(TabIdComparator())
            val oldIds = sortedOldTabs.map { it.tabId() }

            // Server tabs not saved before are placed right after the first tab, in response
            // order.
            tabsFromResponse.forEach { tab ->
                if (tab.tabId() !in oldIds && newTabs.none { it.tabId() == tab.tabId() }) {
                    newTabs.add(tab)
                }
            }

            // Saved server tabs are replaced by the response's version, or dropped if the response
            // lacks them; built-in tabs are kept with their title refreshed. Example: saved [home,
            // A, spec] and response [A', B] give [home, B, A', spec].
            for (i in 1 until oldTabs.size) {
                oldTabs[i].also { tab ->
                    if (newTabs.none { it.tabId() == tab.tabId() }) {
                        if (tab.tabId() in oldIds) {
                            responseTabsById[tab.tabId()]?.let { tW ->
                                newTabs.add(tW)
                            }
                        } else {
                            newTabs.add(tab.copy(name = getTabTitle(res, tab.tabId()) ?: tab.name))
                        }
                    }
                }
            }

            // Saved unconditionally, while the listener is notified only on a change.
            saveTabs(PersistentConfig.currentGame, newTabs)

            if (oldTabs.size != newTabs.size || oldTabs.map { it.tabId() } != newTabs.map { it.tabId() } ||
                oldTabs.map { it.name } != newTabs.map { it.name }
            ) {
                FilterEvents.notifyTabsUpdated()
            }
        } else {
            updateTabsForGame(pageResponse, res, "csgo")
        }
    }

    /**
     * Rebuilds from the default tabs for PersistentConfig.currentGame, adds response tabs whose
     * ids are not already among them, and saves only if the result differs from the saved list.
     */
    private fun updateTabsForGame(pageResponse: HomePageResponse.Page, res: Resources, game: String) {
        val tabs = buildDefaultTabs(PersistentConfig.currentGame, res)
        // Response items whose id matches a default tab are skipped so no tab appears twice.
        val tabsFromResponse = pageResponse.items()
            .filter { it.id !in tabs.map { tab -> tab.tabId() } }
            .filter { it.dataType == GoodsType.SELL_ORDER || it.dataType == GoodsType.MARKET_GOODS }
            .mapNotNull { it.toMarketTabItem() }

        tabs.addAll(tabsFromResponse)

        // Read before anything is saved, so the comparison below is against the previous list.
        val oldTabs = PersistentConfig.getMarketTabItems(PersistentConfig.currentGame).toMutableList()
        // The package deal tab is always moved to the end
        val packageTab = tabs.firstOrNull { it.tabId() == HomePageItem.Type.PACKAGE_DEAL.id }
        // Removing and re-adding the package deal tab leaves it last among the unlisted tabs after
        // filterAndSortTabs, since its id is in neither id list.
        if (packageTab != null) {
            tabs.remove(packageTab)
            tabs.add(packageTab)
        }

        val newTabs = filterAndSortTabs(game, tabs)

        // buildDefaultTabs always adds at least one tab, so the loop runs; the size check comes
        // first so oldTabs[i] is read only when both lists have the same length.
        for (i in newTabs.indices) {
            val tab = newTabs[i]
            if (oldTabs.size != newTabs.size || !(tab.tabId() == oldTabs[i].tabId() && tab.name == oldTabs[i].name)) {
                saveTabs(PersistentConfig.currentGame, newTabs)
                FilterEvents.notifyTabsUpdated()
                break
            }
        }
    }

    /**
     * The first tab is the homepage or the selling tab, followed by each enabled optional tab in a
     * fixed order; games other than csgo and dota2 get only the selling tab.
     */
    fun buildDefaultTabs(gameId: String, res: Resources): MutableList<MarketTabItem> {
        val tabs = mutableListOf<MarketTabItem>()
        val isTrendsEnabled = trendsEnabled[gameId] ?: false
        val isTrendsV2Enabled = trendsV2Enabled[gameId] ?: false
        val melnoTecEnabled = UserInfoConfigStore.isMelnoTecAllowedForGame(gameId)
        val specEnabled = UserInfoConfigStore.isSpeculationPageAllowedForGame(gameId)
        val uaAllowed = UserInfoConfigStore.allowAuctionConfig.findSetting(gameId) == true
        val rentAllowed = UserInfoConfigStore.allowRentConfig.findSetting(gameId) == true

        when (gameId) {
            "csgo" -> {
                val config = PersistentConfig.appConfigOrDefault.appDataConfig
                // csgo opens on the homepage tab only when app config lists it among the homepage
                // games; otherwise it opens on the selling tab.
                if (gameId in config.marketHomePageGames) {
                    tabs.add(createTab(res, TabKind.HOMEPAGE, gameId))
                } else {
                    tabs.add(createTab(res, TabKind.MARKET_SELLING, gameId))
                }
                // The zone tab is always present for csgo; each other entry is added only when its
                // flag is true.
                listOf(
                    true to TabKind.ZONE,
                    uaAllowed to TabKind.URGENT_SALE,
                    rentAllowed to TabKind.RENT,
                    specEnabled to TabKind.SPECULATION,
                    isTrendsEnabled to TabKind.TRENDS,
                    isTrendsV2Enabled to TabKind.TRENDS_V2,
                    melnoTecEnabled to TabKind.PACKAGE_DEAL
                ).forEach {
                    if (it.first) {
                        tabs.add(createTab(res, it.second, gameId))
                    }
                }
            }
            "dota2" -> {
                // Built directly, but it carries the same id, kind and title that createTab gives
                // for MARKET_SELLING.
                tabs.add(MarketTabItem(HomePageItem.Type.GOODS_SELLING.id, TabKind.MARKET_SELLING.value, res.getString(R.string.all_goods_buy)))
                listOf(
                    uaAllowed to TabKind.URGENT_SALE,
                    rentAllowed to TabKind.RENT,
                    specEnabled to TabKind.SPECULATION,
                    isTrendsEnabled to TabKind.TRENDS,
                    isTrendsV2Enabled to TabKind.TRENDS_V2,
                    melnoTecEnabled to TabKind.PACKAGE_DEAL
                ).forEach {
                    if (it.first) {
                        tabs.add(createTab(res, it.second, gameId))
                    }
                }
            }
            else -> {
                tabs.add(MarketTabItem(HomePageItem.Type.GOODS_SELLING.id, TabKind.MARKET_SELLING.value, res.getString(R.string.all_goods_buy)))
            }
        }
        return tabs
    }

    /**
     * Orders tabs by position in the given id array; an unlisted id gives -1 and would sort first,
     * but filterAndSortTabs only passes listed tabs.
     */
    private class TabIndexComparator(private val ids: Array<String>) : Comparator<MarketTabItem> {
        override fun compare(a: MarketTabItem, b: MarketTabItem): Int {
            return compareValues(ids.indexOf(a.tabId()), ids.indexOf(b.tabId()))
        }
    }

    /**
     * Plain lexicographic comparison of tab id strings.
     */
    private class TabIdComparator : Comparator<MarketTabItem> {
        override fun compare(a: MarketTabItem, b: MarketTabItem): Int {
            return compareValues(a.tabId(), b.tabId())
        }
    }

    /**
     * Maps a TabKind to a tab with a fixed id and a title read from resources; only ZONE and RENT
     * also carry an Entry that says what the tab opens.
     */
    private fun createTab(res: Resources, type: TabKind, game: String): MarketTabItem {
        return when (type) {
            TabKind.HOMEPAGE -> MarketTabItem(HomePageItem.Type.HOMEPAGE.id, TabKind.HOMEPAGE.value, res.getString(R.string.tab_home_page))
            TabKind.MARKET_SELLING -> MarketTabItem(HomePageItem.Type.GOODS_SELLING.id, TabKind.MARKET_SELLING.value, res.getString(R.string.all_goods_buy))
            TabKind.OVS_MARKET_FAST_SUPPLY -> MarketTabItem(HomePageItem.Type.GOODS_BUYING.id, TabKind.OVS_MARKET_FAST_SUPPLY.value, res.getString(R.string.tab_goods_buying))
            TabKind.TRENDS -> MarketTabItem(HomePageItem.Type.TRENDS.id, TabKind.TRENDS.value, res.getString(R.string.tab_trends))
            TabKind.TRENDS_V2 -> MarketTabItem(HomePageItem.Type.TRENDS_V2.id, TabKind.TRENDS_V2.value, res.getString(R.string.tab_trends_v2))
            TabKind.PACKAGE_DEAL -> MarketTabItem(HomePageItem.Type.PACKAGE_DEAL.id, TabKind.PACKAGE_DEAL.value, res.getString(R.string.converted_item_package_trade2024))
            // The zone tab opens the top-bookmarked sell-order zone with form-encoded ZoneParams
            // and always uses csgo's app id, whatever game is passed.
            TabKind.ZONE -> MarketTabItem(HomePageItem.Type.TOP_BOOKMARKED.id, TabKind.ZONE.value, res.getString(R.string.tab_top_bookmarked),
                Entry(Entry.Type.ZONE.value, GameConfig.findAppIdByGameId("csgo"), null, FormEncoder.encode(
                    ZoneParams(ZoneSource.TOP_BOOKMARKED.value, "/api/market/sell_order/top_bookmarked", GoodsType.SELL_ORDER.value)
                ), null, res.getString(R.string.tab_top_bookmarked))
            )
            // The rent tab uses ZONE's kind value and a MARKET_RENT entry for the given game's app
            // id.
            TabKind.RENT -> MarketTabItem(HomePageItem.Type.GOODS_RENTING.id, TabKind.ZONE.value, res.getString(R.string.content_pwd_contract_goods_rent),
                Entry(Entry.Type.MARKET_RENT.value, GameConfig.findAppIdByGameId(game), null, "", null, "")
            )
            TabKind.SPECULATION -> MarketTabItem(HomePageItem.Type.SPECULATION.id, TabKind.SPECULATION.value, res.getString(R.string.tab_speculation))
            TabKind.URGENT_SALE -> MarketTabItem(HomePageItem.Type.URGENT_SALE.id, TabKind.URGENT_SALE.value, res.getString(R.string.urgent_sale))
        }
    }

    /**
     * Clamping the index to the list size makes an out-of-range position append instead of
     * throwing IndexOutOfBoundsException.
     */
    private fun MutableList<MarketTabItem>.insertTabAt(index: Int, tab: MarketTabItem) {
        add(minOf(index, this.size), tab)
    }
}
