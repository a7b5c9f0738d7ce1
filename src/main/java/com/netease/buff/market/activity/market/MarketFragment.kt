/*
 * Runs the market screen as a tabbed pager whose pages come from MarketTabs for the current game.
 * Each tab's string id gets a stable Long adapter id, and registerTab reuses any child fragment
 * already attached under that id's tag before it creates a new one. The page list is rebuilt on
 * login, on a game switch, on a result from the tab-manage screen and on FilterEvents callbacks,
 * and the current page is kept where it can be. On first draw a toolbar row holding a tab-manage
 * icon and a text slot is added, and ToolbarHelper lets child pages turn that slot into a search
 * box.
 */
package com.netease.buff.market.activity.market

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.netease.buff.core.AppContext
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.activity.tabs.TabsPagerAdapter
import com.netease.buff.core.activity.tabs.TabsPageAdapter
import com.netease.buff.core.model.LongMapContainer
import com.netease.buff.core.model.jumper.ZoneParams
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.activity.market.tabManage.TabManageActivity
import com.netease.buff.market.model.HomePageItem
import com.netease.buff.market.model.MarketTabItem
import com.netease.buff.market.network.response.HomePageResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.notification.view.NotificationNewIndicatorView
import com.netease.buff.databinding.TabsActivityBinding as TabsFragmentBinding
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.distinctUntilChanged
import events.MarketShownEvents
import fragments.BackPressHandler
import fragmentkit.retained
import games.GameNotifier
import app.homepage.HomePageFragment
import ui.dialog.FormEncoder as JsonIO
import app.order.callback.ParamsListener as JumpParamsHandler
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import features.AppFeatureFlags as LoginGuard
import markettabs.FilterEvents
import app.market.filter.MarketTabs
import app.market.request.HomePageRequest
import com.netease.buff.R
import routes.MarketRouter
import router.SearchOpener
import storage.LocalSettings
import routes.SpeculationRouter
import routes.TrendsRouter
import routes.UrgentSaleRouter
import notification.NotificationCounts
import app.market.types.TabKind as MarketTabType
import com.netease.buff.market.model.HomePageItem.ItemType as ZoneType
import util.dpToPx
import util.fillGlobalVisibleRect
import extensions.hide
import util.lazyValue
import extensions.resolveColor
import extensions.setOnClick
import extensions.show

class MarketFragment : AbstractTabsFragment() {

    companion object {

        /**
         * 48dp converted to pixels once, on first read, from the app resources, so the value is in
         * pixels despite the name.
         */
        val tabHeightDp by lazyValue { AppContext.get().resources.dpToPx(48) }

        /**
         * 4dp in pixels; it is subtracted from tabHeightDp so the tab strip is 44dp tall.
         */
        val tabSpacingDp by lazyValue { AppContext.get().resources.dpToPx(4) }

        /**
         * How far the market's header reaches over the top of its pages, in pixels; a page pulls
         * its list up by it. The header sits above the pager, so it covers none of a page.
         */
        val headerHeight: Int
            get() = 0

        fun createFragment(): MarketFragment {
            return MarketFragment()
        }
    }

    override val gameSwitcher: Boolean = true

    override val monitorPagerProgress: Boolean = true

    override val allowGoTop: Boolean = true

    final override val offscreenPageLimit: Int = 7

    override val toolbarIconMode: Int = 0

    /**
     * Maps a MarketTabItem id to its registered TabPage, in insertion order. registerTab fills it,
     * and lookups from a page back to its tab id compare TabPage values against it.
     */
    val pageInfo by retained { linkedMapOf<String, TabPage>() }

    /**
     * 这个[LongMapContainer]的id用于给动态[MarketTabItem.id]匹配一个静态id[TabsPagerAdapter.getItemId].
     */
    val convertIds by retained { LongMapContainer(linkedMapOf()) }

    /**
     * Pager position of the urgent-sale tab's indicator. It stays null until
     * initializeNewIndicator meets that tab, and only this one indicator is refreshed when
     * notification counts change.
     */
    private var newIndicatorPos: Int? = null

    /** The toolbar row (the toolbar, the tabs and the icons) the market lays its own views into. */
    private val viewToolbarLayout: ConstraintLayout
        get() = binding!!.toolbarLayout.root

    override fun onLazyInit() {
        super.onLazyInit()

        // 调整工具栏中标签栏的布局
        val toolbar = viewToolbar
        val toolbarTreeObserver = toolbar.viewTreeObserver
        // The extra toolbar views are added just before the toolbar first draws, so the toolbar's
        // own views and ids already exist.
        toolbarTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // An observer captured earlier can die when the view is attached, and removing a
                // listener from a dead observer throws, so the view's current observer is used in
                // that case.
                if (toolbarTreeObserver.isAlive) {
                    toolbarTreeObserver.removeOnPreDrawListener(this)
                } else {
                    toolbar.viewTreeObserver.removeOnPreDrawListener(this)
                }
                if (!finishing) {
                    // Inflated without a parent so that the layout params passed to addView below
                    // are the ones that apply.
                    val toolbarContainer = layoutInflater.inflate(R.layout.fragment_market_toolbar, null, false)
                    val toolbarTabManage = toolbarContainer.findViewById<ImageView>(R.id.toolbarTabManage)
                    toolbarTabManage?.setOnClick {
                        val currentTab = adapter.pages[viewViewPager.currentItem]
                        val currentTabId = pageInfo.filter { it.value == currentTab }.keys.firstOrNull()
                        // Request code 1 is the one onActivityResult checks before rebuilding the
                        // tabs.
                        TabManageActivity.launchFrom(this@MarketFragment, currentTabId, 1)
                    }
                    viewToolbarLayout.addView(toolbarContainer, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, resources.dpToPx(48)))

                    // The constraints are cloned after addView so the new container is included.
                    // tabsScroll loses all its old constraints and is placed between
                    // viewToolbarTabsStart and the new container, and the container ends at the
                    // start of viewToolbarIcon2.
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(viewToolbarLayout)
                    constraintSet.clear(R.id.tabsScroll)
                    constraintSet.connect(R.id.toolbarMarketContainer, ConstraintSet.END, viewToolbarIcon2.id, ConstraintSet.START)
                    constraintSet.connect(R.id.toolbarMarketContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constraintSet.connect(R.id.toolbarMarketContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    constraintSet.connect(R.id.tabsScroll, ConstraintSet.END, R.id.toolbarMarketContainer, ConstraintSet.START)
                    constraintSet.connect(R.id.tabsScroll, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constraintSet.connect(R.id.tabsScroll, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    constraintSet.connect(R.id.tabsScroll, ConstraintSet.START, viewToolbarTabsStart.id, ConstraintSet.END)
                    constraintSet.applyTo(viewToolbarLayout)

                    viewTabs.updateLayoutParams { height = tabHeightDp - tabSpacingDp }
                    // The icons exist only from this point on. Before this, updateToolbarIcons
                    // returns early because it cannot find them.
                    updateToolbarIcons()
                    viewToolbarLayout.requestLayout()
                }
                // Returning false cancels this draw pass, so the toolbar is next drawn with the
                // new layout.
                return false
            }
        })

        // Collected for the life of the view. Only the urgent-sale tab's indicator is refreshed,
        // and only once its position is known.
        NotificationCounts.changes.onEach {
            if (newIndicatorPos != null && newIndicatorPos != -1) {
                viewTabs.itemViewAt(newIndicatorPos!!).newIndicator.refreshNow()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onInitialized() {
        super.onInitialized()
        // Registered here and unregistered in onDestroyView, so tab events reach only a fragment
        // that has a view.
        FilterEvents.register(tabChangeListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        FilterEvents.unregister(tabChangeListener)
    }

    override fun onLoggedIn() {
        super.onLoggedIn()
        // The tabs on offer can differ after login, so the pages are rebuilt.
        syncPagerWithTabs()
    }

    override fun onGameSwitched() {
        // Both the icons, which depend on "csgo", and the tab list depend on the game.
        updateToolbarIcons()
        syncPagerWithTabs()
    }

    override fun onShown() {
        super.onShown()
        MarketShownEvents.notifyShown()
    }

    override fun onBackPressed(): Boolean {
        val fragment = adapter.findFragment(childFragmentManager, viewViewPager, viewViewPager.currentItem)
        // Back is handled by the current page if it implements BackPressHandler. Otherwise false
        // is returned, meaning the press was not consumed.
        return (fragment as? BackPressHandler)?.onBackPressed() ?: false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Result of TabManageActivity, launched with code 1; resultCode is not checked.
            1 -> {
                val oldSubTabIds = pageInfo.keys
                val newSubTabIds = MarketTabs.getTabs(PersistentConfig.currentGame, resources).map { it.id }
                // Pages are rebuilt when a new id is missing from the registered ids or the counts
                // differ. Example: old ids [a, b] and new ids [a, b, c] give sizes 2 and 3, so the
                // pages are rebuilt. An empty new list against a non-empty old one also differs in
                // size.
                if ((newSubTabIds.isNotEmpty() && newSubTabIds.any { oldSubTabIds.contains(it).not() }) || newSubTabIds.size != oldSubTabIds.size) {
                    val createOrFindPagesInfo = createOrFindPagesInfo()
                    adapter.setPages(createOrFindPagesInfo)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved as JSON under "id" so adapter ids stay the same after the process is recreated.
        outState.putString("id", JsonIO.toJson(convertIds))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        savedInstanceState?.let {
            val convertIdId = it.getString("id")
            if (convertIdId != null) {
                // Read back before super.onCreateView so the restored ids are in place before the
                // base builds its view; saved values overwrite retained entries with the same key.
                val convertIds = JsonIO.converter.fromJson(convertIdId, LongMapContainer::class.java, false, false)
                if (convertIds != null) {
                    this.convertIds.map.putAll(convertIds?.map ?: emptyMap())
                }
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * 请用这个方法替代[viewViewPager.setCurrentItem].
     */
    fun showTab(param: MarketFragmentParam) {
        // Deferred until the fragment is shown. Only URGENT_SALE acts; every other type is
        // accepted and ignored.
        runOnShown {
            when (param.type) {
                HomePageItem.Type.GOODS_RENTING,
                HomePageItem.Type.HOMEPAGE,
                HomePageItem.Type.GOODS_SELLING,
                HomePageItem.Type.GOODS_BUYING,
                HomePageItem.Type.TOP_BOOKMARKED,
                HomePageItem.Type.TRENDS,
                HomePageItem.Type.TRENDS_V2,
                HomePageItem.Type.SPECULATION -> Unit
                HomePageItem.Type.URGENT_SALE -> {
                    // Does nothing unless the urgent-sale tab is already registered and params
                    // were given.
                    val targetFragment = pageInfo[param.type.id]?.fragment ?: return@runOnShown
                    val notNullParams = param.params ?: return@runOnShown
                    // Posted so it runs after pending pager work, and skipped if the fragment is
                    // finishing by then.
                    viewViewPager.post {
                        if (finishing) {
                            return@post
                        }
                        // The page is found by fragment identity because its position can shift
                        // when tabs are rebuilt.
                        val index = adapter.pages.indexOfFirst { it.fragment == targetFragment }
                        if (index != -1) {
                            viewViewPager.currentItem = index
                            (targetFragment as? JumpParamsHandler)?.onParams(notNullParams)
                        }
                    }
                }
                HomePageItem.Type.PACKAGE_DEAL,
                HomePageItem.Type.RECOMMENDED -> Unit
            }
        }
    }

    /**
     * 同步从[createOrFindPagesInfo]中得到的[TabPage]列表.
     */
    fun syncPagerWithTabs() {
        // The pager must already hold a page at currentItem. The old page is found again by
        // adapter id, not by position. Example: adapter id 3 at position 2 that moves to position
        // 1 gives currentItem 1, and if it is gone the pager falls back to 0.
        runOnShown {
            viewToolbar.requestLayout()

            val oldCurrentItem = adapter.pages[viewViewPager.currentItem]
            val newPages = createOrFindPagesInfo()
            var newCurrentItem = newPages.indexOfFirst { it.id == oldCurrentItem.id }
            adapter.setPages(newPages)
            if (newCurrentItem != -1) {
                viewViewPager.currentItem = newCurrentItem
            } else {
                viewViewPager.currentItem = 0
            }
        }
    }

    fun updateToolbarIcons() {
        // Returns quietly until onLazyInit has added the toolbar row.
        val toolbarTabManage = viewToolbarLayout.findViewById<ImageView>(R.id.toolbarTabManage) ?: return
        val toolbarHistoryIncomes = viewToolbarLayout.findViewById<TextView>(R.id.toolbarHistoryIncomes) ?: return

        // Only "csgo" shows either view. There, the urgent-sale tab shows the text slot and every
        // other tab shows the manage icon.
        if (PersistentConfig.currentGame == "csgo") {
            val currentTab = adapter.pages[viewViewPager.currentItem]
            val currentTabId = pageInfo.filter { it.value == currentTab }.keys.firstOrNull()
            if (currentTabId == HomePageItem.Type.URGENT_SALE.id) {
                toolbarHistoryIncomes.show()
                toolbarTabManage.hide()
            } else {
                toolbarTabManage.show()
                toolbarHistoryIncomes.hide()
            }
        } else {
            toolbarTabManage.hide()
            toolbarHistoryIncomes.hide()
        }
    }

    /**
     * Opens the selling list of [game] (the current game when null) searched with [searchText] and
     * the [selling] filters, under [title]; [expandFilter] shows the search page.
     */
    fun showSelling(expandFilter: Boolean, searchText: String?, selling: Map<String, String>? = null, game: String? = null, title: String? = null) {
        // The app game is switched before the search is forwarded only when another game is asked
        // for.
        if (game != null && game != PersistentConfig.currentGame) {
            qe.AppSession.setGame(game)
        }
        forwardSearch(expandFilter, searchText, selling, null, null, title)
    }

    fun forwardSearch(show: Boolean, searchText: String? = null, filters: Map<String, String>? = null, triggerFilterHelper: FilterHelper? = null, searchTab: String? = null, title: String? = null) {
        (parentFragment as? MarketTabsFragment)?.toggleSearch(show, searchText, filters, searchTab, triggerFilterHelper, title)
    }

    /**
     * @return 同步当前市场标签信息，并返回同步后的列表.
     */
    override fun createOrFindPagesInfo(): List<TabPage> {
        val navigations = ArrayList<TabPage>()

        val game = PersistentConfig.currentGame
        val validTabs = MarketTabs.getTabs(game, resources)

        for (tab in validTabs) {
            // A missing tab is registered under its stable adapter id. If registerTab stores
            // nothing, the tab is left out of the result.
            if (pageInfo[tab.id] == null) {
                registerTab(getOrAssignAdapterId(tab.id), tab)
            }
            val registeredTab = pageInfo[tab.id]
            if (registeredTab != null) {
                // 标题不匹配，重新注册
                if (registeredTab.title != tab.name) {
                    registerTab(registeredTab.id, tab)
                    pageInfo[tab.id]?.let { navigations.add(it) }
                } else {
                    navigations.add(registeredTab)
                }
            }
        }

        val currentGame = PersistentConfig.currentGame
        // When the game should have a market home page but the tab list has none, a
        // HomePageRequest is fired on the UI. Its response is not used in this method.
        if (validTabs.none { it.type == MarketTabType.HOMEPAGE.value } && PersistentConfig.appConfigOrDefault.appDataConfig.marketHomePageGames.contains(currentGame)) {
            launchOnUI {
                val request: ApiRequest<HomePageResponse> = HomePageRequest(PersistentConfig.currentGame, resources)
                request.execute()
            }
        }

        return navigations.toList()
    }

    /**
     * Each callback runs only once the fragment is shown, except onTabsUpdated, which defers
     * through syncPagerWithTabs.
     */
    private val tabChangeListener = object : FilterEvents.Listener {
        override fun onTabsChanged(targetTab: Int) {
            runOnShown {
                adapter.setPages(createOrFindPagesInfo())
                viewTabs.selectTab(targetTab)
            }
        }

        override fun onSelectTab(targetTab: Int) {
            runOnShown {
                // Pages are rebuilt only when the target lies past the current count. Example:
                // with 5 pages, target 5 triggers a rebuild first.
                if (targetTab >= (viewViewPager.adapter?.count ?: 0)) {
                    adapter.setPages(createOrFindPagesInfo())
                }
                viewTabs.selectTab(targetTab)
            }
        }

        override fun onTabsUpdated() {
            syncPagerWithTabs()
        }
    }

    override fun initializeNewIndicator(pos: Int, view: NotificationNewIndicatorView) {
        super.initializeNewIndicator(pos, view)
        // Positions outside the page list are never flagged. Inside it, a page is flagged when its
        // fragment is the urgent-sale tab's fragment.
        val hintAuctionZoneTmp = if (pos in 0 until adapter.pages.size) {
            val currentTab = adapter.pages[pos]
            val auctionZoneTab: TabPage? = pageInfo[HomePageItem.Type.URGENT_SALE.id]
            currentTab.fragment == auctionZoneTab?.fragment
        } else {
            false
        }

        view.numberMode = false
        view.auctionBuyer = hintAuctionZoneTmp
        view.refreshNow()
        if (hintAuctionZoneTmp) {
            // Set only when flagged and never cleared here, so a later rebuild can leave it
            // pointing at an old position.
            newIndicatorPos = pos
        }
    }

    fun registerTab(fragmentAdapterId: Long, tab: MarketTabItem) {
        // The tab's type string is matched to a MarketTabType. Unknown types and unknown zone
        // types register nothing. Each branch first reuses a fragment already attached under this
        // adapter id's tag, which keeps the same instance across recreation.
        when (MarketTabType.entries.firstOrNull { it.value == tab.type }) {
            MarketTabType.ZONE, MarketTabType.RENT -> {
                // No entry, or params that don't parse as ZoneParams, means no page. The zone's
                // game comes from entry.appId when GameNotifier knows it, and otherwise from the
                // current game.
                val entry = tab.entry ?: return
                val zoneParam = JsonIO.converter.fromJson(entry.params ?: "", ZoneParams::class.java, false, false) ?: return
                val zoneGame = GameNotifier.gameForAppId(entry.appId) ?: PersistentConfig.currentGame
                when (zoneParam.type) {
                    ZoneType.SELL_ORDER -> {
                        // The found fragment is handed to newInstance together with this tab's
                        // game, entry and id. The cast to ZoneSellOrderFragment throws if the tag
                        // holds another type.
                        val existing = childFragmentManager.findFragmentByTag(TabsPageAdapter.tagOf(viewViewPager, fragmentAdapterId))?.also {
                            ZoneSellOrderFragment.newInstance(it as ZoneSellOrderFragment, zoneGame, entry, tab.id)
                        }
                        pageInfo[tab.id] = TabPage(existing as? ZoneSellOrderFragment ?: ZoneSellOrderFragment.newInstance(null, zoneGame, entry, tab.id), tab.name, fragmentAdapterId)
                    }
                    ZoneType.MARKET_GOODS -> {
                        pageInfo[tab.id] = TabPage(childFragmentManager.findFragmentByTag(TabsPageAdapter.tagOf(viewViewPager, fragmentAdapterId)) as? ZoneMarketGoodsFragment ?: ZoneMarketGoodsFragment.newZoneInstance(zoneGame, entry, tab.id), tab.name, fragmentAdapterId)
                    }
                    else -> {
                    }
                }
            }
            MarketTabType.URGENT_SALE -> {
                // When no fragment is attached and the router returns null, the tab is not
                // registered.
                pageInfo[tab.id] = TabPage(childFragmentManager.findFragmentByTag(TabsPageAdapter.tagOf(viewViewPager, fragmentAdapterId)) as? BaseFragment ?: UrgentSaleRouter.seldeLix() ?: return, tab.name, fragmentAdapterId)
            }
            MarketTabType.SPECULATION -> {
                pageInfo[tab.id] = TabPage(childFragmentManager.findFragmentByTag(TabsPageAdapter.tagOf(viewViewPager, fragmentAdapterId)) as? BaseFragment ?: SpeculationRouter.speculation() ?: return, tab.name, fragmentAdapterId)
            }
            MarketTabType.TRENDS -> {
                // This title and those of TRENDS_V2, HOMEPAGE and PACKAGE_DEAL come from string
                // resources rather than tab.name.
                pageInfo[tab.id] = TabPage(childFragmentManager.findFragmentByTag(TabsPageAdapter.tagOf(viewViewPager, fragmentAdapterId)) as? BaseFragment ?: TrendsRouter.trends() ?: return, AppContext.get().getString(R.string.market_nav_name_trend), fragmentAdapterId)
            }
            MarketTabType.TRENDS_V2 -> {
                pageInfo[tab.id] = TabPage(childFragmentManager.findFragmentByTag(TabsPageAdapter.tagOf(viewViewPager, fragmentAdapterId)) as? BaseFragment ?: TrendsRouter.trendsV2() ?: return, AppContext.get().getString(R.string.market_nav_name_trend_new), fragmentAdapterId)
            }
            MarketTabType.MARKET_SELLING -> {
                pageInfo[tab.id] = TabPage(childFragmentManager.findFragmentByTag(TabsPageAdapter.tagOf(viewViewPager, fragmentAdapterId)) as? MarketSellingFragment ?: MarketSellingFragment.newInstance(), tab.name, fragmentAdapterId)
            }
            MarketTabType.HOMEPAGE -> {
                pageInfo[tab.id] = TabPage(childFragmentManager.findFragmentByTag(TabsPageAdapter.tagOf(viewViewPager, fragmentAdapterId)) as? HomePageFragment ?: HomePageFragment.create(), AppContext.get().getString(R.string.market_tab_name_manage), fragmentAdapterId)
            }
            MarketTabType.PACKAGE_DEAL -> {
                pageInfo[tab.id] = TabPage(childFragmentManager.findFragmentByTag(TabsPageAdapter.tagOf(viewViewPager, fragmentAdapterId)) as? BaseFragment ?: MarketRouter.melnoTec() ?: return, getString(R.string.app_ovs_fast_supply), fragmentAdapterId)
            }
            else -> {
            }
        }
    }

    fun getOrAssignAdapterId(id: String): Long {
        // Ids are handed out as the map's size at the time, so they follow first-seen order.
        // Example: with {a:0, b:1}, "c" gets 2 and "a" again gets 0. The shown code never removes
        // entries, so ids stay unique.
        return if (convertIds.map.containsKey(id)) {
            convertIds.map[id]!!
        } else {
            var newId = convertIds.map.size.toLong()
            convertIds.map[id] = newId
            newId
        }
    }

    /**
     * 在父级 [MarketFragment] 的工具栏上展示并更新搜索文字.
     */
    class ToolbarHelper {
        /**
         * The last query from the toolbar search; only this class changes it.
         */
        var searchText: String = ""
            private set

        fun updateToolbarForGame(fragment: BaseFragment, gameId: String) {
            // This reverses bindSearchPopup. The tab-manage icon comes back only for "csgo",
            // matching updateToolbarIcons.
            fragment.parentFragment?.requireView()?.findViewById<View>(R.id.toolbarHistoryIncomes)?.hide()
            if (gameId == "csgo") {
                fragment.parentFragment?.requireView()?.findViewById<View>(R.id.toolbarTabManage)?.show()
            }
        }

        fun clearSearchText() {
            // Resets only the stored text; the toolbar view keeps showing what it last showed.
            searchText = ""
        }

        /**
         * Turns the parent's text slot into a search box and hides the manage icon. Nothing
         * happens without a parent fragment, and requireView throws if the parent has no view.
         */
        fun bindSearchPopup(fragment: BaseFragment, performSearch: (String) -> Unit) {
            val parentFragment = fragment.parentFragment
            if (parentFragment != null) {
                val binding = TabsFragmentBinding.bind(parentFragment.requireView())
                val tabManage: View = binding.root.findViewById(R.id.toolbarTabManage)
                tabManage.hide()
                val searchTextView = binding.root.findViewById<TextView>(R.id.toolbarHistoryIncomes)
                searchTextView.show()
                searchTextView.text = searchText
                if (searchText.isEmpty()) {
                    searchTextView.setBackgroundColor(searchTextView.resolveColor(R.color.toolbar_search_bg_empty))
                } else {
                    searchTextView.setBackgroundColor(searchTextView.resolveColor(R.color.toolbar_search_bg))
                }
                binding.toolbarLayout.root.requestLayout()
                // Posted so the tab strip is laid out again after the text change has been
                // measured.
                searchTextView.post { binding.toolbarLayout.tabs2.refreshLayout() }
                // The dialog's anchor is captured at bind time, not when the slot is clicked.
                val rect = Rect()
                searchTextView.fillGlobalVisibleRect(rect)
                searchTextView.setOnClick {
                    // Opening the search dialog requires login; the dialog is seeded with the
                    // stored query.
                    LoginGuard.requireLogin(fragment.buffActivity) {
                        SearchOpener.openSearchDialog(
                            fragment.activity,
                            contract = object : SearchOpener.SearchActivityContract {
                                override fun onSearch(text: String) {
                                    // The query is trimmed before it is stored, shown and
                                    // searched.
                                    updateSearchText(fragment, text.trim(), performSearch)
                                }

                                // The dialog treats a finishing fragment as unavailable.
                                override fun isUnavailable(): Boolean = fragment.finishing

                                override var searchHistory: List<String>
                                    get() = LocalSettings.searchHistory
                                    set(value) {
                                        LocalSettings.searchHistory = value
                                    }
                            },
                            text = searchText,
                            anchorRect = rect
                        )
                    }
                }
            }
        }

        private fun updateSearchText(fragment: BaseFragment, text: String, performSearch: (String) -> Unit) {
            // The text is stored even when the parent isn't a MarketFragment. In that case the
            // view is not updated and performSearch is not called.
            searchText = text
            val marketFragment = fragment.parentFragment as? MarketFragment
            if (marketFragment != null) {
                val binding = TabsFragmentBinding.bind(marketFragment.requireView())
                val searchTextView = binding.root.findViewById<TextView>(R.id.toolbarHistoryIncomes)
                searchTextView.text = text
                if (text.isEmpty()) {
                    searchTextView.setBackgroundColor(searchTextView.resolveColor(R.color.toolbar_search_bg_empty))
                } else {
                    // A non-empty query gets the active background color here, not the one
                    // bindSearchPopup uses.
                    searchTextView.setBackgroundColor(searchTextView.resolveColor(R.color.toolbar_search_bg_active))
                }
                binding.toolbarLayout.tabs2.refreshLayout()
                performSearch(text)
            }
        }
    }
}
