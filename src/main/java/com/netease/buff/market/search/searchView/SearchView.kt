/*
 * A search bar view that shows the query text, a filter button, an optional scan button and three
 * optional side icons, and routes searches through a FilterHelper to a SearchContract. A page
 * calls one bind method before use: bind builds its own helper from filter categories, while
 * bindGameSearch and bindFilterHelper adopt a helper the page owns. Each bind stores the contract,
 * flags and helper, then applies default or given filters. Tapping the text opens a search dialog
 * whose callback returns the chosen text through setSearchText into the helper, and the helper's
 * search callback recolours the filter icon. Side icon state sits in iconControllers, indexed by
 * SideIcon, and the account listener is registered only while the view is attached.
 */
package com.netease.buff.market.search.searchView

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import qe.AppSession
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.TextSearchConfig.SceneType
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.SteamAccountPageConfig
import app.search.steamaccount.SteamAccountSearchController
import app.market.steam.SteamAccountStore
import com.netease.buff.market.search.searchView.steamAccount.SteamAccountFullWidthView
import com.netease.buff.databinding.SearchViewBinding
import filtering.FilterHelperContract
import app.market.filterconfig.FilterCategoryWrapper
import guard.ActivityGuard
import app.resources.ColorRes
import res.StringRes
import app.listing.router.PickerNavigator
import router.SearchOpener
import searchui.SideIconController
import storage.LocalSettings
import extensions.activity
import extensions.color
import util.fillGlobalVisibleRect
import extensions.hide
import util.launchable
import util.layoutInflater
import utils.lazyInit
import extensions.onClick
import util.setImageTintColor
import extensions.show
import extensions.string
import kotlin.jvm.JvmOverloads

/**
 * JvmOverloads generates the constructor overloads, including (Context, AttributeSet), that XML
 * inflation calls.
 */
class SearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * index is the slot of each icon in sideIconViews and iconControllers: 0, 1 and 2 for
     * secondary, tertiary and quaternary.
     */
    enum class SideIcon(private val index: Int) {
        /**
         * 次级按钮
         * */
        SECONDARY(0),

        /**
         * 三级按钮
         * */
        TERTIARY(1),

        /**
         * 四级按钮
         * */
        QUATERNARY(2);

        fun getIndex() = index
    }

    /**
     * 为搜索页提供搜索历史的读写，未设置时使用本地保存的搜索历史。
     * */
    interface SearchHistoryContract {
        fun getSearchHistory(): List<String>
        fun setSearchHistory(value: List<String>)
    }

    companion object {
        /**
         * 新的搜索文本和筛选条件与当前的完全相同时返回true
         * */
        fun isSearchStateChanged(
            newSearchText: String?,
            newFilters: Map<String, String>?,
            originSearchText: String?,
            originFilters: Map<String, String>?
        ): Boolean {
            // A size mismatch returns false at once, and that includes a null map against an empty
            // one (size null against 0). Null text equals only null text.
            if (newSearchText != originSearchText
                || newFilters?.size != originFilters?.size
            ) {
                return false
            }
            // With equal sizes, every new key must map to the same value in the original. For
            // example {sort=price} against {sort=time} gives false, and two null maps skip the
            // loop and give true.
            newFilters?.forEach { (key, value) ->
                if (originFilters?.get(key) != value) {
                    return false
                }
            }
            return true
        }
    }

    /**
     * Inflates the layout into this ConstraintLayout. The view fields below and the init block
     * read from it, so it must be initialised first.
     */
    private val binding = SearchViewBinding.inflate(layoutInflater, this)

    private val searchEditText: TextView = binding.searchEditText

    private val filterView: ImageView = binding.filter

    private val clearButton: ImageView = binding.searchTextClear

    /** The Steam account the list is narrowed to (see [SearchContract.onSteamAccountSelected]); null for all. */
    var steamID: String? = null

    /** Offers the user's Steam accounts under the bar, as [bind]'s page config says. */
    private val steamAccountController = SteamAccountSearchController()

    /**
     * Offers the accounts again once they arrive (a bar is bound when its page is built, before the start fetched them),
     * showing the choice kept (else the last account); only a drop-down tells [bind]'s callback of it, which asks the
     * list again when it is another account than [steamID]: a strip calls nothing back, and the list keeps its account.
     */
    private val steamAccountsChanged: () -> Unit = { steamAccountController.refresh() }

    /**
     * The store calls steamAccountsChanged only while the view is attached to a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SteamAccountStore.listeners.add(steamAccountsChanged)
    }

    /**
     * The listener captures this view, so it is removed here to keep the store's list from holding
     * on to a detached bar.
     */
    override fun onDetachedFromWindow() {
        SteamAccountStore.listeners.remove(steamAccountsChanged)
        super.onDetachedFromWindow()
    }

    fun getFilterView(): ImageView = filterView

    fun getSecondaryIcon(): TextView = binding.secondaryIcon

    /**
     * Written by each bind method, but only once its visibility check passes.
     */
    private lateinit var contract: SearchContract

    /**
     * Null until a bind method succeeds. search and restoreState return early while it is null,
     * and the other calls do nothing.
     */
    private var filterHelper: FilterHelper? = null

    /**
     * exactMatch, autoSearch and searchText are set by each bind and passed unchanged to every
     * search dialog opened by tapping the text.
     */
    private var exactMatch = false

    private var autoSearch = false

    private var searchText: String? = null

    /**
     * Set only through setUpSearchHistoryContract, which ignores null. A later bind without a
     * contract therefore keeps the earlier one.
     */
    private var searchHistoryContract: SearchHistoryContract? = null

    /**
     * The order must match SideIcon.getIndex, because bindSideIcon addresses iconControllers by
     * that index.
     */
    private val sideIconViews: List<TextView> = listOf(binding.secondaryIcon, binding.tertiaryIcon, binding.quaternaryIcon)

    /**
     * A slot is null when its icon has no content. setIconContent and setIconCount then do
     * nothing, and getSideIconSelectedIndex returns -1.
     */
    private val iconControllers: Array<SideIconController?> = Array(sideIconViews.size) { null }

    /**
     * Only bindGameSearch writes this, so bind and bindFilterHelper leave whatever scene an
     * earlier bindGameSearch set. It reaches the dialog as sceneType.
     */
    private var textSearchConfig: SceneType? = null

    /**
     * This is the one contract object handed to every search dialog from this bar. Its onSearch
     * sends the chosen text through setSearchText, so both the display and the helper get it.
     */
    private val lazySearchActivityContract = lazyInit {
        object : SearchOpener.SearchActivityContract {
            override fun onSearch(text: String) {
                setSearchText(text)
            }

            /**
             * History comes from the SearchHistoryContract when one was bound, and otherwise from
             * LocalSettings. Writes go to the same place.
             */
            override var searchHistory: List<String>
                get() = if (searchHistoryContract != null) {
                    searchHistoryContract!!.getSearchHistory()
                } else {
                    LocalSettings.searchHistory
                }
                set(value) {
                    if (searchHistoryContract != null) {
                        searchHistoryContract!!.setSearchHistory(value)
                    } else {
                        LocalSettings.searchHistory = value
                    }
                }

            // 视图已脱离窗口或所在页面正在关闭时不可用
            override fun isUnavailable(): Boolean {
                // windowToken is null once the view is detached from its window.
                if (windowToken == null) {
                    return true
                }
                val activity = context as? BuffActivity
                // Gives true when the context is not a BuffActivity or the activity is finishing.
                // For example, a live BuffActivity gives false.
                return !(activity != null && !activity.isFinishing)
            }
        }
    }

    private val searchActivityContract: SearchOpener.SearchActivityContract
        get() = lazySearchActivityContract.value

    init {
        isFocusableInTouchMode = true

        // The filter button starts unclickable and unselected until a bind method sets its click
        // handler.
        filterView.isClickable = false
        filterView.isSelected = false
        // This goes through setSearchText, not clearSearchText, so the helper also receives the
        // empty text and not just the display.
        clearButton.onClick {
            setSearchText("")
        }
        searchEditText.onClick {
            // The view's context must be a BuffActivity here, or the cast throws when the text is
            // tapped.
            ActivityGuard.runChecked(context as BuffActivity) {
                // The text field's on-screen rectangle is passed to the dialog as its anchorRect.
                val rect = Rect().apply {
                    searchEditText.fillGlobalVisibleRect(this)
                }
                // Both the text currently shown and the searchText stored at bind time are passed
                // to the dialog.
                SearchOpener.openSearchDialog(context.activity, contract = searchActivityContract, text = searchEditText.text.toString(), exactMatch = exactMatch, autoSearch = autoSearch, searchText = searchText, anchorRect = rect, sceneType = textSearchConfig)
            }
        }
    }

    /**
     * A null argument keeps whatever contract an earlier bind set.
     */
    private fun setUpSearchHistoryContract(searchHistoryContract: SearchHistoryContract?) {
        if (searchHistoryContract != null) {
            this.searchHistoryContract = searchHistoryContract
        }
    }

    fun bind(
        contract: SearchContract,
        filterInfo: Pair<String, List<FilterCategoryWrapper>>?,

        secondaryIcons: List<Pair<Drawable, CharSequence>>? = null,
        secondaryGravity: Int = Gravity.END,
        secondaryShrinkProgress: Int = 0,

        tertiaryIcons: List<Pair<Drawable, CharSequence>>? = null,
        tertiaryGravity: Int = Gravity.END,
        tertiaryShrinkProgress: Int = 0,

        quaternaryIcons: List<Pair<Drawable, CharSequence>>? = null,
        quaternaryGravity: Int = Gravity.END,
        quaternaryShrinkProgress: Int = 0,

        showScan: Boolean = false,
        exactMatch: Boolean = false,
        searchHistoryContract: SearchHistoryContract? = null,
        autoSearch: Boolean = false,
        searchText: String? = null,
        openSearch: (() -> Unit)? = null,
        turnOnConfiguration: Boolean = false,
        tabIndex: Int = 0,
        defaultSearchText: String? = null,
        defaultFilters: Map<String, String>? = null,
        steamAccountPageConfig: SteamAccountPageConfig.SteamAccountPageConfigItem? = null,
        filtersSource: SteamAccountPageConfig.SteamAccountPageConfigItem? = null,
        preset: SteamAccountPageConfig.SteamAccountPageConfigItem? = null,
        filterSelectionFromGroup: SteamAccountFullWidthView? = null
    ) {
        // The history contract is stored even when the bar is then hidden.
        setUpSearchHistoryContract(searchHistoryContract)
        // With no filterInfo, no openSearch and no scan, the bar is gone and nothing below runs.
        // Fields from an earlier bind remain.
        if (!updateVisibility(filterInfo, openSearch, showScan)) {
            return
        }

        this.contract = contract
        this.exactMatch = exactMatch
        this.autoSearch = autoSearch
        this.searchText = searchText
        // The list is narrowed to the account picked (at first the controller's choice) from its first search on; a
        // page that has its own strip for the accounts (filterSelectionFromGroup) shows them there.
        steamAccountController.bind(steamAccountPageConfig ?: filtersSource ?: preset, filterSelectionFromGroup ?: binding.steamAccountFullWidth, binding.steamAccountDropDown) {
            // The choice offered again (as the accounts change) is the one the list was asked for: it isn't asked again.
            if (it.steamID == steamID) return@bind
            // steamID is set before the contract is told. A repeated callback for the same account
            // then stops at the check above.
            steamID = it.steamID
            contract.onSteamAccountSelected(it)
        }
        // steamID is synced to the controller's current choice without calling
        // onSteamAccountSelected, so a later callback for that same account is skipped.
        steamID = steamAccountController.selectedSteamId

        // When the bar is shown only for openSearch or scan, the helper gets the current game and
        // no categories.
        val (appId, categoryList) = filterInfo ?: (AppSession.currentGame() to listOf<FilterCategoryWrapper>())
        val filterHelper = FilterHelper(object : FilterHelperContract {
            override fun isActive(): Boolean {
                return contract.beforeSearch()
            }

            override fun onSearch(searchText: String?, filters: Map<String, String>) {
                // The callback reads the field, not the new local. A callback arriving before the
                // assignment below finds the earlier helper or null, and null drops the search.
                val filterHelper = this@SearchView.filterHelper ?: return
                refreshFilterIcon(filterHelper, filters)
                // A null search text reaches the contract as "".
                contract.onSearch(searchText ?: "", filters)
            }
        }, categoryList, appId, turnOnConfiguration)
        // The earlier helper built by bind is destroyed before being replaced.
        this.filterHelper?.onDestroy()
        this.filterHelper = filterHelper
        // When openSearch is given, the filter button runs it instead of opening the picker at
        // tabIndex.
        filterView.onClick {
            runOrOpenFilters(openSearch, filterHelper, tabIndex)
        }
        bindScanButton(showScan)
        // clearSearchText clears only the display. The helper's own text is set by the defaults
        // applied below.
        clearSearchText()

        bindSideIcons(contract, secondaryIcons, secondaryShrinkProgress, secondaryGravity, tertiaryIcons, tertiaryShrinkProgress, tertiaryGravity, quaternaryIcons, quaternaryShrinkProgress, quaternaryGravity)

        // With neither default given, the helper's defaults are applied. Otherwise updateSearch
        // runs, and it does nothing if text and filters already equal the helper's current ones.
        if (defaultSearchText == null && defaultFilters == null) {
            applyDefaultFilters(filterHelper)
        } else {
            updateSearch(defaultSearchText, defaultFilters)
        }
    }

    fun bindGameSearch(
        contract: SearchContract,
        filterHelper: FilterHelper?,

        secondaryIcons: List<Pair<Drawable, CharSequence>>? = null,
        secondaryGravity: Int = Gravity.END,
        secondaryShrinkProgress: Int = 0,

        tertiaryIcons: List<Pair<Drawable, CharSequence>>? = null,
        tertiaryGravity: Int = Gravity.END,
        tertiaryShrinkProgress: Int = 0,

        quaternaryIcons: List<Pair<Drawable, CharSequence>>? = null,
        quaternaryGravity: Int = Gravity.END,
        quaternaryShrinkProgress: Int = 0,

        exactMatch: Boolean = false,
        autoSearch: Boolean = false,
        searchText: String? = null,
        showScan: Boolean = false,
        textSearchConfig: SceneType? = null,
        gameId: String
    ) {
        // A null helper hides the bar and returns, which makes the !! uses further down hold.
        if (!checkHelperVisibility(filterHelper)) {
            return
        }

        this.contract = contract
        this.exactMatch = exactMatch
        this.autoSearch = autoSearch
        this.searchText = searchText
        this.textSearchConfig = textSearchConfig

        // The hint changes only when a scene is given, and it falls back to the generic search
        // hint when the config has no hint for that scene and game.
        if (textSearchConfig != null) {
            val config = com.netease.buff.core.PersistentConfig.appConfigOrDefault.appDataConfig.textSearchConfig
            searchEditText.hint = config?.findHint(textSearchConfig, gameId)?.hint ?: string(StringRes.searchHint)
        }

        filterHelper!!.setOnSearchListener(object : FilterHelperContract {
            override fun isActive(): Boolean {
                return contract.beforeSearch()
            }

            // This listener only recolours the filter icon. Results are not forwarded to
            // contract.onSearch, so the page that owns the helper handles them.
            override fun onSearch(searchText: String?, filters: Map<String, String>) {
                refreshFilterIcon(filterHelper, filters)
            }
        })

        this.filterHelper = filterHelper
        filterView.onClick {
            // The picker opens on tab 1 when the helper's turnOnConfiguration is set, and on tab 0
            // otherwise.
            openFilters(filterHelper, if (filterHelper.turnOnConfiguration) 1 else 0)
        }

        bindScanButton(showScan)

        clearSearchText()
        bindSideIcons(contract, secondaryIcons, secondaryShrinkProgress, secondaryGravity, tertiaryIcons, tertiaryShrinkProgress, tertiaryGravity, quaternaryIcons, quaternaryShrinkProgress, quaternaryGravity)

        applyDefaultFilters(filterHelper)
    }

    fun bindFilterHelper(
        filterHelper: FilterHelper?,
        contract: SearchContract,

        secondaryIcons: List<Pair<Drawable, CharSequence>>? = null,
        secondGravity: Int = Gravity.END,
        secondShrinkProgress: Int = 0,

        tertiaryIcons: List<Pair<Drawable, CharSequence>>? = null,
        tertiaryGravity: Int = Gravity.END,
        tertiaryShrinkProgress: Int = 0,

        isCSSearchView: Boolean = true,
        exactMatch: Boolean = false,
        autoSearch: Boolean = false,
        searchText: String? = null,
        quaternaryIcons: List<Pair<Drawable, CharSequence>>? = null
    ) {
        // A null helper hides the bar. Unlike the other binds, this one leaves the scan button and
        // the helper's search listener as they were.
        if (!checkHelperVisibility(filterHelper)) {
            return
        }

        this.contract = contract
        this.filterHelper = filterHelper
        this.exactMatch = exactMatch
        this.autoSearch = autoSearch
        this.searchText = searchText
        filterView.onClick {
            openFilters(filterHelper!!)
        }
        clearSearchText()
        // Without quaternary icons that view is hidden and its controller cleared.
        bindSideIcons(contract, secondaryIcons, secondShrinkProgress, secondGravity, tertiaryIcons, tertiaryShrinkProgress, tertiaryGravity, quaternaryIcons, 0, Gravity.END, isCSSearchView)
        // isCSSearchView is passed as performSearch, so with false the defaults are applied
        // without a search.
        filterHelper!!.updateFiltersAndRelatedChoices(context, newFilters = filterHelper.getDefaultFilters(), performSearch = isCSSearchView)
    }

    /**
     * All three icons are rebound on every call, and an icon given no content is hidden and loses
     * its controller.
     */
    private fun bindSideIcons(
        contract: SearchContract,

        secondaryIcons: List<Pair<Drawable, CharSequence>>?,
        secondaryShrinkProgress: Int,
        secondaryGravity: Int,

        tertiaryIcons: List<Pair<Drawable, CharSequence>>?,
        tertiaryShrinkProgress: Int,
        tertiaryGravity: Int,

        quaternaryIcons: List<Pair<Drawable, CharSequence>>?,
        quaternaryShrinkProgress: Int,
        quaternaryGravity: Int,
        isCSSearchView: Boolean = true
    ) {
        bindSideIcon(SideIcon.SECONDARY, binding.secondaryIcon, contract, secondaryIcons, secondaryShrinkProgress, secondaryGravity, isCSSearchView)
        bindSideIcon(SideIcon.TERTIARY, binding.tertiaryIcon, contract, tertiaryIcons, tertiaryShrinkProgress, tertiaryGravity, isCSSearchView)
        bindSideIcon(SideIcon.QUATERNARY, binding.quaternaryIcon, contract, quaternaryIcons, quaternaryShrinkProgress, quaternaryGravity, isCSSearchView)
    }

    /** Shows the scan button, which opens the camera preview for search, or hides it. */
    private fun bindScanButton(showScan: Boolean) {
        if (showScan) {
            binding.scan.show()
            binding.scan.onClick {
                context.startActivity(router.CameraPreviewRouter.createIntent(context, router.CameraPreviewRouter.EnterPage.SEARCH))
            }
        } else {
            binding.scan.hide()
        }
    }

    private fun runOrOpenFilters(openSearch: (() -> Unit)?, filterHelper: FilterHelper, tabIndex: Int) {
        // invoke() returns Unit, which is non-null, so openFilters runs only when openSearch is
        // null.
        openSearch?.invoke() ?: openFilters(filterHelper, tabIndex)
    }

    private fun openFilters(filterHelper: FilterHelper, tabIndex: Int = 0) {
        PickerNavigator.openFilter(context.launchable, PickerNavigator.FilterArgs(filterView, filterHelper, initTab = tabIndex))
    }

    /**
     * Only keys from getFilterKeys are compared. For example, a default of sort=default against
     * sort=price gives the primary tint, and a key missing from both counts as unchanged.
     */
    private fun refreshFilterIcon(filterHelper: FilterHelper, filters: Map<String, String>) {
        val changed = filterHelper.getDefaultFilters().let { defaultFilters -> filterHelper.getFilterKeys().any { defaultFilters[it] != filters[it] } }
        if (changed) {
            filterView.setImageTintColor(color(ColorRes.primary))
        } else {
            filterView.setImageTintColor(color(ColorRes.secondary))
        }
    }

    /**
     * Without a helper this does nothing. Text and filters are set with false and then searched
     * once through performSearch. A null filter map reaches reset as null.
     */
    fun search(searchText: String, filters: Map<String, String>?) {
        val helper = filterHelper ?: return
        showSearchText(searchText)
        helper.setSearchText(searchText, false)
        helper.reset(context, filters?.filterValues { it != null }?.mapValues { it.value!! }, false)
        helper.performSearch()
    }

    /**
     * Whitespace-only text, such as "  ", hides the clear button just like "".
     */
    fun showSearchText(text: String) {
        searchEditText.text = text
        if (text.isBlank()) {
            clearButton.hide()
        } else {
            clearButton.show()
        }
    }

    /**
     * This changes only the display. The helper keeps its search text.
     */
    fun clearSearchText() {
        searchEditText.text = ""
        clearButton.hide()
    }

    /**
     * Unlike showSearchText, this also passes the text to the helper, using setSearchText's
     * default second argument.
     */
    fun setSearchText(searchText: String) {
        showSearchText(searchText)
        filterHelper?.setSearchText(searchText)
    }

    /**
     * Given a helper snapshot, this syncs from it and skips the text and filter arguments.
     * Otherwise it applies them and runs one search. Either way it returns early when no helper is
     * bound.
     */
    fun restoreState(searchText: String?, filters: Map<String, String>?, openCategory: String?, filterHelper: FilterHelper?) {
        val currentFilterHelper = this.filterHelper ?: return
        if (filterHelper != null) {
            currentFilterHelper.sync(filterHelper, true)
        } else {
            if (searchText != null) {
                showSearchText(searchText)
                currentFilterHelper.setSearchText(searchText, false)
            }
            if (filters != null) {
                currentFilterHelper.updateFiltersAndRelatedChoices(context, filters, false)
            }
            currentFilterHelper.performSearch(performSearch = true)
        }
        openCategory ?: return
        // openCategory is mapped to a filter key for the helper's game. When no category wrapper
        // has that key, indexOfFirst gives -1, takeIf turns it into null and the picker opens on
        // tab 0.
        val wrapperIndex = currentFilterHelper.filterCategoryWrappers.indexOfFirst { it.category.key == FilterHelper.mapSearchTabToFilterKey(openCategory, currentFilterHelper.getGameId()) }.takeIf { it >= 0 } ?: 0
        PickerNavigator.openFilter(context.launchable, PickerNavigator.FilterArgs(filterView, currentFilterHelper, initTab = wrapperIndex))
    }

    private fun bindSideIcon(sideIcon: SideIcon, view: TextView, contract: SearchContract, icons: List<Pair<Drawable, CharSequence>>?, shrinkProgress: Int, gravity: Int, isCSSearchView: Boolean) {
        val i = sideIcon.getIndex()
        if (icons.isNullOrEmpty()) {
            view.hide()
            // A cleared controller makes the later icon calls for this slot do nothing.
            iconControllers[i] = null
        } else {
            view.show()
            iconControllers[i] = SideIconController(icons, shrinkProgress, gravity, object : SideIconController.Callback {
                override fun onTabClick(tabIndex: Int) {
                    contract.onTabClick(sideIcon, tabIndex)
                }

                override fun onSideIconClicked() {
                    contract.onSideIconClicked(sideIcon)
                }
            }, view, isCSSearchView)
        }
    }

    /**
     * Returns -1 when the icon has no controller.
     */
    fun getSideIconSelectedIndex(which: SideIcon): Int {
        return iconControllers.getOrNull(which.getIndex())?.selectedIndex ?: -1
    }

    fun setIconContent(which: SideIcon, drawable: Drawable?, message: CharSequence?, tabIndex: Int) {
        iconControllers[which.getIndex()]?.setContent(drawable, message, tabIndex)
    }

    fun setIconCount(which: SideIcon, count: Int) {
        iconControllers[which.getIndex()]?.setCount(count)
    }

    /**
     * showSideIcon and hideSideIcon change only visibility. The controller in iconControllers
     * stays as it is.
     */
    fun showSideIcon(sideIcon: SideIcon) {
        when (sideIcon) {
            SideIcon.SECONDARY -> binding.secondaryIcon.show()
            SideIcon.TERTIARY -> binding.tertiaryIcon.show()
            SideIcon.QUATERNARY -> binding.quaternaryIcon.show()
        }
    }

    fun hideSideIcon(sideIcon: SideIcon) {
        when (sideIcon) {
            SideIcon.SECONDARY -> binding.secondaryIcon.hide()
            SideIcon.TERTIARY -> binding.tertiaryIcon.hide()
            SideIcon.QUATERNARY -> binding.quaternaryIcon.hide()
        }
    }

    /**
     * For example, scan alone shows the bar with the filter button hidden. The result is false
     * only when the bar is gone, and callers then stop binding.
     */
    private fun updateVisibility(filterInfo: Pair<String, List<FilterCategoryWrapper>>?, openSearch: (() -> Unit)?, showScan: Boolean): Boolean {
        if (filterInfo != null || openSearch != null) {
            visibility = VISIBLE
        } else if (showScan) {
            visibility = VISIBLE
            filterView.hide()
        } else {
            visibility = GONE
            return false
        }
        return true
    }

    /**
     * isSearchStateChanged returns true when nothing differs, so identical text and filters return
     * here. Null text or filters leave that part unchanged, and requestData false updates without
     * searching.
     */
    fun updateSearch(searchText: String?, filters: Map<String, String>?, requestData: Boolean = true) {
        if (isSearchStateChanged(searchText, filters, filterHelper?.getCurrentSearchText(), filterHelper?.getCurrentFilters())) {
            return
        }
        if (searchText != null) {
            showSearchText(searchText)
            filterHelper?.setSearchText(searchText, false)
        }
        if (filters != null) {
            filterHelper?.updateFiltersAndRelatedChoices(context, filters, false)
        }
        if (requestData) {
            filterHelper?.performSearch()
        }
    }

    /**
     * applyFilters is passed as the helper's third argument, in the position bindFilterHelper
     * names performSearch.
     */
    fun updateFilters(newFilters: Map<String, String>, applyFilters: Boolean = true) {
        filterHelper?.updateFiltersAndRelatedChoices(context, newFilters, applyFilters)
    }

    private fun checkHelperVisibility(filterHelper: FilterHelper?): Boolean {
        return if (filterHelper == null) {
            visibility = GONE
            false
        } else {
            visibility = VISIBLE
            true
        }
    }

    /**
     * No third argument is passed here, so the helper's default for it applies.
     */
    private fun applyDefaultFilters(filterHelper: FilterHelper) {
        filterHelper.updateFiltersAndRelatedChoices(context, filterHelper.getDefaultFilters())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // While the bar is not clickable, returning true consumes every touch, so touches do not
        // fall through to views behind it.
        return if (isClickable) super.onTouchEvent(event) else true
    }
}
