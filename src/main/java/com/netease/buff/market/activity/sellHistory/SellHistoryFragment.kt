/*
 * Shows a paged list of the user's sales on top of ListFragment. The arguments from createFragment
 * are read lazily, and the game is resolved once through getGame, then replaced when the app
 * switches games. The search bar listener writes the filters and text into the adapter and
 * reloads. performRequest combines that adapter state with the arguments into an
 * OrderHistoryPagedRequest. parseResponse records each order's deadline in the shared companion
 * map before the base class parses the page. The game-switch and page-view receivers are
 * registered in onPostInitialize and unregistered in onDestroyView.
 */
package com.netease.buff.market.activity.sellHistory

import com.netease.buff.R
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import fragments.BackPressHandler
import app.endpoints.OkResult
import com.netease.buff.core.network.ValidatedResult
import app.game.GameConfig
import app.market.request.OrderHistoryPagedRequest
import app.listing.router.OrderDetailNavigator
import app.paging.SelectionPolicy
import app.pv.PvTracker
import app.text.TextHelper
import auction.history.viewholder.BillOrderViewHolder
import com.netease.buff.announcement.model.AnnouncementScenes
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.config.Announcement
import com.netease.buff.market.network.response.OrderHistoryResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.model.SteamAccountSearchItem
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.view.SwitchGamePopupView
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView

class SellHistoryFragment : ListFragment(), BackPressHandler {

    companion object FragmentFactory {

        /**
         * The bundle keys mirror the activity's intent keys. "g" is omitted for null, so getGame()
         * falls back to the current game. [settling] lists only the sales whose money is settling.
         */
        fun createFragment(singleGameMode: Boolean, game: String?, search: String, payId: String, settling: Boolean = false): SellHistoryFragment {
            val fragment = SellHistoryFragment()
            val args = Bundle()
            args.putBoolean("sg", singleGameMode)
            args.putBoolean("st", settling)

            if (game != null) {
                args.putString("g", game)
            }

            args.putString("s", search)
            args.putString("p", payId)

            fragment.arguments = args
            return fragment
        }

        // Order id -> deadline in SystemClock.elapsedRealtime() milliseconds
        @JvmField
        val orderDeadlines = mutableMapOf<String, Long>()
    }

    override val style: ListFragment.ListStyle = ListFragment.ListStyle.LIST

    override var listDividerMargin: Int? = 0

    override var inPager: Boolean = false

    override val multiPage: Boolean = true

    override val hasToolbar: Boolean = true

    override val hasSearchBar: Boolean = true

    override val hasNavBar: Boolean = true

    override val gameSwitcherType: SwitchGamePopupView.GameSwitcherType = SwitchGamePopupView.GameSwitcherType.NONE

    override val monitorCurrencyChanges: Boolean = true

    override val basePageSize: Int get() = 20

    /**
     * Null arguments give false, which means the fragment shows every game with the game switcher.
     */
    private val singleGameModeArg: Boolean by lazy { arguments?.getBoolean("sg") ?: false }
    private var game: String = ""
    override val showGameSwitcher: Boolean by lazy { isSingleGameMode.not() }
    /**
     * A blank search or pay id becomes null, so initSearchBar's fallback chain and
     * performRequest's comparisons treat it as absent.
     */
    private val searchArg: String? by lazy { arguments?.getString("s")?.takeUnless { it.isBlank() } }
    private val payIdArg: String? by lazy { arguments?.getString("p")?.takeUnless { it.isBlank() } }

    /**
     * An empty string marks the game as unresolved. The "g" argument wins, otherwise the current
     * game at first call is used. If both are empty, this lookup runs again on every call.
     */
    private fun getGame(): String {
        if (game.isEmpty()) {
            game = arguments?.getString("g") ?: PersistentConfig.currentGame
        }
        return game
    }

    private val isSingleGameMode get() = singleGameModeArg

    private val payId get() = payIdArg

    private val search get() = searchArg

    override val emptyTextResId: Int = R.string.sell_history__list_no_data_v2

    override val endedTextResId: Int = R.string.str_history_ended

    override val endedFilteredTextResId: Int = R.string.str_history_ended_with_filter

    private var titleResId = 0

    override val titleTextResId: Int
        get() {
            // A value of 0 means no title has been chosen yet, so the choice is made once and then
            // cached.
            if (titleResId == 0) {
                titleResId = if (isSingleGameMode) R.string.sell_history__page_title else R.string.str_sell_history__title
            }
            return titleResId
        }

    override val endedTextFiltered: String
        get() = TextHelper.instance.endedTextFor(adapter.filters) ?: getString(endedFilteredTextResId)

    private val searchListener = object : SearchListener(this@SellHistoryFragment) {
        override fun onSearch(text: String, filters: Map<String, String>) {
            // The filters and text are stored before reload because performRequest reads them from
            // the adapter.
            adapter.filters = filters
            adapter.searchText = text
            reload()
        }

        override fun onSteamAccountSelected(steamAccount: SteamAccountSearchItem) {
            // The chosen account itself is read from viewSearchBar.steamID when the request is
            // built.
            reload()
        }
    }

    private val announcementListener = object : GameConfig.GameSwitchReceiver() {
        override fun onGameSwitched() {
            // The game is updated before reload so that getGame and the request use the new game.
            game = PersistentConfig.currentGame
            reload(true)
        }
    }

    private val pvListener = object : PvTracker.PvListener() {
        override fun onPv() {
            reload(true)
        }
    }

    override fun initSearchBar() {
        // Filters come from the sell-history page of the resolved game. Defaults are collected
        // only when a filter set exists.
        val filterInfo = FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.SELL_HISTORY, getGame())
        viewSearchBar.bind(searchListener, filterInfo,
                defaultFilters = filterInfo?.let { FilterHelper.collectDefaultFilters(it.second) }
        )
        // The bar starts with the search text, else the pay id, else "". For example, launching
        // with only payId "A1" shows "A1".
        viewSearchBar.setSearchText(search ?: payId ?: "")
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): BillOrderViewHolder {
        val itemView = GoodsItemFullWidthWithHeaderView(parent.context)
        return BillOrderViewHolder(itemView, OrderDetailNavigator.Mode.SELL)
    }

    override fun onDestroyView() {
        GameConfig.instance.unregisterReceiver(announcementListener)
        PvTracker.instance.unregister(pvListener)
        super.onDestroyView()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()

        // Outside single-game mode, the app id of the resolved game is stored globally. A game
        // with no known app id leaves it unchanged.
        if (isSingleGameMode.not()) {
            val appId = GameConfig.instance.findAppIdByGameId(getGame())
            if (appId != null) {
                PersistentConfig.appId = appId
            }
        }

        GameConfig.instance.registerReceiver(announcementListener)
        PvTracker.instance.register(pvListener, PvTracker.PvSource.SELL_HISTORY)
        observableAnnouncement()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar text is set from this fixed string in both modes, separately from
        // titleTextResId.
        viewToolbar.title = getString(R.string.sell_history__page_title)
        viewToolbar.icon = 2
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        // One timestamp is shared by the whole page. For example, a 90 s timeout at now = 5,000 ms
        // gives a deadline of 95,000 ms. Items with no timeout keep any earlier entry.
        val now = SystemClock.elapsedRealtime()
        (result.data as OrderHistoryResponse).data.items.forEach { item ->
            item.receiveExpireTimeoutSeconds?.let {
                orderDeadlines[item.id] = it * 1000 + now
            }
        }
        return super.parseResponse(result)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<OrderHistoryResponse> {
        // If the bar text equals the pay id argument, fixedPayId is null and fixedSearch carries
        // that text. Otherwise fixedPayId carries the bar text and fixedSearch is null. For
        // example, with payId "P1", the text "P1" fills only fixedSearch, while "abc" fills only
        // fixedPayId.
        val fixedPayId = adapter.searchText.takeIf { it != payId }
        val fixedSearch = payId.takeIf { it == adapter.searchText }
        // The map plus operator lets the right side win, so "st" forces state=settling over any
        // state filter chosen in the bar.
        val filters = if (arguments?.getBoolean("st") == true) adapter.filters + ("state" to "settling") else adapter.filters
        return OrderHistoryPagedRequest(startPage, pageSize, fixedSearch, fixedPayId, filters, gameId = getGame(),
                steamId = viewSearchBar.steamID).execute()
    }

    override fun transformShowAnnouncement(announcementScenes: AnnouncementScenes?): Announcement? {
        // With no scenes there is no announcement.
        return announcementScenes?.announcement
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
