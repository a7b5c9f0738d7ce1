/*
 * Keeps the filter state of one search bar for one game and turns it into search requests. The
 * companion object reads per-game categories and groups from a SearchConfig that is loaded lazily
 * and dropped by clearConfigCache, and builds the category wrappers an instance is given. An
 * instance derives one FilterPageInfo per wrapper, then keeps selectedChoices (filter key to
 * chosen Choice set) and selectedFilters (filter key to comma-joined value) in step with those
 * page infos. Incoming filter maps go through per-type generate methods, each ending in
 * updatePageInfoChoice and then update. performSearch hands the text and a snapshot of
 * selectedFilters to listeners and the contract, skipping a request equal to the last one sent.
 */
package com.netease.buff.market.search.filter

import android.content.Context
import appdata.ESportsDataHolder
import util.Logger
import qe.AppSession as UserPreferences
import com.netease.buff.market.activity.market.util.MarketFilterItem
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.AuctionFilterConfig
import com.netease.buff.market.search.model.ESportsItem
import com.netease.buff.market.search.model.FadeRange
import com.netease.buff.market.search.model.FilterCategory
import com.netease.buff.market.search.model.FilterGroup
import com.netease.buff.market.search.model.FilterSynchronizerConfig
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.model.SearchConfig
import com.netease.buff.market.search.model.SteamAccountPageConfig
import com.netease.buff.market.search.model.TaggedItem
import com.netease.buff.market.search.model.TaggedItemCategoryGroup
import com.netease.buff.userCenter.model.CurrencyInfo
import config.RemoteConfig
import appcontext.AppContextHolder.get
import features.FeatureSwitches
import app.market.filterconfig.FilterOrigin as ConfigurationOrigin
import com.netease.buff.market.search.model.ESportsGroup as ESportsGroupType
import app.market.filterconfig.FilterCategoryWrapper
import com.netease.buff.market.search.model.FilterCategoryConfig as FilterConfig
import com.netease.buff.market.search.model.FilterCategoryConfig.Type as FilterType
import app.market.filterconfig.PaintWearRange
import app.market.filterconfig.TimeRangeFormatter
import kotlinx.coroutines.GlobalScope
import app.market.filter.MarketFilterManager as MarketFilterSession
import range.NumberBox
import com.netease.buff.R
import app.like.CurrencyFormatter
import app.like.TagDisplayConfig as LanguageSettings
import util.ConfigurationRegistry
import sv.ValueProvider
import extensions.exhaustive
import filter.FilterCategoryKind
import filtering.FilterHelperContract
import com.netease.buff.market.search.filter.FilterSection as StickerFilterPageInfo
import com.netease.buff.market.search.filter.PriceRangeFilter as PriceRangeFilterPageInfo
import com.netease.buff.market.search.filter.TaggedFilter as PatchFilterPageInfo
import com.netease.buff.market.search.filter.TimeRangeFilter as TimeRangeFilterPageInfo
import util.launchSafely
import util.resettableLazy
import util.toDoubleOr

/**
 * The wrapper list is copied into a mutable list, and its order later fixes the order of page
 * infos and display labels. gameId is what ConfigurationHelper.loadOptions receives when a
 * configuration page info is built. Its getter is renamed for the JVM because getGameId() below
 * would otherwise have the same JVM signature. When turnOnConfiguration is true the init block
 * registers a listener, and onDestroy unregisters it under the same flag.
 */
class FilterHelper(initFilterHelperContract: FilterHelperContract, initFiltersCategoryWrappers: List<FilterCategoryWrapper>, @get:JvmName("gameIdValue") val gameId: String, val turnOnConfiguration: Boolean = false) {

    /**
     * value is the string a ValueProvider exposes for the option, and displayNameResId is the
     * string resource shown for it; the two lists in the companion fix which options appear and in
     * what order.
     */
    enum class SortOption(override val value: String, val displayNameResId: Int) : ValueProvider {
        DEFAULT("default", R.string.sort_default),
        TIME("time", R.string.sort_time),
        HOTNESS("ups_num", R.string.sort_hotness);
    }

    /**
     * Same shape as SortOption: a ValueProvider string value paired with a display string
     * resource.
     */
    enum class ReviewStatus(override val value: String, val displayNameResId: Int): ValueProvider {
        TO_REVIEW("to_review",R.string.review_status_to_review),
        REJECT("reject",R.string.review_status_reject);
    }

    companion object {
        /**
         * Order matters to callers of getMarketGoodsFilterList: DEFAULT comes first, then HOTNESS
         * and TIME.
         */
        private val MARKET_GOODS_Filter_LIST = listOf(SortOption.DEFAULT, SortOption.HOTNESS, SortOption.TIME)

        /**
         * Same options as the market list without DEFAULT, returned by getFilterList.
         */
        private val Filter_LIST = listOf(SortOption.HOTNESS, SortOption.TIME)

        private const val CSGO_PAINT_SEED_HISTORY_SIZE = 5

        /**
         * The resettableLazy below is bound to this registry, so reset() in clearConfigCache drops
         * the cached SearchConfig and the next read of searchConfig runs the loader again. The two
         * custom-choice lazies further down are created without this registry.
         */
        private val filterConfigLazyContext = ConfigurationRegistry()
        //配置信息缓存
        private val filterConfigCache: SearchConfig by resettableLazy(filterConfigLazyContext) {
            // Runs on the first read of searchConfig and again on the first read after each
            // clearConfigCache; every companion lookup goes through that cached result.
            SearchConfigLoader()
        }

        /**
         * One shared Choice for custom patch selections; generatePatchChoices compares each listed
         * choice's value with this one's value and adds this very instance when patch ids are
         * resolved.
         */
        private val patchFilterCustomChoice: Choice by resettableLazy {
            CustomPatchChoice()
        }

        /**
         * One shared Choice for custom sticker selections, used by generateStickerChoices the same
         * way the patch choice is used for patches.
         */
        private val stickerFilterCustomChoice: Choice by resettableLazy {
            CustomStickerChoice()
        }

        /**
         * Each read goes through the lazy delegate, so callers never hold a stale copy after
         * clearConfigCache.
         */
        val searchConfig: SearchConfig get() = filterConfigCache

        fun clearConfigCache() {
            filterConfigLazyContext.reset()
        }

        // 触发配置信息的懒加载
        fun preloadSearchConfig() {
            // The value read is thrown away; only the side effect of filling the cache counts, so
            // later lookups find the config already loaded.
            searchConfig
        }

        /**
         * Kotlin's String.replace swaps every "%s" in the remote URL template, so a template with
         * one placeholder gets the language id in that single spot.
         */
        fun generateGoodsFiltersUrl(lang: LanguageSettings.LanguageOption): String {
            return RemoteConfig.RemoteConfigKey.GOODS_FILTERS_BY_LANG.url.replace("%s", lang.id)
        }

        /**
         * Mutates the map in place and returns true when it added at least one key. category_group
         * is only added when neither category nor category_group is present; quality and rarity
         * are each added when missing. Example: {"category" to "x"} gains quality and rarity,
         * keeps no category_group, and returns true. An existing key is kept even when its value
         * is an empty string, because only absence triggers a default.
         */
        fun fillDefaultFilters(filters: MutableMap<String, String>): Boolean {
            var result = false
            if (filters["category"] == null && filters["category_group"] == null) {
                filters["category_group"] = DefaultFilterValues.categoryGroup().joinToString(",")
                result = true
            }
            if (filters["quality"] == null) {
                filters["quality"] = DefaultFilterValues.quality().joinToString(",")
                result = true
            }
            if (filters["rarity"] == null) {
                filters["rarity"] = DefaultFilterValues.rarity().joinToString(",")
                result = true
            }
            return result
        }

        fun containsFilterPage(page: String, game: String?): Boolean {
            // A null game falls back to the game UserPreferences reports as current.
            val trueGame = game ?: UserPreferences.currentGame()
            val config = searchConfig.gameFilters[trueGame] ?: return false
            config.isValid()
            // The answer depends only on whether the game's pages map holds the page key; a game
            // missing from gameFilters already returned false above.
            return config.pages.containsKey(page)
        }

        fun findFilterWrappersByPage(page: GameFilters.ListingPage, game: String? = null, mutate: Boolean = false): Pair<String, List<FilterCategoryWrapper>>? {
            // Delegates with the page's string value, so both lookups share the same game fallback
            // and mutate handling.
            return findFilterWrappers(page.value, game, mutate)
        }

        /** How the search bar of [page] offers the user's Steam accounts; null when it offers none. */
        fun findSteamAccountPageConfig(page: GameFilters.ListingPage): SteamAccountPageConfig.SteamAccountPageConfigItem? {
            return SteamAccountPageConfig.default.config[page.value]
        }

        /** The Steam-account choice of [page]'s search bar (as [findSteamAccountPageConfig]). */
        fun filtersSource(page: GameFilters.ListingPage) = findSteamAccountPageConfig(page)

        /** The Steam-account choice of [page]'s search bar (as [findSteamAccountPageConfig]). */
        fun getPreset(page: GameFilters.ListingPage) = findSteamAccountPageConfig(page)

        /**
         * Returns the game id actually used together with the wrappers, so a caller that passed
         * null learns which game was resolved. Null when that game has no filter config or when
         * executeFilterChoices yields nothing for the page. mutate is passed through unchanged.
         */
        fun findFilterWrappers(pageValue: String, game: String? = null, mutate: Boolean = false): Pair<String, List<FilterCategoryWrapper>>? {
            val tgame = game ?: UserPreferences.currentGame()

            val config = searchConfig.gameFilters[tgame] ?: return null

            config.isValid()

            val wrappers = config.executeFilterChoices(tgame, pageValue, mutate) ?: return null

            return tgame to wrappers
        }

        /**
         * Resolves a comma-separated id list against tagged items of type "patch", keeping the
         * order of the ids; unknown ids are dropped and a repeated id yields the item twice.
         * Example: "12,99,12" with only 12 known gives [item 12, item 12]. The result can be an
         * empty list, which generatePatchChoices treats as no match.
         */
        fun findPatchTaggedItems(value: String): List<TaggedItem>? {
            val idList = value.split(",")
            if (idList.isEmpty()) return null
            val items = mutableListOf<TaggedItem>()
            val validIds = mutableListOf<String>()
            val allPatchTagItems = ESportsDataHolder.taggedItems.filter { it.type == "patch" }
            for (id in idList) {
                allPatchTagItems.firstOrNull { it.id == id }?.also {
                    validIds.add(id)
                    items.add(it)
                }
            }
            return items
        }

        //返回值 first = 是否为slot_id格式，second = 位置 + taggedItem映射
        fun parseStickerTaggedItems(value: String): Pair<Boolean?, Map<Int, TaggedItem>?> {
            // Candidates are tagged items of type sticker_v2, sticker or category. A value counts
            // as slot format as soon as any one id starts with "slot_"; the first pass below scans
            // every id, since return@forEach only moves to the next element.
            val idList = value.split(",")
            if (idList.isEmpty()) return null to null
            val items = mutableListOf<TaggedItem>()
            val slotTaggedItemMap = mutableMapOf<Int, TaggedItem>()
            val allPatchTagItems = ESportsDataHolder.taggedItems.filter { it.type == "sticker_v2" || it.type == "sticker" || it.type == "category" }
            var isSlotFormat = false
            idList.forEach { id ->
                if (id.startsWith("slot_")) {
                    isSlotFormat = true
                    return@forEach
                }
            }
            // Slot ids are read by position: the single character after "slot_" must be a digit
            // (toInt throws otherwise) and the id starts two characters later. Example:
            // "slot_2_abc" stores the item with id "abc" under index 2. In slot format, plain ids
            // still go to items but are never copied into the map.
            idList.forEach { id ->
                if (id.startsWith("slot_")) {
                    //slot形式
                    val slotIndex = id.substring(5, 6).toInt()
                    val realId = id.substring(7, id.length)
                    allPatchTagItems.firstOrNull { it.id == realId }?.also {
                        slotTaggedItemMap[slotIndex] = it
                    }
                } else {
                    allPatchTagItems.firstOrNull { it.id == id }?.also {
                        items.add(it)
                    }
                }
            }
            //非slot形式转成map返回
            if (!isSlotFormat) {
                items.forEachIndexed { index, taggedItem ->
                    slotTaggedItemMap[index] = taggedItem
                }
            }
            return isSlotFormat to slotTaggedItemMap
        }

        fun createSortByPackDealCategory(gameId: String, excludeValue: String): FilterCategory? {
            // Null when the game has no "sort_by_pack_deal" category.
            val sort = searchConfig.gameFilters[gameId]?.categories?.get("sort_by_pack_deal") ?: return null
            val groups = sort.groups
                    .filter { it.choices.isNotEmpty() }
            // Each group and its choice list are copied, so removing a choice below leaves the
            // cached SearchConfig untouched; groups with no choices are dropped before copying.
            val newSort = sort.copy(groups = groups.map { it.copy(choices = it.choices.toMutableList()) }.toMutableList())

            // Removes at most the first choice per group whose value equals excludeValue; when
            // none matches, excluded is null and the remove finds nothing to drop. A group emptied
            // by the removal is kept.
            newSort.groups.forEach { group ->
                val excluded = group.choices.firstOrNull { it.value == excludeValue }
                (group.choices as MutableCollection<Choice?>).remove(excluded)
            }
            return newSort
        }

        fun getFilterList(): List<SortOption> = Filter_LIST

        fun getMarketGoodsFilterList(): List<SortOption> = MARKET_GOODS_Filter_LIST

        /**
         * Only the game id "csgo" gets a search group here; any other game returns null even when
         * its config has one. For "csgo" the result is the config's searchGroup, which may itself
         * be null.
         */
        fun findSearchGroup(gameId: String): FilterGroup? {
            if (gameId == "csgo") {
                searchConfig.gameFilters[gameId]?.also { goodsFilters ->
                    return goodsFilters.searchGroup
                }
            }
            return null
        }

        /** The sticker picker's tabs: the game's "stickers" group. */
        fun findTagFilterGroup(gameId: String): TaggedItemCategoryGroup? =
            searchConfig.gameFilters[gameId]?.stickers?.let { toCategoryGroup(it) }

        /** The patch picker's tabs: the game's "patches" group. */
        fun getPatchCategoryGroup(gameId: String): TaggedItemCategoryGroup? =
            searchConfig.gameFilters[gameId]?.patches?.let { toCategoryGroup(it) }

        /** The e-sports picker's tabs: the game's "esports" group. */
        fun getTaggedItemCategoryGroup(gameId: String): TaggedItemCategoryGroup? =
            searchConfig.gameFilters[gameId]?.esports?.let { toCategoryGroup(it) }

        /**
         * Each choice becomes one TaggedItemCategory carrying its name, key, value and displayName
         * in that order; the group key is kept as the category group's key.
         */
        private fun toCategoryGroup(group: FilterGroup) = TaggedItemCategoryGroup(
            group.key,
            group.choices.map { TaggedItemCategoryGroup.TaggedItemCategory(it.name, it.key, it.value, it.displayName) }
        )

        /** The game's filter categories under [keys], or null when it has none of them. */
        fun categoriesOf(gameId: String, keys: List<String>): List<FilterCategory>? {
            // Keys the game lacks are skipped and the order of keys is kept. Example: keys ["a",
            // "b"] where only "b" exists gives [b]; when none exists the empty list becomes null.
            val categories = searchConfig.gameFilters[gameId]?.categories ?: return null
            return keys.mapNotNull { categories[it] }.ifEmpty { null }
        }

        /**
         * Same "csgo"-only rule as findSearchGroup, reading altGroup instead.
         */
        fun findAltGroup(gameId: String): FilterGroup? {
            if (gameId == "csgo") {
                searchConfig.gameFilters[gameId]?.also { goodsFilters ->
                    return goodsFilters.altGroup
                }
            }
            return null
        }

        /**
         * Same "csgo"-only rule as findSearchGroup, reading tertiaryGroup instead.
         */
        fun findTertiaryGroup(gameId: String): FilterGroup? {
            if (gameId == "csgo") {
                searchConfig.gameFilters[gameId]?.also { goodsFilters ->
                    return goodsFilters.tertiaryGroup
                }
            }
            return null
        }

        /**
         * Prefers "pay_method_include_zft" when it has at least one group; otherwise returns the
         * "pay_method" category, which may be null.
         */
        fun findPayMethodCategory(gameId: String): FilterCategory? {
            val goodsFilters = searchConfig.gameFilters[gameId] ?: return null
            val categories = goodsFilters.categories
            val category = categories["pay_method_include_zft"]
            return if (category?.groups?.isNotEmpty() == true) {
                category
            } else {
                searchConfig.gameFilters[gameId]?.categories?.get("pay_method")
            }
        }

        fun findPriceRangeCategory(gameId: String): FilterCategory? {
            return searchConfig.gameFilters[gameId]?.categories?.get("price_range")
        }

        /** The rent price range category of [gameId] ("rent_unit_price_range"), like [findPriceRangeCategory]. */
        fun getRentRangeCategory(gameId: String): FilterCategory? {
            return searchConfig.gameFilters[gameId]?.categories?.get("rent_unit_price_range")
        }

        fun createConfigurationWrapper(gameId: String, origin: ConfigurationOrigin): FilterCategoryWrapper? {
            // Null when the feature switch is off or ConfigurationHelper does not support the
            // game; both checks run before any resource is read.
            if (!FeatureSwitches.isConfigurationFilterEnabled()) {
                return null
            }
            if (!ConfigurationHelper.isSupported(gameId)) {
                return null
            }
            // The category has no groups and the id "filter_configuration", the same id
            // getConfigurationPageInfo looks up; get() supplies the context used for the two
            // strings.
            val filterCategory = FilterCategory(arrayListOf(), get().resources.getString(R.string.configuration_tab_name), "filter_configuration")
            // Type CONFIGURATION makes generateFilterPageInfo build a ConfigurationFilterPageInfo
            // and load its options for this origin.
            val config = FilterConfig(title = get().resources.getString(R.string.configuration_filter_name), filterType = FilterType.CONFIGURATION, origin = origin)
            return FilterCategoryWrapper(filterCategory, config)
        }

        fun createPatchWrapper(gameId: String): FilterCategoryWrapper? {
            // Only "csgo" has a patch wrapper; the game must also have a "patch" category or the
            // result is null.
            if (gameId != "csgo") {
                return null
            }
            val goodsFilters = searchConfig.gameFilters[gameId] ?: return null
            val categories = goodsFilters.categories
            val category = categories["patch"] ?: return null
            val config = FilterConfig(filterType = FilterType.PATCH)
            return FilterCategoryWrapper(category, config)
        }

        fun createStickersWrapper(gameId: String, addCategoryTag: Boolean): FilterCategoryWrapper? {
            // Same "csgo"-only rule; the category key is "stickers_by_slot__goods".
            if (gameId != "csgo") {
                return null
            }
            val goodsFilters = searchConfig.gameFilters[gameId] ?: return null
            val categories = goodsFilters.categories
            val category = categories["stickers_by_slot__goods"] ?: return null
            // addCategoryTag is stored as addTertiaryCategory and later reaches
            // StickerFilterPageInfo as its addCategoryTag argument in generateFilterPageInfo.
            val config = FilterConfig(filterType = FilterType.STICKERS, addTertiaryCategory = addCategoryTag)
            return FilterCategoryWrapper(category, config)
        }

        /** Same as [createPatchWrapper]. */
        fun getPatchFilter(game: String): FilterCategoryWrapper? = createPatchWrapper(game)

        /** Same as [createStickersWrapper]. */
        fun getStickerCharmFilter(game: String, addCategoryTag: Boolean): FilterCategoryWrapper? = createStickersWrapper(game, addCategoryTag)

        fun getPatchCustomChoice(): Choice {
            return patchFilterCustomChoice
        }

        fun getStickerCustomChoice(): Choice {
            return stickerFilterCustomChoice
        }

        // csgo下搜索tab对应的筛选项
        fun mapSearchTabToFilterKey(searchTab: String?, gameId: String): String? {
            // Several tabs map to a different key: "colors" to "custom", "popular" to "series",
            // "type" to "quality", "category" to "categories" and "quality" to "rarity". Unlisted
            // tabs, a null tab and any game other than "csgo" all give null.
            if (gameId != "csgo" || searchTab == null) {
                return null
            }
            return when (searchTab) {
                "exterior" -> "exterior"
                "collection" -> "collection"
                "colors" -> "custom"
                "popular" -> "series"
                "sort" -> "sort_by"
                "type" -> "quality"
                "category" -> "categories"
                "quality" -> "rarity"
                "stickers" -> "stickers_by_slot__market"
                "price_range" -> "price_range"
                else -> null
            }
        }

        fun getSortByCategory(gameId: String): FilterCategory? {
            return searchConfig.gameFilters[gameId]?.categories?.get("sort_by")
        }

        /** The auction zone's sort config of [gameId]; null when the game has none. */
        fun configFor(gameId: String): AuctionFilterConfig? = searchConfig.gameFilters[gameId]?.auctionConfig

        /** The category of [kind] in [gameId]'s filter data, shown as a plain filter; null when the game has none. */
        fun findCategory(gameId: String, kind: FilterCategoryKind): FilterCategoryWrapper? {
            val category = searchConfig.gameFilters[gameId]?.categories?.get(kind.key) ?: return null
            return FilterCategoryWrapper(category, FilterConfig())
        }

        fun getSynchronizerConfig(gameId: String): FilterSynchronizerConfig {
            // Falls back to FilterSynchronizerConfig.default both when the game is missing and
            // when its synchronizerConfig is null, so callers never get null.
            return searchConfig.gameFilters[gameId]?.synchronizerConfig ?: FilterSynchronizerConfig.default
        }

        /**
         * Maps each group key to its defaultValue; groups without a default are skipped, and when
         * two groups share a key the later one in wrapper and group order wins.
         */
        fun collectDefaultFilters(filters: List<FilterCategoryWrapper>): Map<String, String> {
            val result = mutableMapOf<String, String>()
            filters.forEach { wrapper ->
                wrapper.category.groups.forEach { group ->
                    group.defaultValue?.also { result[group.key] = it }
                }
            }
            return result
        }

        /**
         * Gathers group keys and choice filter keys in traversal order, skipping blank ones;
         * duplicates are kept, so a key used by several groups appears several times.
         */
        fun collectFilterKeys(filters: List<FilterCategoryWrapper>): List<String> {
            val cache = mutableListOf<String>()
            filters.forEach { wrapper ->
                wrapper.category.groups.forEach { item ->
                    item.key.also { if (it.isNotBlank()) cache.add(it) }
                    item.choices.forEach { choice ->
                        choice.filterKey?.also { if (it.isNotBlank()) cache.add(it) }
                    }
                }
            }
            return cache
        }
    }

    /**
     * Holds the contract passed to setConfigurationListener; null until that call.
     */
    var configuraionContract: ConfigurationHelper.ConfigurationContract? = null

    /**
     * Created on first access, which happens in init only when turnOnConfiguration is set;
     * onDestroy reads it under the same flag, so the same instance is registered and unregistered.
     */
    private val configurationListener by lazy {
        ConfigurationListener(this)
    }

    /**
     * True between the register in init and the unregister in onDestroy;
     * isRegisterConfigurationListener reports it.
     */
    private var mIsRegisterConfigurationListener = false

    /**
     * Initialisers and init blocks run in declaration order, so the listener receives this before
     * the fields declared below (contract, wrappers and state maps) are assigned.
     */
    init {
        if (turnOnConfiguration) {
            ConfigurationManager.register(configurationListener)
            mIsRegisterConfigurationListener = true

        }
    }

    /**
     * Receives the searches that pass the repeat check in performSearch; when it is a
     * ParamsSearchContract it also gets the broadcast flag.
     */
    val filterHelperContract: FilterHelperContract = initFilterHelperContract

    /**
     * Replaced only through updateFilterCategoryWrappers, which also rebuilds the page infos; its
     * order decides page info order and label order.
     */
    val filterCategoryWrappers = initFiltersCategoryWrappers.toMutableList()

    /**
     * Filter key to the value sent with each search; insertion order is kept. Written by
     * updateFilter, updateFiltersAndRelatedChoices, the overwrite variant and sync.
     */
    private val selectedFilters = LinkedHashMap<String, String>(8)

    private var searchText = ""

    /**
     * Category id to page info, built on first access from filterCategoryWrappers, so wrappers
     * must be in place before any use. clear, sync, updateFilterCategoryWrappers and the overwrite
     * update rebuild it in place with clear and putAll, so the same map object lives on.
     */
    private val filterPageInfo: LinkedHashMap<String, FilterPageInfo> by lazy {
        generateFilterPageInfo()
    }

    /**
     * Snapshot of the filters of the last search sent to the contract; with lastSearchText it lets
     * performSearch skip a repeat.
     */
    private val lastFilter = LinkedHashMap<String, String>(8)

    /**
     * Filter key to chosen Choice set; an empty set is removed rather than stored, so a present
     * key always means a selection. The stored set is the very object passed to
     * updateSelectedChoices, often a page info's own set, not a copy.
     */
    private val selectedChoices = LinkedHashMap<String, MutableSet<Choice>>()

    /**
     * Every listener is told about every performSearch(true) call, before the repeat check, so
     * listeners also see repeats that the contract does not.
     */
    private val actionListeners = mutableListOf<FilterHelperContract>()

    /**
     * Null means no search has been sent since creation, reset or clear; the current text is never
     * null, so the next search always goes out.
     */
    private var lastSearchText: String? = null

    fun getConfigurationPageInfo(): ConfigurationFilterPageInfo? {
        // The id matches the one createConfigurationWrapper gives; null when there is no such page
        // or it is of another type.
        return filterPageInfo["filter_configuration"] as? ConfigurationFilterPageInfo
    }

    fun reset(context: Context, defaultFilters: Map<String, String>? = null, fetch: Boolean = true) {
        // The last-search snapshot is cleared first so that the single search at the end is not
        // skipped as a repeat.
        lastFilter.clear()
        lastSearchText = null
        // Each page info is emptied and passed to update without searching, which rewrites the
        // filters of the keys that update handles for its type.
        filterPageInfo.values.forEach {
            it.clear()
            update(it, performSearch = false)
        }
        // Defaults are merged with search off, so the only request is the one below, controlled by
        // fetch.
        defaultFilters?.also {
            updateFiltersAndRelatedChoices(context, it, false)
        }
        this.performSearch(fetch)
    }

    /**
     * Resets text, filters, choices and the snapshot, and rebuilds page infos from the current
     * wrappers; no listener or contract is called.
     */
    fun clear() {
        selectedFilters.clear()
        selectedChoices.clear()
        filterPageInfo.clear()
        searchText = ""
        lastFilter.clear()
        lastSearchText = null
        filterPageInfo.putAll(generateFilterPageInfo())
    }

    fun getGameId(): String {
        return gameId
    }

    fun getDefaultFilters(): Map<String, String> {
        // Recomputed on every call from the current wrappers.
        return collectDefaultFilters(filterCategoryWrappers)
    }

    fun getFilterKeys(): List<String> {
        return collectFilterKeys(filterCategoryWrappers)
    }

    /** Same as [getDefaultFilters]. */
    @get:JvmName("defaultFiltersValue")
    val defaultFilters: Map<String, String> get() = getDefaultFilters()

    /** Same as [getFilterKeys]. */
    @get:JvmName("filterKeysValue")
    val filterKeys: List<String> get() = getFilterKeys()

    fun getFilterPageInfoById(id: String): FilterPageInfo? {
        return filterPageInfo[id]
    }

    fun getFilterPageInfoMap(): Map<String, FilterPageInfo> {
        // The map is a copy, but the page info objects in it are the live ones.
        return filterPageInfo.toMap()
    }

    fun getCurrentFilters(): Map<String, String> {
        // Builds a new map in insertion order, so callers and lastFilter hold a snapshot that
        // later updates do not change.
        return selectedFilters.mapNotNull { (key, value) -> key to value }.toMap()
    }

    fun getCurrentSearchText(): String {
        return searchText
    }

    fun setConfigurationListener(contract: ConfigurationHelper.ConfigurationContract) {
        configuraionContract = contract
    }

    fun setOnSearchListener(listener: FilterHelperContract) {
        // Listeners are only added, never replaced; adding the same one twice makes it hear each
        // search twice.
        actionListeners.add(listener)
    }

    fun getFilterPageDisplayName(context: Context, showFilterCategoryName: Boolean = false): String {
        // A LinkedHashSet keeps each label once, at its first position. Example: wrappers giving
        // ["A"] and then ["A", "B"] end up as "A" and "B" joined by the separator.
        val displayNames = LinkedHashSet<String>()
        filterCategoryWrappers.forEach { wrapper ->
            val pageInfo = filterPageInfo[wrapper.category.id] ?: return@forEach
            val config = wrapper.config
            if (config.showInDisplayName) {
                when (config.type) {
                    // Types with a dedicated page info class are read through a safe cast, so a
                    // page info of another class contributes no labels; CONFIGURATION never
                    // contributes.
                    FilterType.ASSET,
                    FilterType.ESPORTS,
                    FilterType.STATE_INVENTORY,
                    FilterType.SPECIAL_FLOAT,
                    FilterType.SINGLE_INPUT -> {
                        displayNames.addAll(pageInfo.getLabels(context, showFilterCategoryName))
                    }
                    FilterType.PAINT_SEED -> {
                        (pageInfo as? PaintSeedFilterPageInfo)?.also { displayNames.addAll(it.getLabels(context, showFilterCategoryName)) }
                    }
                    FilterType.BUDGET_RANGE,
                    FilterType.PRICE_RANGE,
                    FilterType.PRICE_RANGE_TRENDS,
                    FilterType.RENT_UNIT_PRICE_RANGE,
                    FilterType.RENT_DEPOSIT_RANGE -> {
                        (pageInfo as? PriceRangeFilterPageInfo)?.also { displayNames.addAll(it.getLabels(context, showFilterCategoryName)) }
                    }
                    FilterType.STICKERS -> {
                        (pageInfo as? StickerFilterPageInfo)?.also { displayNames.addAll(it.getLabels(context, showFilterCategoryName)) }
                    }
                    FilterType.PATCH -> {
                        (pageInfo as? PatchFilterPageInfo)?.also { displayNames.addAll(it.getLabels(context, showFilterCategoryName)) }
                    }
                    FilterType.PAINT_WEAR_RANGE -> {
                        (pageInfo as? PaintWearRangeFilterPageInfo)?.also { displayNames.addAll(it.getLabels(context, showFilterCategoryName)) }
                    }
                    FilterType.FADE -> {
                        (pageInfo as? FadeFilterPageInfo)?.also { displayNames.addAll(it.getLabels(context, showFilterCategoryName)) }
                    }
                    FilterType.TIME_RANGE -> {
                        (pageInfo as? TimeRangeFilterPageInfo)?.also { displayNames.addAll(it.getLabels(context, showFilterCategoryName)) }
                    }
                    FilterType.HEROES -> {
                        displayNames.addAll(pageInfo.sectionDisplayNames(context, showFilterCategoryName))
                    }
                    // TEXT pages with more than one section use per-section names; with one
                    // section they use plain labels.
                    FilterType.TEXT -> {
                        if (config.sectionCount > 1) {
                            displayNames.addAll(pageInfo.sectionDisplayNames(context, showFilterCategoryName))
                        } else {
                            displayNames.addAll(pageInfo.getLabels(context, showFilterCategoryName))
                        }
                    }
                    FilterType.CONFIGURATION -> {
                    }
                    FilterType.ASSET_COUNT_RANGE -> {
                        (pageInfo as? AssetCountRangeFilterPageInfo)?.also { displayNames.addAll(it.getLabels(context, showFilterCategoryName)) }
                    }
                    FilterType.COMMON_RANGE -> {
                        (pageInfo as? CommonRangeFilterPageInfo)?.also { displayNames.addAll(it.getLabels(context, showFilterCategoryName)) }
                    }
                }.exhaustive
            }
        }
        return displayNames.joinToString("\uff64 ")
    }

    /**
     * update FilterBar UI, search data inside this method
     */
    fun update(newFilterPageInfo: FilterPageInfo, performSearch: Boolean = false) {
        // Replaces any page info stored under the same id, then copies its selections into
        // selectedChoices and selectedFilters according to its type.
        filterPageInfo[newFilterPageInfo.id] = newFilterPageInfo

        // Patch and sticker selections exclude each other: applying one first empties the other's
        // choices, tagged items and filter keys. The cleared keys get whatever filterValueOf
        // returns for an empty set; a null result removes the key.
        when (newFilterPageInfo) {
            is PatchFilterPageInfo -> {
                ((filterPageInfo.values.firstOrNull { it is StickerFilterPageInfo }) as? StickerFilterPageInfo)?.also { stickerFilter ->
                    stickerFilter.choicesByFilterKey.keys.forEach { groupName ->
                        updateSelectedChoices(groupName, mutableSetOf())
                        updateFilter(groupName, stickerFilter.filterValueOf(mutableSetOf()))
                    }
                    stickerFilter.choicesByFilterKey.clear()
                    stickerFilter.taggedItems.clear()
                    stickerFilter.taggedItemsPositionFixed = false
                }
                // Patch values come from the page info's own filterValueOf, not from the comma
                // join used by updateFiltersBySelectedChoice.
                newFilterPageInfo.choicesByFilterKey.forEach { (groupName, choices) ->
                    updateSelectedChoices(groupName, choices)
                    updateFilter(groupName, newFilterPageInfo.filterValueOf(choices))
                }
            }
            is ESportsFilterPageInfo,
            is FadeFilterPageInfo,
            is TimeRangeFilterPageInfo,
            is PaintSeedFilterPageInfo,
            is PaintWearRangeFilterPageInfo,
            is AssetCountRangeFilterPageInfo,
            is CommonRangeFilterPageInfo,
            is InputRangeFilter,
            is SingleInputFilter,
            is PriceRangeFilterPageInfo -> {
                // Only keys still present in choicesByFilterKey are rewritten; an empty set for a
                // key removes it from both state maps, while a key the page info no longer holds
                // is left as it was.
                newFilterPageInfo.choicesByFilterKey.forEach { (groupName, choices) ->
                    updateSelectedChoices(groupName, choices)
                    updateFiltersBySelectedChoice(groupName)
                }
            }
            is StickerFilterPageInfo -> {
                ((filterPageInfo.values.firstOrNull { it is PatchFilterPageInfo }) as? PatchFilterPageInfo)?.also { patchFilter ->
                    patchFilter.choicesByFilterKey.keys.forEach { groupName ->
                        updateSelectedChoices(groupName, mutableSetOf())
                        updateFilter(groupName, patchFilter.filterValueOf(mutableSetOf()))
                    }
                    patchFilter.choicesByFilterKey.clear()
                    patchFilter.taggedItems.clear()
                }
                newFilterPageInfo.choicesByFilterKey.forEach { (groupName, choices) ->
                    updateSelectedChoices(groupName, choices)
                    // As for patches, the value comes from the sticker page info's filterValueOf.
                    updateFilter(groupName, newFilterPageInfo.filterValueOf(choices))
                }
            }
            is AssetFilterPageInfo -> {
                // All ASSET pages share one "tag_ids" filter: the choices under that key from
                // every page info are pooled. Example: one page holding {x} and another holding
                // {y} give "tag_ids" the value "x,y" in set order. Other AssetFilterPageInfo types
                // (TEXT, STATE_INVENTORY, SPECIAL_FLOAT, HEROES) take the per-key path below.
                if (newFilterPageInfo.wrapper.config.type == FilterType.ASSET) {
                    val choices = mutableSetOf<Choice>()
                    filterPageInfo.entries.forEach { entry ->
                        entry.value.choicesByFilterKey["tag_ids"]?.also { filterChoices ->
                            choices.addAll(filterChoices)
                        }
                    }
                    updateSelectedChoices("tag_ids", choices)
                    updateFiltersBySelectedChoice("tag_ids")
                } else {
                    newFilterPageInfo.choicesByFilterKey.forEach { (groupName, choices) ->
                        updateSelectedChoices(groupName, choices)
                        updateFiltersBySelectedChoice(groupName)
                    }
                }
            }
            is ConfigurationFilterPageInfo -> {
            }
        }.exhaustive

        // The this. prefix is needed because the Boolean parameter has the same name as the
        // method.
        this.performSearch(performSearch)
    }

    private fun updateFilter(groupName: String, filter: String?) {
        // A null value removes the key instead of storing it, so selectedFilters never holds null.
        if (filter == null) {
            selectedFilters.remove(groupName)
        } else {
            selectedFilters[groupName] = filter
        }
    }

    private fun updateFiltersBySelectedChoice(groupName: String) {
        // Non-null choice values are joined with commas; a blank result or a missing key gives
        // null and removes the filter. Example: values "1", null, "3" give "1,3"; a single ""
        // value is blank and removes the key.
        val filter = selectedChoices[groupName]?.let {
            it.mapNotNull { choice -> choice.value }.joinToString(",").run { if (isBlank()) null else this }
        }
        updateFilter(groupName, filter)
    }

    private fun updateSelectedChoices(groupName: String, choices: MutableSet<Choice>) {
        // An empty set removes the key; otherwise the set object itself is stored.
        if (choices.isEmpty()) {
            selectedChoices.remove(groupName)
        } else {
            selectedChoices[groupName] = choices
        }
    }

    fun updatePageInfoChoice(categoryId: String,
                             choicesByFilterKey: Map<String, MutableSet<Choice>>,
                             choicesBySectionId: Map<String, MutableSet<Choice>>,
                             patchTaggedItems: List<TaggedItem>? = null,
                             stickerTaggedItems: Map<Int, TaggedItem>? = null,
                             stickerTaggedItemsPositionFixed: Boolean? = null,
                             esportsItems: Map<ESportsGroupType, List<ESportsItem>>? = null,
                             priceRangeDisplayCurrencyInfo: CurrencyInfo? = null,
                             priceRangeDisplayMinPrice: String? = null,
                             priceRangeDisplayMaxPrice: String? = null,
                             performSearch: Boolean = false) {
        // Does nothing when no page info has this category id. Otherwise the page info is emptied
        // and refilled; putAll shares the given set objects rather than copying them.
        filterPageInfo[categoryId]?.also { filterPageInfo ->
            filterPageInfo.clear()
            filterPageInfo.choicesByFilterKey.putAll(choicesByFilterKey)
            filterPageInfo.choicesBySectionId.putAll(choicesBySectionId)

            when (filterPageInfo) {
                is ESportsFilterPageInfo -> {
                    esportsItems?.also { filterPageInfo.esportsItems.putAll(it) }
                }
                is PatchFilterPageInfo -> {
                    patchTaggedItems?.also { filterPageInfo.taggedItems.addAll(it) }
                }
                is StickerFilterPageInfo -> {
                    // Both the position flag and the tagged items must be non-null for either to
                    // be applied.
                    stickerTaggedItemsPositionFixed?.also { fixed ->
                        stickerTaggedItems?.also { tagged ->
                            filterPageInfo.taggedItemsPositionFixed = fixed
                            filterPageInfo.taggedItems.putAll(tagged)
                        }
                    }
                }
                is PriceRangeFilterPageInfo -> {
                    // The three setters run even with null arguments, so display values the caller
                    // leaves out become null.
                    filterPageInfo.setCurrency(priceRangeDisplayCurrencyInfo)
                    filterPageInfo.setMinPrice(priceRangeDisplayMinPrice)
                    filterPageInfo.setMaxPrice(priceRangeDisplayMaxPrice)
                }
                else -> {
                }
            }

            // update then copies the new choices into the state maps and searches when asked.
            update(filterPageInfo, performSearch)
        }
    }

    // merge by value
    fun updateFiltersAndRelatedChoices(context: Context, newFilters: Map<String, String?>, performSearch: Boolean = true) {
        // A null value removes the key right away and is listed so generators clear its category;
        // a non-null value is stored directly before the generators rebuild choices. Keys absent
        // from newFilters are untouched. Example: {"min_price" to "10", "rarity" to null} sets
        // min_price and clears rarity.
        val removeKeys = mutableListOf<String>()
        val fillFilters = mutableMapOf<String, String>()
        newFilters.forEach { (key, value) ->
            if (value == null) {
                removeKeys.add(key)
                selectedFilters.remove(key)
            } else {
                selectedFilters[key] = value
                fillFilters[key] = value
            }
        }
        generateSelectedChoices(context, this, fillFilters, removeKeys)
        this.performSearch(performSearch)
    }

    fun updateFiltersAndRelatedChoicesInMarketFilterBar(context: Context, marketFilterSession: MarketFilterSession? = null, newFilters: Map<String, MarketFilterItem>, performSearch: Boolean = true, broadcast: Boolean = true) {
        // Unlike the plain variant, non-null items are not written to selectedFilters here; they
        // arrive only through the generators' updates. broadcast reaches a ParamsSearchContract.
        generateSelectedChoicesInMarketFilter(context, marketFilterSession, this, newFilters)
        this.performSearch(performSearch, broadcast)
    }


    //覆盖形式重置所有项目
    fun updateFiltersAndRelatedChoicesAndRelatedPageInfo(newFilters: Map<String, String>, performSearch: Boolean = true) {
        // selectedFilters is replaced wholesale and page infos are rebuilt empty; selectedChoices
        // is not cleared here, so a key is only replaced when a category's update touches it.
        selectedFilters.clear()
        selectedFilters.putAll(newFilters)
        filterPageInfo.clear()
        filterPageInfo.putAll(generateFilterPageInfo())
        filterCategoryWrappers.forEach { wrapper ->
            val category = wrapper.category
            var shouldUpdateChoices = false
            // For these types a choice is picked when the comma list under its key holds the
            // choice's value. The section map is keyed by group id and the search map by filter
            // key. Example: "rarity" to "a,b" picks the choices valued a and b.
            when (wrapper.config.type) {
                FilterType.ASSET,
                FilterType.TEXT,
                FilterType.STATE_INVENTORY,
                FilterType.SPECIAL_FLOAT,
                FilterType.PAINT_SEED,
                FilterType.ESPORTS,
                FilterType.STICKERS,
                FilterType.PATCH,
                FilterType.FADE,
                FilterType.TIME_RANGE,
                FilterType.HEROES -> {
                    val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
                    val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
                    filterPageInfo[category.id]?.also {
                        category.groups.forEach { group ->
                            group.choices.forEach { choice ->
                                val filterKey = choice.filterKey ?: group.key
                                if (newFilters.containsKey(filterKey)) {
                                    val selectValues = newFilters[filterKey] ?: return@forEach
                                    if (selectValues.split(",").contains(choice.value)) {
                                        getChoices(selectedChoices, group.id).add(choice)
                                        getChoices(freshCurrentSearchChoices, filterKey).add(choice)
                                        shouldUpdateChoices = true
                                    }
                                }
                            }
                        }
                    }
                    if (shouldUpdateChoices) {
                        updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices)
                    }
                    // The trailing Unit makes the branch end in an expression rather than the
                    // else-less if, which the when used as an expression would not accept.
                    Unit
                }
                FilterType.CONFIGURATION -> {
                }
                FilterType.BUDGET_RANGE,
                FilterType.PRICE_RANGE,
                FilterType.PRICE_RANGE_TRENDS,
                FilterType.RENT_UNIT_PRICE_RANGE,
                FilterType.RENT_DEPOSIT_RANGE -> {
                    // Price types are rebuilt with no removal keys and with display prices
                    // formatted from the raw values.
                    generatePriceRangeChoices(this, category, emptyList(), newFilters, null, null, null)
                }
                FilterType.ASSET_COUNT_RANGE,
                FilterType.COMMON_RANGE,
                FilterType.PAINT_WEAR_RANGE,
                FilterType.SINGLE_INPUT -> {
                    val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
                    val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
                    filterPageInfo[category.id]?.also {
                        category.groups.forEach { group ->
                            group.choices.forEach { choice ->
                                val filterKey = choice.filterKey ?: group.key
                                if (newFilters.containsKey(filterKey)) {
                                    val selectValues = newFilters[filterKey] ?: return@forEach
                                    // Range and single-input types keep the raw value by copying
                                    // the matching choice; when several choices share a key, the
                                    // last one found wins. No section choices are set for these
                                    // types.
                                    freshCurrentSearchChoices[filterKey] = mutableSetOf(choice.copy(value = selectValues))
                                    shouldUpdateChoices = true
                                }
                            }
                        }
                    }
                    if (shouldUpdateChoices) {
                        updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices)
                    }
                    Unit
                }
            }.exhaustive
        }
        this.performSearch(performSearch)
    }

    private fun generateSelectedChoices(context: Context, slf: FilterHelper, filters: Map<String, String>, removeKeys: List<String>) {
        // Dispatches each wrapper by type. CONFIGURATION and SINGLE_INPUT selections are not
        // rebuilt from a plain filter map here.
        slf.filterCategoryWrappers.forEach { wrapper ->
            val category = wrapper.category
            when (wrapper.config.type) {
                FilterType.ASSET -> {
                    generateAssetTagChoice(slf, category, filters)
                }
                FilterType.PAINT_SEED-> {
                    generatePaintSeedChoices(slf, category, filters, removeKeys)
                }
                FilterType.BUDGET_RANGE,
                FilterType.PRICE_RANGE,
                FilterType.PRICE_RANGE_TRENDS,
                FilterType.RENT_UNIT_PRICE_RANGE,
                FilterType.RENT_DEPOSIT_RANGE -> {
                    generatePriceRangeChoices(slf, category, removeKeys, filters, null, null, null)
                }
                FilterType.ESPORTS -> {
                    generateESportsChoices(slf, category, removeKeys, filters)
                }
                FilterType.STICKERS -> {
                    generateStickerChoices(slf, category, removeKeys, filters)
                }
                FilterType.PATCH -> {
                    generatePatchChoices(slf, category, filters, removeKeys)
                }
                FilterType.PAINT_WEAR_RANGE -> {
                    generatePaintWearRangeChoices(slf, category, filters, removeKeys)
                }
                FilterType.FADE -> {
                    generateFadeRangeChoices(slf, category, filters, removeKeys)
                }
                FilterType.TIME_RANGE -> {
                    generateTimeRangeChoices(slf, category, filters, removeKeys)
                }
                FilterType.TEXT,
                FilterType.STATE_INVENTORY,
                FilterType.SPECIAL_FLOAT,
                FilterType.HEROES -> {
                    val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
                    val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
                    var shouldUpdateChoices = false
                    // A value that matches no choice leaves the page untouched; only a match, or a
                    // key listed for removal, triggers an update, and a removal alone pushes empty
                    // maps that clear the page.
                    slf.filterPageInfo[category.id]?.also {
                        category.groups.forEach { group ->
                            group.choices.forEach { choice ->
                                val filterKey = choice.filterKey ?: group.key
                                if (filters.containsKey(filterKey)) {
                                    val selectValues = filters[filterKey] ?: return@forEach
                                    if (selectValues.split(",").contains(choice.value)) {
                                        getChoices(selectedChoices, group.id).add(choice)
                                        getChoices(freshCurrentSearchChoices, filterKey).add(choice)
                                        shouldUpdateChoices = true
                                    }
                                } else if (removeKeys.contains(filterKey)) {
                                    shouldUpdateChoices = true
                                }
                            }
                        }
                    }
                    if (shouldUpdateChoices) {
                        slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices)
                    }
                    Unit
                }
                FilterType.CONFIGURATION,
                FilterType.SINGLE_INPUT -> {
                }
                FilterType.ASSET_COUNT_RANGE -> {
                    generateAssetsCountRangeChoices(context, slf, category, filters, removeKeys)
                }
                FilterType.COMMON_RANGE -> {
                    generateCommonCountRangeChoices(context, slf, category, filters, removeKeys)
                }
            }.exhaustive
        }
    }

    private fun generateSelectedChoicesInMarketFilter(context: Context, marketFilterSession: MarketFilterSession? = null,  slf: FilterHelper, filters: Map<String, MarketFilterItem>) {
        // Items with a null value become removal keys and leave selectedFilters at once; the rest
        // go into marketFilters. ASSET and PAINT_SEED handlers below get the full map including
        // null-value items, the others only marketFilters.
        val needRemoveValuesByKey: MutableList<String> = mutableListOf()
        val marketFilters: MutableMap<String, MarketFilterItem> = mutableMapOf()
        filters.forEach { (key, marketFilterItem) ->
            if (marketFilterItem.value == null) {
                needRemoveValuesByKey.add(key)
                selectedFilters.remove(key)
            } else {
                marketFilters[key] = marketFilterItem
            }
        }
        slf.filterCategoryWrappers.forEach { wrapper ->
            val category = wrapper.category
            when (wrapper.config.type) {
                FilterType.ASSET -> {
                    generateAssetTagChoiceInMarketFilter(slf, category, filters)
                }
                FilterType.PAINT_SEED -> {
                    generatePaintSeedChoicesInMarketFilter(marketFilterSession, slf, category, filters)
                }
                FilterType.BUDGET_RANGE,
                FilterType.PRICE_RANGE,
                FilterType.PRICE_RANGE_TRENDS,
                FilterType.RENT_UNIT_PRICE_RANGE,
                FilterType.RENT_DEPOSIT_RANGE -> {
                    generatePriceRangeChoicesInMarketFilter(slf, category, needRemoveValuesByKey, marketFilters)
                }
                FilterType.ESPORTS -> {
                    generateESportsChoicesInMarketFilter(slf, category, needRemoveValuesByKey, marketFilters)
                }
                FilterType.STICKERS -> {
                    generateStickerChoicesInMarketFilter(slf, category, needRemoveValuesByKey, marketFilters)
                }
                FilterType.PATCH -> {
                    generatePatchChoicesInMarketFilter(slf, category, needRemoveValuesByKey, marketFilters)
                }
                FilterType.PAINT_WEAR_RANGE -> {
                    generatePaintWearRangeChoicesInMarketFilter(slf, category, needRemoveValuesByKey, marketFilters)
                }
                FilterType.FADE -> {
                    generateFadeRangeChoicesInMarketFilter(slf, category, needRemoveValuesByKey, marketFilters)
                }
                FilterType.TIME_RANGE -> {
                    generateTimeRangeChoicesInMarketFilter(slf, category, needRemoveValuesByKey, marketFilters)
                }
                FilterType.TEXT,
                FilterType.STATE_INVENTORY,
                FilterType.SPECIAL_FLOAT,
                FilterType.HEROES -> {
                    val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
                    val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
                    var shouldUpdateChoices = false
                    slf.filterPageInfo[category.id]?.also {
                        category.groups.forEach { group ->
                            group.choices.forEach { choice ->
                                val filterKey = choice.filterKey ?: group.key
                                if (marketFilters.containsKey(filterKey)) {
                                    val marketFilterItem = marketFilters[filterKey] ?: return@forEach
                                    // A non-empty name takes precedence and is matched against
                                    // choice names; otherwise the value is matched against choice
                                    // values. Example: name "Red,Blue" picks the choices named Red
                                    // or Blue.
                                    if (marketFilterItem.name.isNullOrEmpty()) {
                                        // The value is non-null here because marketFilters only
                                        // holds items whose value is non-null.
                                        val selectValues = marketFilterItem.value!!
                                        if (selectValues.split(",").contains(choice.value)) {
                                            getChoices(selectedChoices, group.id).add(choice)
                                            getChoices(freshCurrentSearchChoices, filterKey).add(choice)
                                            shouldUpdateChoices = true
                                        }
                                    } else {
                                        val selectValue = marketFilterItem.name!!
                                        if (selectValue.split(",").contains(choice.name)) {
                                            getChoices(selectedChoices, group.id).add(choice)
                                            getChoices(freshCurrentSearchChoices, filterKey).add(choice)
                                            shouldUpdateChoices = true
                                        }
                                    }
                                } else if (needRemoveValuesByKey.contains(filterKey)) {
                                    shouldUpdateChoices = true
                                }
                            }
                        }
                    }
                    if (shouldUpdateChoices) {
                        slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices)
                    }
                    Unit
                }
                FilterType.CONFIGURATION,
                FilterType.SINGLE_INPUT -> {
                }
                FilterType.ASSET_COUNT_RANGE -> {
                    generateAssetsCountRangeChoicesInMarketFilter(context, slf, category, needRemoveValuesByKey, marketFilters)
                }
                FilterType.COMMON_RANGE -> {
                    generateCommonRangeChoicesInMarketFilter(context, slf, category, needRemoveValuesByKey, marketFilters)
                }
            }.exhaustive
        }
    }

    private fun generateESportsChoices(slf: FilterHelper, category: FilterCategory, removeKeys: List<String>,
                                       filters: Map<String, String>) {
        // Each e-sports group type has its own filter key, its value. For each key present, the
        // ids resolve to items stored under that type, and one summary Choice per type is added,
        // named with a localised string and holding the raw id list as value. Example: the
        // pro-player key with "1,2" yields one Choice whose value is "1,2". The section map stays
        // empty.
        val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
        val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
        val freshSelectedESportsItems = mutableMapOf<ESportsGroupType, List<ESportsItem>>()
        var shouldUpdateChoices = false
        ESportsGroupType.values().forEach {
            val filterKey = it.value
            if (filters.containsKey(filterKey)) {
                val selectValue = filters[filterKey] ?: return@forEach
                val esportsItems = generateESportsChoices(filterKey, selectValue) ?: return@forEach
                val type = ESportsGroupType.values().firstOrNull() { it.value == filterKey } ?: return@forEach
                freshSelectedESportsItems[type] = esportsItems
                val displayName = when (type) {
                    ESportsGroupType.PRO_PLAYER -> get().resources.getString(R.string.esports_pro_player)
                    ESportsGroupType.TOURNAMENT -> get().resources.getString(R.string.esports_tournament)
                    ESportsGroupType.TOURNAMENT_TEAM -> get().resources.getString(R.string.esports_tournament_team)
                }.exhaustive
                getChoices(freshCurrentSearchChoices, filterKey).add(Choice(displayName, selectValue, filterKey, description = displayName))
                shouldUpdateChoices = true
            } else if (removeKeys.contains(filterKey)) {
                shouldUpdateChoices = true
            }
        }
        if (shouldUpdateChoices) {
            slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices, esportsItems = freshSelectedESportsItems)
        }
    }

    /**
     * Looks ids up in the e-sports data for the given key, in id order; a key matching no group,
     * missing data or unknown ids give no items, so the list can be empty.
     */
    private fun generateESportsChoices(key: String, value: String): List<ESportsItem>? {
        val idList = value.split(",")
        if (idList.isEmpty()) return null
        val esportsItems = mutableListOf<ESportsItem>()
        val eSports = ESportsDataHolder.esportsData
        idList.forEach { id ->
            val item = when (key) {
                ESportsGroupType.PRO_PLAYER.value -> eSports?.players?.firstOrNull { it.id == id }
                ESportsGroupType.TOURNAMENT.value -> eSports?.tournaments?.firstOrNull { it.id == id }
                ESportsGroupType.TOURNAMENT_TEAM.value -> eSports?.teams?.firstOrNull { it.id == id }
                else -> null
            }
            if (item != null) {
                esportsItems.add(item)
            }
        }
        return esportsItems
    }

    // 专门用来合并市场搜索筛选栏用的
    private fun generateESportsChoicesInMarketFilter(slf: FilterHelper, category: FilterCategory, removeKeys: List<String>,
                                                      filters: Map<String, MarketFilterItem>) {
        val normalFilters = mutableMapOf<String, String>()
        //先转换成普通的Map再交给通用方法处理
        filters.forEach { (key, marketFilterItem) ->
            marketFilterItem.value?.also { normalFilters[key] = it }
        }
        // Only item values are passed on; names carried by market items play no part in e-sports
        // matching.
        generateESportsChoices(slf, category, removeKeys, normalFilters)
    }

    private fun generateAssetTagChoice(slf: FilterHelper, category: FilterCategory, filters: Map<String, String>) {
        // The filter key here is the category id itself, not a group key; without it the method
        // returns at once.
        if (!filters.containsKey(category.id)) {
            return
        }
        val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
        val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
        val filterValues = filters[category.id]!!.split(",")
        var shouldUpdateChoices = false
        if (filterValues.isEmpty()) {
            shouldUpdateChoices = true
        } else {
            // Any choice in any group whose value is listed is picked, indexed by group id and by
            // its own filter key. When nothing matches no update runs, so the previous selection
            // stays.
            slf.filterPageInfo[category.id]?.also {
                category.groups.forEach { group ->
                    group.choices.forEach { choice ->
                        val filterKey = choice.filterKey ?: group.key
                        if (filterValues.contains(choice.value)) {
                            getChoices(selectedChoices, group.id).add(choice)
                            getChoices(freshCurrentSearchChoices, filterKey).add(choice)
                            shouldUpdateChoices = true
                        }
                    }
                }
            }
        }
        if (shouldUpdateChoices) {
            slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices)
        }
    }

    private fun generateAssetTagChoiceInMarketFilter(slf: FilterHelper, category: FilterCategory, filters: Map<String, MarketFilterItem>) {
        // The category id is again the filter key. Names, when present and non-empty, are matched
        // against choice names; otherwise the ids in value are matched against choice values.
        if (!filters.containsKey(category.id)) {
            return
        }
        val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
        val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
        val filterValues = filters[category.id]!!.name?.split(",")
        val filterChoicesIds = filters[category.id]!!.value?.split(",")
        var shouldUpdateChoices = false
        // A null value, which this map keeps for removals, updates the page with empty maps and so
        // clears it.
        if (filterChoicesIds.isNullOrEmpty()) {
            shouldUpdateChoices = true
        } else {
            slf.filterPageInfo[category.id]?.also {
                category.groups.forEach { group ->
                    group.choices.forEach { choice ->
                        val filterKey = choice.filterKey ?: group.key
                        if (filterValues.isNullOrEmpty()) {
                            if (filterChoicesIds.contains(choice.value)) {
                                getChoices(selectedChoices, group.id).add(choice)
                                getChoices(freshCurrentSearchChoices, filterKey).add(choice)
                                shouldUpdateChoices = true
                            }
                        } else {
                            if (filterValues.contains(choice.name)) {
                                getChoices(selectedChoices, group.id).add(choice)
                                getChoices(freshCurrentSearchChoices, filterKey).add(choice)
                                shouldUpdateChoices = true
                            }
                        }
                    }
                }
            }
        }
        if (shouldUpdateChoices) {
            slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices)
        }
    }

    /**
     * Both start_time and end_time must be present; they are read as seconds, multiplied by 1000,
     * and must parse as Long. The end label is formatted one day (86,400,000 ms) before end_time.
     * Example: end_time 1700086400 is shown as the day of 1700000000.
     */
    private fun generateTimeRangeChoices(slf: FilterHelper, category: FilterCategory, filters: Map<String, String>, removeKeys: List<String>) {
        val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
        val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
        val startTime = filters["start_time"]
        val endTime = filters["end_time"]
        var shouldUpdateChoices = false
        if (startTime != null && endTime != null) {
            freshCurrentSearchChoices["start_time"] = TimeRangeFormatter.format(startTime.toLong() * 1000L).let {
                mutableSetOf(Choice(it, startTime, description = it))
            }
            freshCurrentSearchChoices["end_time"] = TimeRangeFormatter.format((endTime.toLong() * 1000L) - 86400000L).let {
                mutableSetOf(Choice(it, endTime, description = it))
            }
            shouldUpdateChoices = true
        }
        // Reduces to: update when either key is being removed, or when both keys were present. One
        // key alone, with no removal, changes nothing.
        if ((!removeKeys.contains("start_time") && !removeKeys.contains("end_time") && shouldUpdateChoices) || removeKeys.contains("start_time") || removeKeys.contains("end_time")) {
            slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices)
        }
    }

    // 专门用来合并市场搜索筛选栏用的
    private fun generateTimeRangeChoicesInMarketFilter(slf: FilterHelper, category: FilterCategory, removeKeys: List<String>,
                                                       filters: Map<String, MarketFilterItem>) {
        val normalFilters = mutableMapOf<String, String>()
        //先转换成普通的Map再交给通用方法处理
        filters.forEach { (key, marketFilterItem) ->
            marketFilterItem.value?.also { normalFilters[key] = it }
        }
        // The same value-only conversion as the other market handlers, then the shared time logic.
        generateTimeRangeChoices(slf, category, normalFilters, removeKeys)
    }

    private fun generateFadeRangeChoices(slf: FilterHelper, category: FilterCategory, filters: Map<String, String>, removeKeys: List<String>) {
        val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
        val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
        // Parsed values decide the label: only max gives "≤ max", only min gives "≥ min", and both
        // put "min-max" on the min choice while the max choice carries no description. The raw
        // strings are kept as choice values.
        val minFade = FadeRange.parse(filters["min_fade"])
        val maxFade = FadeRange.parse(filters["max_fade"])
        var shouldUpdateChoices = false
        if (minFade == null && maxFade != null) {
            freshCurrentSearchChoices["max_fade"] = mutableSetOf(Choice("", filters["max_fade"], description = "≤ ${FadeRange.format(maxFade)}"))
            shouldUpdateChoices = true
        } else if (minFade != null && maxFade == null) {
            freshCurrentSearchChoices["min_fade"] = mutableSetOf(Choice("", filters["min_fade"], description = "≥ ${FadeRange.format(minFade)}"))
            shouldUpdateChoices = true
        } else if (minFade != null && maxFade != null) {
            freshCurrentSearchChoices["min_fade"] = mutableSetOf(Choice("", filters["min_fade"], description = "${FadeRange.format(minFade)}-${FadeRange.format(
                maxFade)}"))
            freshCurrentSearchChoices["max_fade"] = mutableSetOf(Choice("", filters["max_fade"]))
            shouldUpdateChoices = true
        }
        // Same rule as for time ranges: update on removal of either key, or when at least one fade
        // value parsed.
        if ((!removeKeys.contains("min_fade") && !removeKeys.contains("max_fade") && shouldUpdateChoices) || removeKeys.contains("min_fade") || removeKeys.contains("max_fade")) {
            slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices)
        }
    }

    // 专门用来合并市场搜索筛选栏用的
    private fun generateFadeRangeChoicesInMarketFilter(slf: FilterHelper, category: FilterCategory, removeKeys: List<String>,
                                                       filters: Map<String, MarketFilterItem>) {
        val normalFilters = mutableMapOf<String, String>()
        //先转换成普通的Map再交给通用方法处理
        filters.forEach { (key, marketFilterItem) ->
            marketFilterItem.value?.also { normalFilters[key] = it }
        }
        generateFadeRangeChoices(slf, category, normalFilters, removeKeys)
    }

    // 专门用来合并市场搜索筛选栏用的
    private fun generateCommonRangeChoicesInMarketFilter(
        context: Context,
        slf: FilterHelper,
        category: FilterCategory,
        removeKeys: List<String>,
        filters: Map<String, MarketFilterItem>
    ) {
        val normalFilters = mutableMapOf<String, String>()
        filters.forEach { (key, item) ->
            item.value?.also { normalFilters[key] = it }
        }
        // Context is passed on for the range type's descriptions; names are ignored as in the
        // other market handlers.
        generateCommonCountRangeChoices(context, slf, category, normalFilters, removeKeys)
    }

    private fun generatePaintWearRangeChoices(slf: FilterHelper, category: FilterCategory, filters: Map<String, String>, removeKeys: List<String>) {
        val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
        val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
        var shouldUpdateChoices = false
        // Only a PaintWearRangeFilterPageInfo is handled; any other page info leaves
        // shouldUpdateChoices false.
        slf.filterPageInfo[category.id]?.also { info ->
            (info as? PaintWearRangeFilterPageInfo)?.also { pageInfo ->
                val minPaintWear = filters["min_paintwear"]?.toDoubleOrNull()
                val maxPaintWear = filters["max_paintwear"]?.toDoubleOrNull()
                // Bounds come from the page info, falling back to 0.0 and 1.0 when it has none;
                // values outside them are not shown. Example: bounds 0.0 to 1.0 with min 0.15 and
                // max 0.38 give two formatted choices.
                val minPaintWearRangeMin = pageInfo.minPaintWearRangeMin?.toDoubleOr(0.0) ?: 0.0
                val maxPaintWearRangeMax = pageInfo.maxPaintWearRangeMax?.toDoubleOr(1.0) ?: 1.0
                val containsMinPaintWear = minPaintWear?.let { (minPaintWearRangeMin..maxPaintWearRangeMax).contains(it) } ?: false
                val containsMaxPaintWear = maxPaintWear?.let { (minPaintWearRangeMin..maxPaintWearRangeMax).contains(it) } ?: false
                val context = get()
                var choicesFound = true
                if (minPaintWear == null && maxPaintWear != null) {
                    if (containsMaxPaintWear) {
                        freshCurrentSearchChoices["max_paintwear"] = mutableSetOf(Choice("", PaintWearRange.formatWear(maxPaintWear), description = String.format(context.getString(R.string.paint_wear_range_max_name), PaintWearRange.formatWear(maxPaintWear))))
                    } else {
                        choicesFound = false
                    }
                } else if (minPaintWear != null && maxPaintWear == null) {
                    if (containsMinPaintWear) {
                        freshCurrentSearchChoices["min_paintwear"] = mutableSetOf(Choice("", PaintWearRange.formatWear(minPaintWear), description = String.format(context.getString(R.string.paint_wear_range_min_name), PaintWearRange.formatWear(minPaintWear))))
                    } else {
                        choicesFound = false
                    }
                } else if (minPaintWear != null && maxPaintWear != null) {
                    if (containsMinPaintWear && containsMaxPaintWear) {
                        freshCurrentSearchChoices["min_paintwear"] = mutableSetOf(Choice("", PaintWearRange.formatWear(minPaintWear), description = String.format(context.getString(R.string.paint_wear_range_min_name), PaintWearRange.formatWear(minPaintWear))))
                        freshCurrentSearchChoices["max_paintwear"] = mutableSetOf(Choice("", PaintWearRange.formatWear(maxPaintWear), description = String.format(context.getString(R.string.paint_wear_range_max_name), PaintWearRange.formatWear(maxPaintWear))))
                    } else if (minPaintWear != maxPaintWear || maxPaintWear != "-1".toDoubleOrNull()) {
                        choicesFound = false
                    } else {
                        val uniformChoice = findPaintWearRangeHelperChoose("-1,-1")
                        if (uniformChoice == null) {
                            choicesFound = false
                        } else {
                            freshCurrentSearchChoices["min_paintwear"] = mutableSetOf(uniformChoice.copy(value = "-1"))
                            freshCurrentSearchChoices["max_paintwear"] = mutableSetOf(uniformChoice.copy(value = "-1"))
                        }
                    }
                } else {
                    choicesFound = false
                }
                // Without a removal, a pair that yields no choices changes nothing, so the
                // previous selection stays.
                shouldUpdateChoices = removeKeys.contains("min_paintwear") || removeKeys.contains("max_paintwear") || choicesFound
            }
        }
        if (shouldUpdateChoices) {
            slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices)
        }
    }

    /**
     * Looks only in this helper's wrappers: category id "paint_wear_range", group key
     * "paint_wear_range_helper", then the choice with the given value; any missing step gives
     * null.
     */
    private fun findPaintWearRangeHelperChoose(value: String): Choice? {
        val helperWrapper = filterCategoryWrappers.firstOrNull { it.category.id == "paint_wear_range" } ?: return null
        val helper = helperWrapper.category.groups.firstOrNull() {it.key == "paint_wear_range_helper"} ?: return null
        return helper.choices.firstOrNull { it.value == value }
    }

    // 专门用来合并市场搜索筛选栏用的
    private fun generatePaintWearRangeChoicesInMarketFilter(slf: FilterHelper, category: FilterCategory, removeKeys: List<String>,
                                                            filters: Map<String, MarketFilterItem>) {
        val normalFilters = mutableMapOf<String, String>()
        //先转换成普通的Map再交给通用方法处理
        filters.forEach { (key, marketFilterItem) ->
            marketFilterItem.value?.also { normalFilters[key] = it }
        }
        // Converted the same way; names do not take part in paint wear matching.
        generatePaintWearRangeChoices(slf, category, normalFilters, removeKeys)
    }

    private fun generateCommonCountRangeChoices(context: Context, slf: FilterHelper, category: FilterCategory,
                                                filters: Map<String, String>, removeKeys: List<String>) {
        val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
        val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
        var shouldUpdateChoices = false
        // Keys come from the page info's minKey and maxKey; values that are not integers are
        // ignored, and descriptions come from the page's range type.
        slf.filterPageInfo[category.id]?.also {
            (it as? CommonRangeFilterPageInfo )?.also { filterPageInfo ->
                val minRecords = filters[filterPageInfo.minKey]?.toIntOrNull()
                val maxRecords = filters[filterPageInfo.maxKey]?.toIntOrNull()
                if (minRecords != null) {
                    freshCurrentSearchChoices[filterPageInfo.minKey] = mutableSetOf(Choice("", minRecords.toString(), description = filterPageInfo.rangeType.minDescription(context, true, minRecords.toString())))
                    shouldUpdateChoices = true
                }
                if (maxRecords != null) {
                    freshCurrentSearchChoices[filterPageInfo.maxKey] = mutableSetOf(Choice("", maxRecords.toString(), description = filterPageInfo.rangeType.maxDescription(context, true, maxRecords.toString())))
                    shouldUpdateChoices = true
                }

                // A removal of either key forces the update even when neither value parsed, which
                // clears the page.
                shouldUpdateChoices = if (!removeKeys.contains(filterPageInfo.minKey) && !removeKeys.contains(filterPageInfo.maxKey)) {
                    shouldUpdateChoices
                } else {
                    true
                }
            }
        }
        if (shouldUpdateChoices) {
            slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices)
        }
    }

    private fun generateAssetsCountRangeChoices(context: Context, slf: FilterHelper, category: FilterCategory,
                                                filters: Map<String, String>, removeKeys: List<String>) {
        val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
        val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
        var shouldUpdateChoices = false
        // Values are normalised through toInt and toString, so "007" is stored and shown as "7"; a
        // non-integer such as "2.5" is ignored.
        slf.filterPageInfo[category.id]?.also {
            (it as? AssetCountRangeFilterPageInfo)?.also { filterPageInfo ->
                val minRecords = filters[filterPageInfo.minKey]?.toIntOrNull()
                val maxRecords = filters[filterPageInfo.maxKey]?.toIntOrNull()
                if (minRecords != null) {
                    freshCurrentSearchChoices[filterPageInfo.minKey] = mutableSetOf(Choice("", minRecords.toString(), description = context.getString(R.string.asset_count_range_min, minRecords.toString())))
                    shouldUpdateChoices = true
                }
                if (maxRecords != null) {
                    freshCurrentSearchChoices[filterPageInfo.maxKey] = mutableSetOf(Choice("", maxRecords.toString(), description = context.getString(R.string.asset_count_range_max, maxRecords.toString())))
                    shouldUpdateChoices = true
                }

                shouldUpdateChoices = if (!removeKeys.contains(filterPageInfo.minKey) && !removeKeys.contains(filterPageInfo.maxKey)) {
                    shouldUpdateChoices
                } else {
                    true
                }
            }
        }
        if (shouldUpdateChoices) {
            slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices)
        }
    }

    // 专门用来合并市场搜索筛选栏用的
    private fun generateAssetsCountRangeChoicesInMarketFilter(context: Context, slf: FilterHelper, category: FilterCategory,
                                                              removeKeys: List<String>, filters: Map<String, MarketFilterItem>) {
        val normalFilters = mutableMapOf<String, String>()
        //先转换成普通的Map再交给通用方法处理
        filters.forEach { (key, marketFilterItem) ->
            marketFilterItem.value?.also { normalFilters[key] = it }
        }
        // Same conversion; the context is kept for the count descriptions.
        generateAssetsCountRangeChoices(context, slf, category, normalFilters, removeKeys)
    }

    private fun generatePaintSeedChoices(slf: FilterHelper, category: FilterCategory, filters: Map<String, String>, removeKeys: List<String>) {
        val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
        val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
        var shouldUpdateChoices = false
        // Groups are walked from last to first; since the search map is keyed by group key, when
        // two groups share a key the one with the lower index is written last and wins.
        for (index in category.groups.lastIndex downTo 0) {
            val group = category.groups[index]
            if (group.groupType == FilterGroup.Type.PAINT_SEED_SEARCH_BOX) {
                val choice = group.choices.firstOrNull()
                // The search box's key is its first choice's filter key, or the group key when it
                // has none.
                val key = choice?.filterKey ?: group.key
                if (filters.containsKey(key)) {
                    val selectValue = filters[key] ?: continue
                    // The typed value becomes both name and value of a new Choice, with
                    // "paintseed" in the same third position that generateESportsChoices fills
                    // with the filter key.
                    val paintSeedChoice = Choice(selectValue, selectValue, "paintseed")
                    selectedChoices[group.id] = mutableSetOf(paintSeedChoice)
                    freshCurrentSearchChoices[group.key] = mutableSetOf(paintSeedChoice)
                    shouldUpdateChoices = true
                } else if(removeKeys.contains(key)) {
                    shouldUpdateChoices = true
                } else {
                    continue
                }
            } else {
                group.choices.forEach { choice ->
                    val filterKey = choice.filterKey ?: group.key
                    if (filters.containsKey(filterKey)) {
                        val selectValue = filters[filterKey] ?: return@forEach
                        // Other groups allow one choice, matched against the whole value without
                        // splitting; a present key forces an update even with no match, which
                        // clears that group.
                        if (choice.value == selectValue) {
                            selectedChoices[group.id] = mutableSetOf(choice)
                            freshCurrentSearchChoices[group.key] = mutableSetOf(choice)
                        }
                        shouldUpdateChoices = true
                    } else if (removeKeys.contains(filterKey)) {
                        shouldUpdateChoices = true
                    }
                }
            }
        }
        if (shouldUpdateChoices) {
            slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices)
        }
    }

    // 专门用来合并市场搜索筛选栏用的
    private fun generatePaintSeedChoicesInMarketFilter(marketFilterSession: MarketFilterSession?, slf: FilterHelper, category: FilterCategory,
                                                      filters: Map<String, MarketFilterItem>) {
        // Runs only when the session has linked keys and at least one incoming key is among them;
        // the later !! relies on this check.
        if (marketFilterSession?.linkedKeys.isNullOrEmpty()) return
        if (!filters.keys.any {
            marketFilterSession!!.linkedKeys.contains(it)
            }) return
        val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
        val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
        var shouldUpdateChoices = false
        for (index in category.groups.lastIndex downTo 0) {
            val group = category.groups[index]
            if (group.groupType == FilterGroup.Type.PAINT_SEED_SEARCH_BOX) {
                val choice = group.choices.firstOrNull()
                val key = choice?.filterKey ?: group.key
                if (filters.containsKey(key)) {
                    // A present key with a null value still forces an update, which clears that
                    // group.
                    val selectValue = filters[key]?.value
                    if (selectValue != null) {
                        val paintSeedChoice = Choice(selectValue, selectValue, "paintseed")
                        selectedChoices[group.id] = mutableSetOf(paintSeedChoice)
                        freshCurrentSearchChoices[group.key] = mutableSetOf(paintSeedChoice)
                    }
                    shouldUpdateChoices = true
                } else {
                    continue
                }
            } else {
                group.choices.forEach { choice ->
                    val filterKey = choice.filterKey ?: group.key
                    if (filters.containsKey(filterKey)) {
                        val valueSequence = filters[filterKey]?.name
                        val selectValue = filters[filterKey]?.value
                        if (selectValue != null) {
                            // A non-empty name is matched against choice names; otherwise the
                            // value is matched against choice values.
                            if (valueSequence.isNullOrEmpty()) {
                                if (choice.value == selectValue) {
                                    selectedChoices[group.id] = mutableSetOf(choice)
                                    freshCurrentSearchChoices[group.key] = mutableSetOf(choice)
                                }
                            } else {
                                if (choice.name == valueSequence) {
                                    selectedChoices[group.id] = mutableSetOf(choice)
                                    freshCurrentSearchChoices[group.key] = mutableSetOf(choice)
                                }
                            }
                        }
                        shouldUpdateChoices = true
                    }
                }
            }
        }
        if (shouldUpdateChoices) {
            // Every linked key is dropped from both state maps before the update, so linked keys
            // the update does not set again are gone.
            marketFilterSession!!.linkedKeys.forEach {
                slf.selectedChoices.remove(it)
                slf.selectedFilters.remove(it)
            }
            slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, selectedChoices)
        }
    }

    private fun generatePriceRangeChoices(slf: FilterHelper, category: FilterCategory, removeKeys: List<String>,
                                          filters: Map<String, String>, keyDisplayCurrencyInfo: CurrencyInfo? = null, keyMinPrice: String? = null, keyMaxPrice: String? = null) {
        val selectedChoices = mutableMapOf<String, MutableSet<Choice>>()
        val freshCurrentSearchChoices = mutableMapOf<String, MutableSet<Choice>>()
        // The currency falls back to the current formatter's currency when the caller gives none.
        val displayCurrencyInfo = keyDisplayCurrencyInfo ?: CurrencyFormatter.currencyInfo
        var priceRangeDisplayMinPrice = keyMinPrice
        var priceRangeDisplayMaxPrice = keyMaxPrice
        var shouldUpdateChoices = false
        val fpi = slf.filterPageInfo[category.id]
        if (fpi != null) {
            category.groups.forEach { group ->
                group.choices.forEach { choice ->
                    val filterKey = choice.filterKey ?: group.key
                    // Each matching choice is copied with the raw value. max_price and
                    // max_total_cost share the max display slot, min_price and min_total_cost the
                    // min slot, so when both kinds are present the later one in group order wins.
                    if (filters.containsKey(filterKey)) {
                        val value = filters[filterKey] ?: return@forEach
                        freshCurrentSearchChoices[filterKey] = mutableSetOf(choice.copy(value = value))
                        // Display prices are formatted here only when the caller gave neither; if
                        // the caller gives one, the other stays null.
                        if (keyMinPrice == null && keyMaxPrice == null) {
                            when (filterKey) {
                                "max_price" -> priceRangeDisplayMaxPrice = CurrencyFormatter.formatPriceStringAsCurrency(value)
                                "min_price" -> priceRangeDisplayMinPrice = CurrencyFormatter.formatPriceStringAsCurrency(value)
                                "max_total_cost" -> priceRangeDisplayMaxPrice = CurrencyFormatter.formatPriceStringAsCurrency(value)
                                "min_total_cost" -> priceRangeDisplayMinPrice = CurrencyFormatter.formatPriceStringAsCurrency(value)
                            }
                        }
                        shouldUpdateChoices = true
                    } else if (removeKeys.contains(filterKey)) {
                        shouldUpdateChoices = true
                    }
                }
            }
        }
        if (shouldUpdateChoices) {
            // With only removals both display prices are null, so the page's stored prices are
            // cleared too.
            slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices,
                    selectedChoices,
                    priceRangeDisplayCurrencyInfo = displayCurrencyInfo,
                    priceRangeDisplayMinPrice = priceRangeDisplayMinPrice,
                    priceRangeDisplayMaxPrice = priceRangeDisplayMaxPrice)
        }
    }

    // 专门用来合并市场搜索筛选栏用的
    private fun generatePriceRangeChoicesInMarketFilter(slf: FilterHelper, category: FilterCategory, removeKeys: List<String>,
                                                        filters: Map<String, MarketFilterItem>) {
        // Display prices are taken from each item's own displayPrice rather than formatted from
        // the raw value, and the currency is the formatter's current one.
        val normalFilters = mutableMapOf<String, String>()
        //先转换成普通的Map再交给通用方法处理
        filters.forEach { (key, marketFilterItem) ->
            marketFilterItem.value?.also { normalFilters[key] = it }
        }
        val displayCurrencyInfo = CurrencyFormatter.currencyInfo
        var priceRangeDisplayMinPrice: String? = null
        var priceRangeDisplayMaxPrice: String? = null
        val fpi = slf.filterPageInfo[category.id]
        if (fpi != null) {
            category.groups.forEach { group ->
                group.choices.forEach { choice ->
                    val filterKey = choice.filterKey ?: group.key
                    if (filters.containsKey(filterKey)) {
                        val value = filters[filterKey] ?: return@forEach
                        when (filterKey) {
                            "max_price" -> priceRangeDisplayMaxPrice = value.displayPrice
                            "min_price" -> priceRangeDisplayMinPrice = value.displayPrice
                            "max_total_cost" -> priceRangeDisplayMaxPrice = value.displayPrice
                            "min_total_cost" -> priceRangeDisplayMinPrice = value.displayPrice
                        }
                    }
                }
            }
        }
        generatePriceRangeChoices(slf, category, removeKeys, normalFilters, displayCurrencyInfo, priceRangeDisplayMinPrice, priceRangeDisplayMaxPrice)
    }

    private fun generatePatchChoices(slf: FilterHelper, category: FilterCategory, filters: Map<String, String>, removeKeys: List<String>) {
        val freshCurrentSearchChoices: MutableMap<String, MutableSet<Choice>> = mutableMapOf()
        val freshSelectedChoices: MutableMap<String, MutableSet<Choice>> = mutableMapOf()
        val processedKeys: MutableMap<String, Boolean> = mutableMapOf()
        val freshPatchTaggedItems: MutableList<TaggedItem> = mutableListOf()
        // processedKeys records, per filter key, whether a choice has matched; the custom branch
        // checks it, and the entry exists for every key present in filters.
        filters.keys.forEach { key ->
            processedKeys[key] = false
        }
        var shouldUpdateChoices = false
        slf.filterPageInfo[category.id]?.also {
            category.groups.forEach { group ->
                group.choices.forEach { choice ->
                    val groupKey = choice.filterKey ?: group.key
                    if (filters.containsKey(groupKey)) {
                        val selectValues = filters[groupKey] ?: return@forEach
                        if (selectValues.split(",").contains(choice.value)) {
                            getChoices(freshCurrentSearchChoices, groupKey).add(choice)
                            processedKeys[groupKey] = true
                            shouldUpdateChoices = true
                        } else {
                            // A value that names no listed choice reaches the custom choice: its
                            // ids are resolved, and the custom choice is added once per key when
                            // at least one id resolves. Example: "101,102" where only 101 is a
                            // known patch adds the custom choice with that one tagged item.
                            if (choice.value == getPatchCustomChoice().value) {
                                if (processedKeys[groupKey]!!) {
                                    return@forEach
                                }
                                val validPatchTaggedItems = findPatchTaggedItems(selectValues) ?: return@forEach
                                if (validPatchTaggedItems.isEmpty()) return@forEach
                                freshPatchTaggedItems.addAll(validPatchTaggedItems)
                                processedKeys[groupKey] = true
                                getChoices(freshCurrentSearchChoices, groupKey).add(getPatchCustomChoice())
                                shouldUpdateChoices = true
                            }
                        }
                    } else if (removeKeys.contains(groupKey)) {
                        shouldUpdateChoices = true
                    }
                }
            }
        }
        if (shouldUpdateChoices) {
            // The section map stays empty; tagged items found across all keys go to the page
            // together.
            slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, freshSelectedChoices, patchTaggedItems = freshPatchTaggedItems)
        }
    }

    // 专门用来合并市场搜索筛选栏用的
    private fun generatePatchChoicesInMarketFilter(slf: FilterHelper, category: FilterCategory, removeKeys: List<String>,
                                                   filters: Map<String, MarketFilterItem>) {
        val normalFilters = mutableMapOf<String, String>()
        //先转换成普通的Map再交给通用方法处理
        filters.forEach { (key, marketFilterItem) ->
            marketFilterItem.value?.also { normalFilters[key] = it }
        }
        // Converted the same way before the shared patch logic.
        generatePatchChoices(slf, category, normalFilters, removeKeys)
    }

    private fun generateStickerChoices(slf: FilterHelper, category: FilterCategory, removeKeys: List<String>,
                                       filters: Map<String, String>) {
        val freshCurrentSearchChoices: MutableMap<String, MutableSet<Choice>> = mutableMapOf()
        val freshSelectedChoices: MutableMap<String, MutableSet<Choice>> = mutableMapOf()
        val processedKeys: MutableMap<String, Boolean> = mutableMapOf()
        val freshPatchTaggedItems = mutableMapOf<Int, TaggedItem>()
        // slotFormat holds the flag of the last parsed custom value; with no custom parse it stays
        // false.
        var slotFormat = false
        filters.keys.forEach { key ->
            processedKeys[key] = false
        }
        var shouldUpdateChoices = false
        slf.filterPageInfo[category.id]?.also {
            category.groups.forEach { group ->
                group.choices.forEach { choice ->
                    val groupKey = choice.filterKey ?: group.key
                    if (filters.containsKey(groupKey)) {
                        val selectValues = filters[groupKey] ?: return@forEach
                        if (selectValues.split(",").contains(choice.value)) {
                            getChoices(freshCurrentSearchChoices, groupKey).add(choice)
                            processedKeys[groupKey] = true
                            shouldUpdateChoices = true
                        } else {
                            if (choice.value == getStickerCustomChoice().value) {
                                if (processedKeys[groupKey]!!) {
                                    return@forEach
                                }
                                // Sticker values that name no listed choice are parsed into
                                // position-indexed tagged items and added once per key, as for
                                // patches.
                                val (slotForm, stickerTaggedItem) = parseStickerTaggedItems(selectValues)
                                if (slotForm == null) return@forEach
                                if (stickerTaggedItem == null || stickerTaggedItem.isEmpty()) return@forEach
                                freshPatchTaggedItems.putAll(stickerTaggedItem)
                                slotFormat = slotForm
                                processedKeys[groupKey] = true
                                getChoices(freshCurrentSearchChoices, groupKey).add(getStickerCustomChoice())
                                shouldUpdateChoices = true
                            }
                        }
                    } else if (removeKeys.contains(groupKey)) {
                        shouldUpdateChoices = true
                    }
                }
            }
        }
        if (shouldUpdateChoices) {
            // Both extra arguments are always non-null here, so the page's tagged items and
            // position flag are always replaced, empty and false when nothing was parsed.
            slf.updatePageInfoChoice(category.id, freshCurrentSearchChoices, freshSelectedChoices, stickerTaggedItems = freshPatchTaggedItems,
                    stickerTaggedItemsPositionFixed = slotFormat)
        }
    }

    // 专门用来合并市场搜索筛选栏用的
    private fun generateStickerChoicesInMarketFilter(slf: FilterHelper, category: FilterCategory, removeKeys: List<String>,
                                                     filters: Map<String, MarketFilterItem>) {
        val normalFilters = mutableMapOf<String, String>()
        //先转换成普通的Map再交给通用方法处理
        filters.forEach { (key, marketFilterItem) ->
            marketFilterItem.value?.also { normalFilters[key] = it }
        }
        // Converted the same way; names play no part in sticker matching.
        generateStickerChoices(slf, category, removeKeys, filters = normalFilters)
    }

    fun updateFilterCategoryWrappers(newFilters: List<FilterCategoryWrapper>) {
        // Page infos are rebuilt for the new wrappers, while selectedFilters and selectedChoices
        // are kept and no search is made.
        filterCategoryWrappers.clear()
        filterCategoryWrappers.addAll(newFilters)
        filterPageInfo.clear()
        filterPageInfo.putAll(generateFilterPageInfo())
    }

    fun setSearchText(searchText: String, performSearch: Boolean = true) {
        this.searchText = searchText
        this.performSearch(performSearch)
    }

    fun sync(newFilterHelper: FilterHelper, performSearch: Boolean = false) {
        // Copies the other helper's text, filters and choice sets (each set copied), rebuilds page
        // infos from this helper's wrappers, then copies per-page state. Page ids only the other
        // helper has are ignored. lastFilter is left alone, so the following search can be skipped
        // if it equals this helper's last one.
        selectedFilters.clear()
        selectedChoices.clear()
        filterPageInfo.clear()
        this.searchText = newFilterHelper.searchText
        newFilterHelper.getSelectedFilters().forEach { (key, value) ->
            selectedFilters[key] = value
        }
        newFilterHelper.getCurrentSearchChoices().forEach { (key, choices) ->
            selectedChoices[key] = choices.toMutableSet()
        }
        filterPageInfo.putAll(generateFilterPageInfo())
        updateCurrentAllFilterPageInfo(newFilterHelper.getCurrentAllFilterPageInfo())
        this.performSearch(performSearch)
    }

    /**
     * Returns the live map, not a copy; sync reads it from the other instance.
     */
    private fun getCurrentAllFilterPageInfo(): Map<String, FilterPageInfo> {
        return filterPageInfo
    }

    private fun getSelectedFilters(): Map<String, String> {
        return selectedFilters
    }

    /**
     * The live map is returned, so a caller's changes go straight into this helper's state.
     */
    fun getCurrentSearchChoices(): MutableMap<String, MutableSet<Choice>> {
        return selectedChoices
    }

    fun performSearch(performSearch: Boolean = true, broadcast: Boolean = true) {
        // With false nothing happens, not even the listener calls.
        if (!performSearch) {
            return
        }
        val currentSearchText = this.searchText
        val currentFilter = this.getCurrentFilters()
        actionListeners.forEach {
            it.onSearch(currentSearchText, currentFilter)
        }
        // A repeat is the same text and the same filter map. Example: after sending "" with {"a"
        // to "1"}, the same pair is skipped while {"a" to "2"} is sent.
        if (currentSearchText == lastSearchText && currentFilter.size == lastFilter.size) {
            var ignore = true
            currentFilter.forEach { (t, u) ->
                if (lastFilter[t] != u) {
                    ignore = false
                    return@forEach
                }
            }
            // With the same text and no filters on either side the search is also skipped.
            if (currentFilter.isEmpty()) {
                ignore = true
            }
            if (ignore) {
                Logger.log("same search, ignored")
                return
            }
        }
        // Paint seed history is recorded only for searches actually sent.
        logPaintSeed(currentFilter)
        // The broadcast flag goes as the string "true" or "false" under "PARAMS_KEY_BROADCAST";
        // the smart cast works because the contract is a val.
        if (this.filterHelperContract is ParamsSearchContract) {
            this.filterHelperContract.onSearchWithParams(currentSearchText, currentFilter, mapOf("PARAMS_KEY_BROADCAST" to broadcast.toString()))
        } else {
            this.filterHelperContract.onSearch(currentSearchText, currentFilter)
        }
        // The snapshot is taken only after sending, so a skipped search leaves it as it was.
        lastSearchText = currentSearchText
        lastFilter.clear()
        lastFilter.putAll(currentFilter)
    }

    fun onDestroy() {
        if (turnOnConfiguration) {
            ConfigurationManager.unregister(configurationListener)
            mIsRegisterConfigurationListener = false
        }
    }

    private fun updateCurrentAllFilterPageInfo(newFilterPageInfo: Map<String, FilterPageInfo>) {
        // Only ids present on both sides are copied, and each pair must be of the same class or an
        // IllegalArgumentException is thrown. Existing sets are emptied in place before copies
        // replace them, so any other holder of the old set objects sees them empty.
        newFilterPageInfo.forEach { (key, value) ->
            filterPageInfo[key]?.also { old ->
                if (old.javaClass != value.javaClass) {
                    throw IllegalArgumentException("filterPageInfo don't match")
                }
                old.choicesByFilterKey.forEach { (_, choices) ->
                    choices.clear()
                }
                old.choicesBySectionId.forEach { (_, choices) ->
                    choices.clear()
                }
                value.choicesByFilterKey.forEach { (filterKey, keyChoices) ->
                    old.choicesByFilterKey[filterKey] = keyChoices.toMutableSet()
                }
                value.choicesBySectionId.forEach { (sectionId, sectionChoices) ->
                    old.choicesBySectionId[sectionId] = sectionChoices.toMutableSet()
                }
                when (old) {
                    is ConfigurationFilterPageInfo -> {
                        old.run {
                            val newInfo = value as ConfigurationFilterPageInfo
                            // Origin and selection are taken over; options are merged by id,
                            // keeping existing ones and appending new ones. Example: old [A, B]
                            // and new [B, C] give [A, B, C].
                            this.origin = newInfo.origin
                            if (newInfo.options != null) {
                                if (this.options == null) {
                                    this.options = mutableListOf()
                                }
                                newInfo.options?.also {
                                    it.forEach { t ->
                                        if (this.options!!.find { n ->
                                                    n.id == t.id
                                                } == null) {
                                            this.options!!.add(t)
                                        }
                                    }
                                }
                            }
                            this.selection = newInfo.selection
                        }
                    }
                    is ESportsFilterPageInfo -> {
                        old.esportsItems.clear()
                        (value as ESportsFilterPageInfo).esportsItems.forEach { (t, u) ->
                            old.esportsItems[t] = u
                        }
                    }
                    is PatchFilterPageInfo -> {
                        val newInfo = value as PatchFilterPageInfo
                        old.taggedItems.clear()
                        old.taggedItems.addAll(newInfo.taggedItems)
                    }
                    is PriceRangeFilterPageInfo -> {
                        val newInfo = value as PriceRangeFilterPageInfo
                        old.setCurrency(newInfo.getCurrency())
                        old.setMinPrice(newInfo.getMinPrice())
                        old.setMaxPrice(newInfo.getMaxPrice())
                    }
                    is StickerFilterPageInfo -> {
                        val newInfo = value as StickerFilterPageInfo
                        old.taggedItemsPositionFixed = newInfo.taggedItemsPositionFixed
                        old.taggedItems.clear()
                        old.taggedItems.putAll(newInfo.taggedItems)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    fun isRegisterConfigurationListener(): Boolean {
        return mIsRegisterConfigurationListener
    }

    private fun logPaintSeed(currentFilter: Map<String, String>) {
        // Only a non-empty paintseed value starts the history update, which runs in GlobalScope
        // and so is not bound to this helper's lifetime.
        val paintSeed = currentFilter["paintseed"] ?: return
        if (paintSeed.isEmpty()) return
        GlobalScope.launchSafely {
            paintSeedHistoryUpdate(paintSeed)
        }
    }

    private fun getChoices(choices: MutableMap<String, MutableSet<Choice>>, key: String): MutableSet<Choice> {
        // Returns the set for the key, creating and storing an empty one first, so callers can add
        // to it directly.
        if (choices[key] == null) {
            choices[key] = mutableSetOf()
        }
        return choices[key]!!
    }

    private fun generateFilterPageInfo(): LinkedHashMap<String, FilterPageInfo> {
        // One page info per wrapper, keyed by category id. If two wrappers share an id, the later
        // page info replaces the earlier one but keeps its first position in the map.
        val result = LinkedHashMap<String, FilterPageInfo>()
        filterCategoryWrappers.forEach {
            val filterPageInfo: FilterPageInfo = when (it.config.type) {
                FilterType.ASSET -> AssetFilterPageInfo(pageId = it.category.id, wrapper = it)
                // TEXT, STATE_INVENTORY, SPECIAL_FLOAT and HEROES also use AssetFilterPageInfo,
                // which update handles by the per-key path since their type is not ASSET.
                FilterType.TEXT -> AssetFilterPageInfo(pageId = it.category.id, wrapper = it)
                FilterType.STATE_INVENTORY -> AssetFilterPageInfo(pageId = it.category.id, wrapper = it)
                FilterType.SPECIAL_FLOAT -> AssetFilterPageInfo(pageId = it.category.id, wrapper = it)
                // Without config limits the count range defaults to 2 and 200.
                FilterType.ASSET_COUNT_RANGE -> AssetCountRangeFilterPageInfo(pageId = it.category.id, wrapper = it, default = it.config.assetCountMin
                        ?: 2, upperLimit = it.config.assetCountMax ?: 200)
                FilterType.COMMON_RANGE -> CommonRangeFilterPageInfo(pageId = it.category.id, wrapper = it, defaultMinPrice = NumberBox.defaultMin(it.config.commonRange), defaultMaxPrice = NumberBox.defaultMax(it.config.commonRange))
                FilterType.PAINT_WEAR_RANGE -> PaintWearRangeFilterPageInfo(pageId = it.category.id, wrapper = it, minPaintWearRangeMin = it.config.minPaintWear, maxPaintWearRangeMax = it.config.maxPaintWear)
                FilterType.PAINT_SEED -> PaintSeedFilterPageInfo(pageId = it.category.id, wrapper = it)
                FilterType.BUDGET_RANGE -> PriceRangeFilterPageInfo(filterId = it.category.id, categoryWrapper = it)
                FilterType.PRICE_RANGE -> PriceRangeFilterPageInfo(filterId = it.category.id, categoryWrapper = it)
                FilterType.PRICE_RANGE_TRENDS,
                FilterType.RENT_UNIT_PRICE_RANGE,
                FilterType.RENT_DEPOSIT_RANGE -> PriceRangeFilterPageInfo(filterId = it.category.id, categoryWrapper = it)
                FilterType.ESPORTS -> ESportsFilterPageInfo(pageId = it.category.id, wrapper = it)
                FilterType.STICKERS -> StickerFilterPageInfo(id = it.category.id, filterCategoryWrapper = it, addCategoryTag = it.config.addTertiaryCategory)
                FilterType.PATCH -> PatchFilterPageInfo(filterId = it.category.id, categoryWrapper = it,)
                // When the wrapper's config has an origin, the options are loaded for this
                // helper's game and that origin; without one, options stay as constructed.
                FilterType.CONFIGURATION -> ConfigurationFilterPageInfo(pageId = it.category.id, wrapper = it).run {
                    this.origin = it.config.origin
                    this.origin?.also { origin ->
                        this.options = ConfigurationHelper.loadOptions(gameId, origin)
                    }
                    this
                }
                FilterType.TIME_RANGE -> TimeRangeFilterPageInfo(filterCategoryWrapper = it, id = it.category.id)
                FilterType.FADE -> FadeFilterPageInfo(wrapper = it, pageId = it.category.id)
                FilterType.HEROES -> AssetFilterPageInfo(pageId = it.category.id, wrapper = it)
                FilterType.SINGLE_INPUT -> SingleInputFilter(filterId = it.category.id, categoryWrapper = it)
            }.exhaustive
            result[it.category.id] = filterPageInfo
        }
        return result
    }
}
