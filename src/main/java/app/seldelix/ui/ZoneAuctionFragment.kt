/*
 * Hosts the auction zone screen as a pager of list tabs for the current game, taking tab
 * definitions from the app config map keyed by game or, when that map is absent, from a built-in
 * four-tab set. createOrFindPagesInfo turns the current game's tabs into pages and reuses child
 * fragments already registered under a tag derived from game and tab id; onGameSwitched rebuilds
 * the pages the same way. onParams selects a tab by id once the screen is shown. Inside a
 * MarketFragment, visibility changes either bind the toolbar search to every page or restore the
 * toolbar, and setupFilter drives a filter icon and a sort drop-down from a FilterHelper.
 */
package app.seldelix.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintSet
import features.AppFeatureFlags
import com.netease.buff.databinding.ChoiceItemBinding
import com.netease.buff.databinding.TabsActivityBinding
import delegates.fragmentLazy
import app.market.auction.AuctionListFragment
import com.netease.buff.market.search.FilterPopup
import notification.NotificationCenter
import app.order.callback.ParamsListener
import app.ui2.PopupHelper
import prefs.UserPrefs
import ui.dialog.FormEncoder
import app.util.asActivity
import extensions.color
import extensions.dimen
import util.dpToPx
import utils.fragmentTag
import extensions.getDrawableCompat
import extensions.gone
import extensions.onClick
import extensions.setBackgroundCompat
import extensions.show
import util.setImageTintColor
import tracking.EntryTracker
import com.netease.buff.R
import com.netease.buff.R as CoreR
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.model.config.ZoneAuctionTabConfig
import com.netease.buff.core.model.jumper.InventoryParams
import com.netease.buff.core.model.jumper.ZoneAuctionParams
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.activity.market.MarketFragment
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.AuctionFilterConfig
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.GameFilters

class ZoneAuctionFragment : AbstractTabsFragment(), ParamsListener {

    companion object {}

    override val toolbarIconMode: Int by lazy { 0 }

    override val monitorPagerProgress: Boolean = true

    /**
     * Only used when the parent is a MarketFragment; see onPageSettled.
     */
    val toolbarHelper: MarketFragment.ToolbarHelper by fragmentLazy(this) { MarketFragment.ToolbarHelper() }

    /**
     * Built-in tabs, in display order: ending, hottest, latest, followed. Each pairs a tab-type id
     * and a localized title with a request path, a tab filter value and a display tracking key.
     * Titles come from getString, so the first read needs the fragment attached to a context.
     */
    val defaultTabsConfig: ZoneAuctionTabConfig by fragmentLazy(this) {
        ZoneAuctionTabConfig(listOf(
            ZoneAuctionTabConfig.ZoneAuctionTab(
                AuctionListFragment.ZoneAuctionTabType.ENDING.id,
                this.getString(R.string.zone_auction_tab_ending),
                "/api/market/auction/sell_order/to_end",
                GameFilters.TabFilter.ZONE_AUCTION_TAB_TERMINATE.value,
                EntryTracker.Event.AUCTION_ZONE_SOON_TO_CLOSE_DISPLAY.key
            ),
            ZoneAuctionTabConfig.ZoneAuctionTab(
                AuctionListFragment.ZoneAuctionTabType.HOTTEST.id,
                this.getString(R.string.zone_auction_tab_hottest),
                "/api/market/auction/sell_order/hottest",
                GameFilters.TabFilter.ZONE_AUCTION_TAB_HOTTEST.value,
                EntryTracker.Event.AUCTION_ZONE_HOTTEST_DISPLAY.key
            ),
            ZoneAuctionTabConfig.ZoneAuctionTab(
                AuctionListFragment.ZoneAuctionTabType.LATEST.id,
                this.getString(R.string.zone_auction_tab_newest),
                "/api/market/auction/sell_order/newest",
                GameFilters.TabFilter.ZONE_AUCTION_TAB_NEWEST.value,
                EntryTracker.Event.AUCTION_ZONE_NEWLY_START_DISPLAY.key
            ),
            ZoneAuctionTabConfig.ZoneAuctionTab(
                AuctionListFragment.ZoneAuctionTabType.FOLLOWED.id,
                this.getString(R.string.zone_auction_tab_followed),
                "/api/market/auction/sell_order/bookmark",
                GameFilters.TabFilter.ZONE_AUCTION_TAB_FOLLOW.value,
                EntryTracker.Event.AUCTION_ZONE_FOLLOW_DISPLAY.key
            )
        ))
    }

    /**
     * Read on every access and never cached, so after a game switch every getter below sees the
     * new game.
     */
    private val currentGameKey: String
        get() = PersistentConfig.currentGame

    /**
     * Recomputed on each access. The fallback applies only when the config map itself is null; a
     * non-null map that lacks the current game key yields no tabs at all.
     */
    val tabConfigs: Map<String, ZoneAuctionTabConfig>
        get() = PersistentConfig.appConfigOrDefault.appDataConfig.actionZoneTabConfig
            ?: mapOf("csgo" to defaultTabsConfig, "dota2" to defaultTabsConfig)

    override val allowGoTop: Boolean
        get() = true

    /**
     * Parses the JSON into ZoneAuctionParams; a null result or a null tabId does nothing. The
     * pager change is deferred until the screen is shown and then posted to the pager, so it runs
     * after pending layout work.
     */
    override fun onParams(params: String) {
        val jumperParams =
            FormEncoder.store.converter.fromJson(params, ZoneAuctionParams::class.java, false, false) as ZoneAuctionParams?

        if(jumperParams != null){
            jumperParams.tabId?.let { inputTabId ->
                runOnShown {
                    viewViewPager.post {
                        // The posted block can run after the fragment has started finishing, so it
                        // stops here in that case.
                        if (finishing) {
                            return@post
                        }

                        val currentTabs = tabConfigs[currentGameKey]
                        // A missing config and an unknown id both give -1, and the current page is
                        // kept. For example, with the default tabs, a tabId equal to the hottest
                        // id gives position 1.
                        val position = currentTabs?.tabs?.indexOfFirst { it.id == inputTabId } ?: -1
                        if (position != -1) {
                            viewViewPager.setCurrentItem(position)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an empty list when the current game has no tab config. A fragment found under the
     * pager tag is reused, which keeps restored child fragments from being duplicated. Otherwise a
     * new AuctionListFragment is created for the tab.
     */
    override fun createOrFindPagesInfo(): List<TabPage> {
        return tabConfigs[currentGameKey]?.tabs?.map { tab ->
            val key = "$currentGameKey${tab.id}".hashCode().toLong()
            val title = tab.title
            val existing = childFragmentManager.findFragmentByTag(fragmentTag(CoreR.id.viewPager, key))
            TabPage(
                (existing as BaseFragment?) ?: AuctionListFragment.newInstance(tab),
                title,
                key,
            )
        } ?: emptyList()
    }

    // 游戏切换时重建 Pages
    override fun onGameSwitched() {
        // super runs first, then the adapter gets pages built for the newly current game key.
        super.onGameSwitched()
        // 根据新游戏的 tabs 配置重建 Pages
        adapter.setPages(createOrFindPagesInfo())
    }

    /**
     * Does nothing unless hosted by a MarketFragment. When visible, the search popup feeds its
     * text to every page; when hidden, the toolbar is set back for the current game.
     */
    override fun onPageSettled(visible: Boolean) {
        super.onPageSettled(visible)

        if (parentFragment is MarketFragment) {
            if (visible) {
                toolbarHelper.bindSearchPopup(this) {
                    applySearchToTabs(it)
                }
            } else {
                toolbarHelper.updateToolbarForGame(this, currentGameKey)
            }
        }
    }

    /**
     * Each show sets the visited preference to true before asking the notification centre to
     * refresh.
     */
    override fun onShown() {
        super.onShown()
        UserPrefs.zoneAuctionVisited.set(true)
        NotificationCenter.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layout = TabsActivityBinding.bind(view).toolbarLayout
        val tabs = layout.tabs2
        tabs.apply {
            scale = 1.0f
            textSize = 14f
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Reassigning the params object to itself goes through the view's layoutParams setter,
            // so the width change is picked up.
            layoutParams = layoutParams
        }
        layout.toolbar.statusBar = false

        tabs.showStripe = true

        // Called after super so that viewTabRootView already exists.
        addEntryButton()
    }

    /**
     * 右下角快捷图标
     */
    fun addEntryButton(){

        // The fixed id must be in place before the ConstraintSet below refers to it. A click first
        // requires login, then opens the inventory with state "can_auction".
        val iconView = AppCompatImageView(buffActivity).apply {
            id = R.id.zone_auction_entry
            setImageResource(R.drawable.ic_zone_auction_entry)
            clipToOutline = true
        }

        iconView.setBackgroundCompat(iconView.getDrawableCompat(R.drawable.bg_zone_auction_entry))

        iconView.onClick {
            AppFeatureFlags.requireLogin(buffActivity) {
                MainActivity.startInventory(buffActivity, null, null, InventoryParams(mutableMapOf("state" to "can_auction")))
            }
        }

        viewTabRootView.addView(iconView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))

        // 主界面底部TabRow高度
        var homeTabBarHeight = 0
        // The bar height is read now. If the bar has not been laid out yet, or the host is not a
        // MainActivity, it stays 0 and only the dimen margin applies. For example, a 16px margin
        // plus a 56px bar gives a bottom offset of 72px.
        val mainActivity = buffActivity as? MainActivity
        mainActivity?.let {
            homeTabBarHeight = it.findViewById<View?>(R.id.main_tab_bar)?.height ?: 0
        }

        // Cloning from the root keeps its existing constraints; applyTo writes them back with the
        // new button's end and bottom anchors added. clone expects viewTabRootView to be a
        // ConstraintLayout.
        ConstraintSet().also { constraints ->
            constraints.clone(viewTabRootView)
            constraints.connect(
                R.id.zone_auction_entry,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                dimen(R.dimen.zone_auction_entry_margin_end)
            )
            constraints.connect(
                R.id.zone_auction_entry,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                dimen(R.dimen.zone_auction_entry_margin_bottom) + homeTabBarHeight
            )
            constraints.applyTo(viewTabRootView)
        }
    }

    /**
     * The same text goes to every page, including pages that are not on screen.
     */
    private fun applySearchToTabs(text: String) {
        for (pageInfo in adapter.pages) {
            (pageInfo.fragment as SeldeLixTabFragment).applySearchText(text)
        }
    }

    /**
     * A null helper hides both the filter icon and the sort drop-down. Otherwise the icon opens a
     * FilterPopup anchored to itself, and its tint and the sort drop-down are refreshed. Each call
     * registers the click handlers again.
     */
    fun setupFilter(filterHelper: FilterHelper?) {
        if (filterHelper == null) {
            viewToolbarIcon1.gone()
            viewFilterDropDown.gone()
            return
        }
        viewToolbarIcon1.show()
        viewToolbarIcon1.setImageResource(R.drawable.ic_filter)
        viewToolbarIcon1.onClick {
            FilterPopup.show(requireContext().asActivity(), FilterPopup.Params(viewToolbarIcon1, filterHelper))
        }
        updateFilterIcon(filterHelper, filterHelper.getCurrentFilters())
        setupSortDropDown(filterHelper)
    }

    /**
     * Looks up the "sort_by" category; without it, or with no groups, the drop-down is hidden.
     */
    fun setupSortDropDown(filterHelper: FilterHelper) {
        val game = currentGameKey
        val category = filterHelper.filterCategoryWrappers.firstOrNull { it.category.key == "sort_by" }?.category
        if (category != null && category.groups.isNotEmpty()) {
            // A picked choice is stored under this first group's key, even if it was found in a
            // later group.
            val firstGroup = category.groups[0]
            val sortValues = AuctionFilterConfig.sortChoiceValues(FilterHelper.configFor(game), game)
            val allChoices = category.groups.flatMap { it.choices }
            // Keep only the configured sort options that exist in this category
            val sortChoices = sortValues.mapNotNull { value -> allChoices.firstOrNull { it.value == value } }
            if (sortChoices.isNotEmpty()) {
                viewFilterDropDown.show()
            } else {
                viewFilterDropDown.gone()
            }
            // The label is set even when the drop-down is hidden.
            updateSortText(filterHelper)
            viewFilterDropDown.onClick {
                // Highlights the row matching the current "sort_by" value and adds a 48dp end
                // padding. A click writes the filter only when the value changes, and the window
                // is dismissed either way.
                val bindItem = { view: View, choice: Choice, window: PopupWindow ->
                    val binding = ChoiceItemBinding.bind(view)
                    binding.text.text = (choice.displayName ?: choice.name).trim()
                    val selectedValue = filterHelper.getCurrentSearchChoices()["sort_by"]?.firstOrNull()?.value
                    binding.text.setTextColor(
                        if (choice.value == selectedValue) color(R.color.text_highlight) else color(R.color.text_normal)
                    )
                    val endPadding = resources.dpToPx(48)
                    binding.text.setPaddingRelative(
                        binding.text.paddingStart,
                        binding.text.paddingTop,
                        endPadding,
                        binding.text.paddingBottom
                    )
                    binding.root.onClick {
                        val currentValue = filterHelper.getCurrentSearchChoices()["sort_by"]?.firstOrNull()?.value
                        if (currentValue != choice.value) {
                            filterHelper.updateFiltersAndRelatedChoices(
                                requireContext(),
                                mapOf(firstGroup.key to choice.value)
                            )
                        }
                        window.dismiss()
                    }
                }
                // One row per sort choice, bound once the window exists.
                val content = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
                // Rows are inflated into the content in the same order as sortChoices, so rows[i]
                // pairs with choice i. Binding waits for onShow because each row's click needs the
                // window.
                val rows = sortChoices.map { ChoiceItemBinding.inflate(layoutInflater, content, true).root }
                PopupHelper.show(
                    requireContext(),
                    contentView = content,
                    screenLocationRawRelateTo = viewFilterDropDown,
                    anchorGravity = Gravity.START or Gravity.BOTTOM,
                    popupGravity = Gravity.START or Gravity.TOP,
                    onShow = { window -> sortChoices.forEachIndexed { i, choice -> bindItem(rows[i], choice, window) } }
                )
            }
        } else {
            viewFilterDropDown.gone()
        }
    }

    /**
     * A key missing from both maps compares equal, since null equals null. For example, a default
     * of "all" against a current value of "rare" turns the icon highlighted.
     */
    fun updateFilterIcon(filterHelper: FilterHelper, filters: Map<String, String>) {
        val defaultFilters = filterHelper.defaultFilters
        // Highlight the icon when any filter differs from its default
        if (filterHelper.filterKeys.any { defaultFilters[it] != filters[it] }) {
            viewToolbarIcon1.setImageTintColor(color(R.color.text_highlight))
        } else {
            viewToolbarIcon1.setImageTintColor(color(R.color.text_normal))
        }
    }

    fun updateSortText(filterHelper: FilterHelper?) {
        // Shows the choice's name, not its displayName as in the popup rows. The default string is
        // shown when there is no helper or no selection.
        val choice = filterHelper?.getCurrentSearchChoices()?.get("sort_by")?.firstOrNull()
        viewFilterDropDown.text = choice?.name ?: getString(R.string.zone_auction_sort_default)
    }
}
