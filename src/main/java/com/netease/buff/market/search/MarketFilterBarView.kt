/*
 * Builds a market list's filter bar: a side-filter button, a sort-order dropdown, a second
 * dropdown that shows order modes for most games and paint wear for one game, a fade or asset-tag
 * dropdown, rent-out-day and paint-seed dropdowns, and a check button. The companion assembles
 * side-filter category lists for the filter page. bindFilters must run first; it stores the game,
 * page and callback, creates a FilterHelper that is handed filterCallback, and restores the
 * initial selections. updateFilters later brings controls in line with new external filter items.
 * When onSearchWithParams receives the filter map, it relabels the side button, feeds the map back
 * into every dropdown, optionally forwards a per-key item map to MarketFilterManager, and finally
 * calls the search callback.
 */
package com.netease.buff.market.search

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import appcontext.AppContextHolder
import app.userinfo.config.MarketBundleConfig
import com.netease.buff.market.activity.market.util.MarketFilterItem
import com.netease.buff.market.model.AssetTag
import com.netease.buff.market.model.PaintSeedFilterGroup
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.filter.PriceRangeFilter
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FadeChoice
import com.netease.buff.market.search.model.FadeRange
import com.netease.buff.market.search.model.FilterCategory
import com.netease.buff.market.search.model.FilterCategoryConfig
import com.netease.buff.market.search.model.FilterGroup
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.R
import com.netease.buff.databinding.MarketFilterBarBinding
import extensions.createLazy
import util.dpToPx
import extensions.toLaunchable
import util.getColor
import util.getDrawable
import util.getString
import extensions.getStringFormat
import extensions.hide
import extensions.onClick
import extensions.setCompoundDrawables
import extensions.show
import app.market.filter2.FilterCategoryPicker
import app.market.filter2.FilterDropDown
import app.market.filterconfig.ChoiceOption
import app.market.filterconfig.FilterCategoryWrapper
import app.market.filterconfig.FilterChoice
import app.market.filterconfig.PaintWearRange
import app.market.filter.MarketFilterManager
import app.market.filter.MarketPage
import app.ui2.PopupHelper
import app.listing.router.PickerNavigator
import com.netease.buff.market.search.filter.ParamsSearchContract as FilterCallback
import filtering.FilterHelperContract as FilterContract
import searchfilter.PaintWearChoiceFactory

/**
 * 市场筛选栏
 */
class MarketFilterBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Holds the categories in the order createSideFilters added them, and hasMetaphysics.
         * createSideFilters sets that flag for asset tags, paint seed, patches or stickers,
         * esports, charm, name tag, paint wear and fade. It does not set it for the price range,
         * rent range, rent page filters or pay methods.
         */
        data class SideFiltersInfo(val filterCategoryWrappers: List<FilterCategoryWrapper>, val hasMetaphysics: Boolean)

        /** [createSideFilters] under the names of the goods page's trade-up list; [expandable] is not told apart. */
        @Suppress("UNUSED_PARAMETER")
        fun sideFiltersCreator(
            gameId: String, assetTags: List<AssetTag>?, paintSeedFilters: List<PaintSeedFilterGroup>?,
            patchesFilter: FilterCategoryWrapper?, stickerCharmsFilter: FilterCategoryWrapper?,
            paintWears: List<PaintWearRange.RangeItem>?, paintWearRange: List<Double>?, nameTag: Boolean,
            showESportsFilter: Boolean, fadeRange: FadeRange.Config?, expandable: Boolean, charm: Boolean
        ): SideFiltersInfo = createSideFilters(
            gameId, assetTags, paintSeedFilters = paintSeedFilters, patchFilters = patchesFilter, stickerFilters = stickerCharmsFilter,
            paintWearChoices = paintWears, paintWearRange = paintWearRange, showNameTag = nameTag, showESports = showESportsFilter,
            fadeConfig = fadeRange, supportCharm = charm
        )

        /**
         * Builds a one-group TEXT category keyed "charm" with three rows: an all row that is built
         * from a label alone, value "1" and value "0". The goods-filter title string is used as
         * both the group title and the category title, with displayMode 1.
         */
        fun createCharmFilter(): FilterCategoryWrapper{
            val app = AppContextHolder.get()
            val title = app.getString(R.string.goods_filter_title)
            val allLabel = app.getString(R.string.select_all)

            val filterAll = Choice(allLabel)
            val hasLabel = app.getString(R.string.buff_have_blessing)

            /**
             * The "1" and "0" values become the request values for the "charm" key. The all row
             * passes no value, so it keeps the Choice constructor's default.
             */
            val filterHas = Choice(hasLabel, "1")
            val noneLabel = app.getString(R.string.no_blessing)
            val filterNone = Choice(noneLabel, "0")

            val group = FilterGroup(
                title, "charm",
                choices = mutableListOf(filterAll, filterHas, filterNone)
            )

            /**
             * The category key "charm" matches the group key, so the category and its single group
             * are addressed by the same key.
             */
            val goodsFilter = FilterCategory(mutableListOf(group), app.getString(R.string.goods_filter_title), "charm")

            return FilterCategoryWrapper(goodsFilter,
                FilterCategoryConfig(filterType = FilterCategoryConfig.Type.TEXT, displayMode = 1)
            )
        }

        /**
         * Has the same shape as createCharmFilter, but the group and category are keyed "name_tag"
         * and use the name-tag strings. The all row carries no explicit value, and "1" and "0"
         * mark the two states.
         */
        fun createNameTagFilter(): FilterCategoryWrapper {
            val app = AppContextHolder.get()
            val title = app.getString(R.string.name_tag_filter_header)
            val allLabel = app.getString(R.string.name_tag_select_all)
            val all = Choice(allLabel)

            val yesLabel = app.getString(R.string.name_tag_yes)
            val yes = Choice(yesLabel, "1")
            val noLabel = app.getString(R.string.name_tag_no)
            val no = Choice(noLabel, "0")

            // The group and category both use the key "name_tag", so the single group is found
            // under the same key as its category.
            val group = FilterGroup(title, "name_tag", choices = mutableListOf(all, yes, no))
            val filter = FilterCategory(mutableListOf(group), app.getString(R.string.name_tag_filter_header), "name_tag")
            return FilterCategoryWrapper(filter,
                FilterCategoryConfig(filterType = FilterCategoryConfig.Type.TEXT, displayMode = 1)
            )
        }

        /**
         * Returns null when FilterHelper has no pay-method category for this game, so callers add
         * nothing. Otherwise it wraps the category with displayMode 1 and the other config
         * defaults.
         */
        fun createPayMethodFilter(game: String): FilterCategoryWrapper? {
            val filter = FilterHelper.findPayMethodCategory(game) ?: return null
            return FilterCategoryWrapper(filter,
                FilterCategoryConfig(displayMode = 1)
            )
        }

        /**
         * Appends categories in a fixed order: asset tags, paint seed, patches or else stickers,
         * esports, charm, name tag, paint wear, fade, price or rent range, rent page filters, pay
         * methods. The defaults matter here. For example, createSideFilters(game) with every
         * default adds the name-tag category, which sets hasMetaphysics. The price range category
         * is then also added if FilterHelper finds one for the game.
         */
        fun createSideFilters(game: String, assetTags: List<AssetTag>? = null, assetTagsAddAllChoice: Boolean = true,
                              paintSeedFilters: List<PaintSeedFilterGroup>? = null,
                              patchFilters: FilterCategoryWrapper? = null,
                              stickerFilters: FilterCategoryWrapper? = null,
                              paintWearChoices: List<PaintWearRange.RangeItem>? = null,
                              paintWearRange: List<Double>? = null,
                              showPaintWearRangeNameInFilterBar: Boolean = false,
                              showNameTag: Boolean = true,
                              showESports: Boolean = false,
                              fadeConfig: FadeRange.Config? = null,
                              showFadeRangeNameInFilterBar: Boolean = false,
                              showPayMethods: Boolean = false,
                              showPriceRangeIfMetaphysicsExists: Boolean = true, isRent: Boolean = false,
                              supportCharm: Boolean = false, paintWearChoicesAddAllChoice: Boolean = false): SideFiltersInfo {
            val filters = ArrayList<FilterCategoryWrapper>()
            // Becomes true as soon as any category that is not a price, rent or pay-method one is
            // added. It decides whether a price range follows, and it is returned to the caller.
            var hasMetaphysics = false
            val app = AppContextHolder.get()

            // A non-empty tag list sets hasMetaphysics even when no tag has type 1 or 2. Tags of
            // any other type are skipped without adding a category.
            if (assetTags != null && assetTags.isNotEmpty()) {
                // 类型 2 的资产标签按子项拆成独立的筛选项
                assetTags.forEach {
                    // A type 1 tag becomes one ASSET category holding all its items. Its key is
                    // taken from the first item, so a type 1 tag with no items makes first() throw
                    // NoSuchElementException.
                    if (it.type == 1) {
                        val filter = FilterCategory(
                                mutableListOf(it.toFilterGroup(assetTagsAddAllChoice)),
                                it.name, it.items.first().key
                        )
                        filters.add(FilterCategoryWrapper(filter, FilterCategoryConfig(filterType = FilterCategoryConfig.Type.
                        ASSET, displayMode = 1)))
                    } else if (it.type == 2) {
                        // Each inner item of a type 2 tag gets its own ASSET category, keyed and
                        // titled by that item.
                        it.items.forEach { inner ->
                            val filter = FilterCategory(
                                    mutableListOf(inner.toFilterGroup(assetTagsAddAllChoice)),
                                    inner.name, inner.key
                            )
                            filters.add(FilterCategoryWrapper(filter, FilterCategoryConfig(filterType = FilterCategoryConfig.Type.
                            ASSET, displayMode = 1)))
                        }
                    }
                }
                hasMetaphysics = true
            }

            // Every seed group goes into one "paint_seed" category. The group whose key is
            // "paintseed", if present, also supplies the style and the min and max bounds for the
            // category config.
            if (paintSeedFilters != null && paintSeedFilters.isNotEmpty()) {
                val groups = ArrayList<FilterGroup>()
                paintSeedFilters.forEach {
                    groups.add(it.toFilterGroup())
                }

                val seedRange = paintSeedFilters.firstOrNull {
                    it.key == "paintseed"
                }

                val seedFilters = FilterCategory(groups, app.getString(R.string.filter_paint_seed), "paint_seed")
                // The bounds are turned into whole-number text. They stay null when there is no
                // "paintseed" group or it lacks a bound, and the config then gets no limit on that
                // side.
                val minSeedId = seedRange?.min?.toInt()?.toString()
                val maxSeedId = seedRange?.max?.toInt()?.toString()

                filters.add(FilterCategoryWrapper(seedFilters, FilterCategoryConfig(filterType = FilterCategoryConfig.Type.PAINT_SEED,
                        displayMode = 1, paintSeedStyle = seedRange?.style, minPaintSeed = minSeedId, maxPaintSeed = maxSeedId)))
                hasMetaphysics = true
            }

            // Only one of the two is added. The let block ends in an assignment and so yields
            // Unit, which is non-null, so the sticker branch runs only when patchFilters is null.
            patchFilters?.let{
                filters.add(patchFilters)
                hasMetaphysics = true
            }?:run {
                stickerFilters?.let{
                    filters.add(stickerFilters)
                    hasMetaphysics = true
                }
            }

            // The esports category is created with an empty group list, so only its ESPORTS type
            // marks what it is.
            if (showESports) {
                val filter = FilterCategory(
                        ArrayList(), app.getString(R.string.esports_filter),"esports"
                )

                filters.add(FilterCategoryWrapper(filter,
                        FilterCategoryConfig(filterType = FilterCategoryConfig.Type.ESPORTS, displayMode = 1)))
                hasMetaphysics = true
            }

            // The charm category is added only when the caller asks for it, since supportCharm
            // defaults to false.
            if(supportCharm){
                filters.add(createCharmFilter())
                hasMetaphysics = true
            }

            // showNameTag defaults to true, so most callers get this category and, with it, a set
            // hasMetaphysics.
            if(showNameTag){
                filters.add(createNameTagFilter())
                hasMetaphysics = true
            }

            // 磨损度筛选
            if (paintWearRange != null && paintWearRange.size == 2 && paintWearChoices != null && paintWearChoices.isNotEmpty()) {
                // This block runs only when there are exactly two range bounds and at least one
                // preset. The min and max groups each start with one placeholder row: its name is
                // empty, its value null and its description a helper text. The presets go into a
                // third group, "paint_wear_range_helper".
                val groups = ArrayList<FilterGroup>()
                val minHelperText = app.getString(R.string.paint_wear_min_helper)
                val minChoices = mutableListOf(Choice(name = "", value = null, description = minHelperText))
                groups += FilterGroup(key = "min_paintwear", choices = minChoices)
                val maxHelperText = app.getString(R.string.paint_wear_max_helper)
                val maxChoices = mutableListOf(Choice(name = "", value = null, description = maxHelperText))
                groups += FilterGroup(key = "max_paintwear", choices = maxChoices)
                // 只保留区间完整的预设值
                val presetItems = paintWearChoices.filter { item -> item.range.size == 2 }
                // Items without exactly two bounds were filtered out just above, so indexing 0 and
                // 1 cannot go out of range here.
                val presetChoices = presetItems.map { filterItem ->
                    PaintWearChoiceFactory.create(filterItem.range[0], filterItem.range[1], filterItem.defaultDisplayName, filterItem.decimalPlaces)
                }.toMutableList()
                // The optional all row is inserted at index 0 so that it appears before the
                // presets. It is marked with the ALL type value rather than a request value.
                if (paintWearChoicesAddAllChoice) {
                    presetChoices.add(0, Choice(name = app.getString(R.string.theme_group_all), type = Choice.Type.ALL.value))
                }
                groups += FilterGroup(key = "paint_wear_range_helper", choices = presetChoices)
                val filter = FilterCategory(groups, app.getString(R.string.theme_paint_wear_range_selector), "paint_wear_range")
                // Uses displayMode 2, unlike the other categories. The overall bounds from
                // paintWearRange go in as minFilterKey and maxFilterKey after
                // PaintWearRange.formatWear. Whether the chosen range is named in the bar follows
                // showPaintWearRangeNameInFilterBar.
                filters.add(FilterCategoryWrapper(filter, FilterCategoryConfig(filterType = FilterCategoryConfig.Type.PAINT_WEAR_RANGE,
                        displayMode = 2,
                        minFilterKey = PaintWearRange.formatWear(paintWearRange[0]), maxFilterKey = PaintWearRange.formatWear(paintWearRange[1]), hasFilterInFilterBar = showPaintWearRangeNameInFilterBar)))
                hasMetaphysics = true
            }

            // 渐变色
            if (fadeConfig != null) {
                // FadeRange builds the whole fade category from the config.
                filters.add(FadeRange.createFilter(app, fadeConfig, hasFilterInFilterBar = showFadeRangeNameInFilterBar))
                hasMetaphysics = true
            }

            // A price or rent range is added only after at least one earlier category, and only
            // when the flag allows it. A missing category from FilterHelper adds nothing.
            if (hasMetaphysics && showPriceRangeIfMetaphysicsExists) {
                if (isRent) {
                    FilterHelper.getRentRangeCategory(game)?.let {
                        // The rent range accepts up to nine integer digits and an optional point
                        // with up to two decimals. For example, "123.45" and "12." match, while
                        // "1.234" and a ten-digit integer do not.
                        filters.add(FilterCategoryWrapper(it, FilterCategoryConfig(filterType = FilterCategoryConfig.Type.COMMON_RANGE,
                                rangeFormat = "^[0-9]{0,9}(\\.[0-9]{0,2})?$", rangeInputType = 2,
                                rangeFormatMode = FilterCategoryConfig.Mode.RENT)))
                    }
                } else {
                    FilterHelper.findPriceRangeCategory(game)?.let {
                        filters.add(FilterCategoryWrapper(it, FilterCategoryConfig(filterType = FilterCategoryConfig.Type.PRICE_RANGE)))
                    }
                }
            }

            // Renting pages also get every wrapper registered for the single-goods renting page. A
            // null lookup adds nothing, and none of these wrappers affect hasMetaphysics.
            if (isRent) {
                filters += FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.MARKET_SINGLE_GOODS_RENTING)?.second ?: emptyList()
            }
            // Pay methods come last and do not count toward hasMetaphysics.
            if (showPayMethods) {
                createPayMethodFilter(game)?.let { filters.add(it) }
            }
            return SideFiltersInfo(filters, hasMetaphysics)
        }
    }

    /**
     * Inflates the bar's layout and attaches it to this view, so the children below exist as soon
     * as construction ends.
     */
    private val binding = MarketFilterBarBinding.inflate(LayoutInflater.from(context), this, true)

    private val sideFilterView: TextView = binding.filterBarSideFilter
    /**
     * For most games this shows the order mode. For the game that has a paint-wear config, this
     * same view becomes the paint-wear dropdown, which is why the paint-wear code shows, hides and
     * labels orderModeView.
     */
    private val sortOrderView: TextView = binding.filterBarDropDown1
    private val orderModeView: TextView = binding.filterBarDropDown2
    /**
     * Shows the fade range. When bindFilters gets asset tags but no fade config, the asset-tag
     * dropdown is anchored on this view instead.
     */
    private val fadeView: TextView = binding.filterBarDropDown3
    private val rentOutView: TextView = binding.filterBarDropDown4
    private val paintSeedView: TextView = binding.filterBarDropDown5
    private val checkButton = binding.filterBarCheckButton
    val iconRight: TextView = binding.filterBarRightIcon

    /**
     * 14dp converted to pixels; it is the drawn size of the side-filter icon.
     */
    val iconSize = resources.dpToPx(14)

    /**
     * These strings are read lazily, so resources are fetched only when a label is first needed.
     */
    private val unspecifiedSortOrderText: String by lazy { getString(R.string.filter_sort_order) }
    private val unspecifiedOrderModeText: String by lazy { getString(R.string.filter_order_mode) }
    private val unspecifiedOrderModeTextSelected: String by lazy { getString(R.string.filter_order_mode_selected) }
    private val unspecifiedPaintWearRangeTextSelected: String by lazy { getString(R.string.theme_paint_wear_range_selector) }
    private val emptyFilterText: String by lazy { getString(R.string.filter_category_no_filter) }

    /**
     * mutate() gives this view its own drawable state, so the colour filters set below do not tint
     * other users of the same drawable resource.
     */
    private val filterDrawable: Drawable by lazy { getDrawable(R.drawable.filter_bar_side_filter).mutate() }
    private val filterIconSize = iconSize
    /**
     * These are the row background colours for every dropdown: highlight for the selected row,
     * normal for the rest.
     */
    private val highlightColor = getColor(R.color.popup_item_selected)
    private val normalColor = getColor(R.color.popup_item_normal)

    /**
     * This callback is handed to each FilterHelper that bindFilters creates. isActive forwards to
     * searchCallback, which bindFilters assigns before it builds the helper.
     */
    private val filterCallback: FilterCallback = object : FilterCallback {
        override fun isActive() = searchCallback.isActive()

        // Runs in a fixed order: relabel the side button, push the filters into the dropdowns,
        // optionally sync with the manager, and then call onSearch. onSearch is called whenever
        // the helper has been assigned, whether or not unifying is on.
        override fun onSearchWithParams(text: String?, filters: Map<String, String>, params: Map<String, String>) {
            // bindFilters assigns filterHelper only after constructing it. Until then, incoming
            // searches are dropped, and searchCallback is not notified.
            if (!::filterHelper.isInitialized) {
                return
            }

            // An empty display name means no side filter is active. The button then turns
            // secondary grey with the no-filter text; otherwise it turns highlight-coloured and
            // shows the names.
            val modes = filterHelper.getFilterPageDisplayName(context)
            if (modes.isEmpty()) {
                filterDrawable.colorFilter = PorterDuffColorFilter(this@MarketFilterBarView.getColor(R.color
                        .text_secondary), PorterDuff.Mode.SRC_IN)
                // The drawable is set on the view again after its colour filter changes, at the
                // same fixed icon size.
                sideFilterView.setCompoundDrawables(null, null, filterDrawable, null, filterIconSize, filterIconSize)
                sideFilterView.setTextColor(sideFilterView.getColor(R.color.text_secondary))
                sideFilterView.text = emptyFilterText
            } else {
                filterDrawable.colorFilter = PorterDuffColorFilter(this@MarketFilterBarView.getColor(R.color
                        .text_highlight), PorterDuff.Mode.SRC_IN)
                sideFilterView.setCompoundDrawables(null, null, filterDrawable, null, filterIconSize, filterIconSize)
                sideFilterView.setTextColor(sideFilterView.getColor(R.color.text_highlight))
                sideFilterView.text = modes
            }

            // Feeds the full map back into each dropdown so that their labels follow changes that
            // did not start from them. Each of these reads only its own keys, and the null-safe
            // calls skip dropdowns that bindFilters did not create.
            applyPaintWearFilters(filters)
            applyFadeFilters(filters)
            applyRentOutFilters(filters)
            assetTagFilter?.restoreFromTagIds(filters)
            paintSeedFilter?.syncFilters(filters)

            // Builds one MarketFilterItem per key, keeping the map's order. Price keys get the
            // helper's choice values plus the price page's bounds. "tag_ids" is replaced by one
            // entry per ASSET category. Any other key gets its value plus the joined names of its
            // current choices. A blank joined text becomes null.
            if (shouldUnify) {
                val realFilters = LinkedHashMap<String, MarketFilterItem>()
                filters.forEach { entry ->
                    when (entry.key) {
                        "min_price", "max_price"-> {
                            // Joins the values of the helper's current choices for this price key,
                            // with a null value counting as empty text. A blank result becomes
                            // null.
                            val price = (filterHelper.getCurrentSearchChoices()[entry.key]?.joinToString(",") { it.value ?: ""
                            })?.takeIf { !it.isBlank() }
                            // If the price-range page is missing or is not a PriceRangeFilter, the
                            // cast yields null and both bounds stay null.
                            val ui = filterHelper.getFilterPageInfoById(FilterCategoryConfig.Type.PRICE_RANGE.value) as? PriceRangeFilter
                            val minUi = ui?.getMinPrice()
                            val maxUi = ui?.getMaxPrice()
                            realFilters[entry.key] = MarketFilterItem(entry.value, price, if (entry.key == "min_price") minUi else maxUi)
                        }
                        "tag_ids" -> {
                            // No entry is stored under "tag_ids" itself. Each ASSET category with
                            // page info gets an entry under its own key, with its "tag_ids" choice
                            // values and names joined by commas.
                            val filterPageInfoMap = filterHelper.getFilterPageInfoMap()
                            filterHelper.filterCategoryWrappers.forEach { wrapper ->
                                if (wrapper.config.filterType == FilterCategoryConfig.Type.
                                                ASSET) {
                                    filterPageInfoMap[wrapper.category.key]?.let { info ->
                                        val choice = info.choicesByFilterKey["tag_ids"]
                                        realFilters[wrapper.category.key] = MarketFilterItem((choice?.mapNotNull { it.value }?.joinToString(","))?.takeIf { !it.isBlank() },
                                                (info.choicesByFilterKey["tag_ids"]?.joinToString(",") { it.name })?.takeIf { !it.isBlank() })
                                    }
                                }
                            }
                        }
                        else -> realFilters[entry.key] = MarketFilterItem(entry.value, (filterHelper.getCurrentSearchChoices()[entry.key]?.joinToString(",") { it.name })?.takeIf {
                            !it.isBlank()
                        })
                    }
                }

                // When the key is missing, broadcast stays true. A present value turns into true
                // only when it reads "true", ignoring case; any other text gives false.
                val broadcast = params?.get("PARAMS_KEY_BROADCAST")?.toBoolean() ?: true

                // Nothing is synced when no manager was bound. Otherwise the manager receives its
                // own session id, along with the stored game and page.
                unifyHelper?.let {
                    it.syncFilters(it.sessionId, game,
                            page, realFilters, broadcast)
                }
            }
            // The search callback gets null text and the raw filter map, not the unified items.
            searchCallback.onSearch(null, filters)
        }
    }

    /**
     * bindFilters overwrites this default; the trade-up overload passes false.
     */
    private var shouldUnify: Boolean = true

    /**
     * Read from MarketBundleConfig when the view is built and written back together with it by
     * setCheckButtonSelected. The check button therefore starts from the last saved switch state.
     */
    private var sameGoods: Boolean = MarketBundleConfig.marketBundleSameGoodsSwitch

    /**
     * Starts with null, which is the "no order mode" row. For one game id an extra mode "5" comes
     * first, followed by price ascending "2" and price descending "1". The lambda reads the
     * lateinit game, so evaluating it before bindFilters throws.
     */
    private val orderModes: List<Choice?> by createLazy {
        mutableListOf<Choice?>(null).apply {
            if (game == "dota2") {
                add(Choice(this@MarketFilterBarView.getString(R.string.order_mode_extra), "5"))
            }
            add(Choice(this@MarketFilterBarView.getString(R.string.theme_sort_price_asc), "2"))
            add(Choice(this@MarketFilterBarView.getString(R.string.theme_sort_price_desc), "1"))
        }
    }

    /**
     * Binds one paint-wear row and its click. The all row clears the range, and a preset row
     * stores its range. Any other row, the custom one, opens the side filter page through the side
     * button instead. The field is set before updatePaintWearChoices runs because that method
     * labels the view from the field.
     */
    private val paintWearPopupCallback: ((view: View, data: FilterChoice, popup: PopupWindow) -> Unit) = { view, data,
                                                                                                          window ->
        (view as TextView).text = data.displayText
        view.setBackgroundColor(if (data.selected) highlightColor else normalColor)
        view.onClick {
            window.dismiss()
            when (data) {
                is FilterChoice.AllChoice -> {
                    paintWearChoice = null
                    updatePaintWearChoices(null)
                }
                is FilterChoice.Predefined -> {
                    paintWearChoice = data.choice
                    updatePaintWearChoices(data.choice)
                }
                else -> sideFilterView.performClick()
            }
        }
    }

    /**
     * Binds one rent-day row. Any row that is not Predefined, such as the all row, sets the day to
     * null, which clears the filter.
     */
    private val rentOutPopupCallback: ((view: View, data: ChoiceOption, popup: PopupWindow) -> Unit) = { view, data,
                                                                                                        window ->
        (view as TextView).text = data.getDisplay()
        view.setBackgroundColor(if (data.isSelected()) highlightColor else normalColor)
        view.onClick {
            window.dismiss()
            rentOutDay = (data as? ChoiceOption.Predefined)?.choice
            updateRentOutChoices(rentOutDay)
        }
    }

    /**
     * Mirrors the paint-wear callback for fade rows: the all row clears, a range row stores its
     * range, and any other row opens the side filter page.
     */
    private val fadePopupCallback: ((view: View, data: FadeChoice, popup: PopupWindow) -> Unit) = { view, data,
                                                                                                   window ->
        (view as TextView).text = data.text
        view.setBackgroundColor(if (data.isSelected) highlightColor else normalColor)
        view.onClick {
            window.dismiss()
            when (data) {
                is FadeChoice.All -> {
                    fadeRange = null
                    updateFadeChoices(data.config, null)
                }
                is FadeChoice.Range -> {
                    fadeRange = data.range
                    updateFadeChoices(data.config, data.range)
                }
                else -> sideFilterView.performClick()
            }
        }
    }

    /**
     * Created only in bindFilters, and only when asset tags are given without a fade config. A
     * later bindFilters call that does not meet that condition leaves the earlier instance in
     * place.
     */
    private var assetTagFilter: FilterDropDown? = null
    /**
     * Created in bindFilters when paint-seed groups are passed, and kept across later calls that
     * pass none.
     */
    private var paintSeedFilter: FilterCategoryPicker? = null

    /**
     * It is public and lateinit. filterCallback and updateFilters check isInitialized before using
     * it, while the other update methods assume bindFilters has already run.
     */
    lateinit var filterHelper: FilterHelper
    private lateinit var searchCallback: FilterContract
    private lateinit var game: String
    private lateinit var page: MarketPage
    private var unifyHelper: MarketFilterManager? = null

    /**
     * Each of these holds what the bar currently shows. Popup clicks and the apply functions write
     * them, and the view labels read them.
     */
    private var selectedSortOrder: Choice? = null
    private var selectedOrderMode: Choice? = null
    private var maxPriceOnly: Boolean = false

    private var paintWearConfig: PaintWearRange.Config? = null
    private var paintWearChoice: PaintWearRange? = null
    private var fadeConfig: FadeRange.Config? = null
    private var fadeRange: FadeRange? = null
    private var rentOutDayChoices: List<String>? = null
    private var rentOutDay: String? = null
    /**
     * When true, a minimum and maximum both equal to -1 are kept as an "unlimited" wear range
     * instead of being dropped.
     */
    private var supportPaintWearUnlimited: Boolean = false

    /**
     * Re-syncs an already bound bar with new external filter items and returns at once if
     * bindFilters never ran. It compares a snapshot of the helper's current filters with the
     * incoming values and touches only the controls whose values differ. It then hands all items
     * to the helper's filter-bar sync. Branching uses the game parameter, while the apply
     * functions it calls use the stored game.
     */
    fun updateFilters(game: String, initFilterItems: Map<String, MarketFilterItem>, sortOrders: FilterCategory? = null,
                      showOrderMode: Boolean = true,
                      paintWearChoices: List<PaintWearRange.RangeItem>? = null, paintWearRange: List<Double>? = null,
                      fadeConfig: FadeRange.Config? = null,
                      broadcast: Boolean = true,
                      styleAssetTags: List<AssetTag>? = null,
                      syncSortOrders: Boolean = true) {
        if (!::filterHelper.isInitialized) {
            return
        }

        // This snapshot is taken before any change below, so every comparison is against the state
        // on entry.
        val currentFilters = filterHelper.getCurrentFilters()

        // Only the first group of the sort category is used. A missing or empty category hides the
        // sort view.
        if (sortOrders != null && sortOrders.groups.isNotEmpty() && sortOrders.groups[0].choices.isNotEmpty()) {
            val sortOrder = sortOrders.groups[0]
            val sortOrderFilterKey = sortOrder.key
            val currentFilterValue = currentFilters[sortOrderFilterKey]
            val paramFilterValue = initFilterItems[sortOrderFilterKey]?.value
            // Nothing happens when the values already match. Nothing happens either when they
            // differ but syncSortOrders is false.
            if (currentFilterValue != paramFilterValue) {
                if (syncSortOrders) {
                    // Choosing the sort row falls back in stages. For example, if the incoming
                    // value is "x" and no row has it, the row holding defaultValue is used; if
                    // there is none, the first row is used. When no item is given for the key, the
                    // search starts at the default.
                    val targetSortOrder = if (initFilterItems[sortOrderFilterKey] != null)
                        sortOrder.choices.firstOrNull { choice ->
                            choice.value == (initFilterItems[sortOrderFilterKey]?.value)
                        } ?: sortOrder.choices.firstOrNull { choice ->
                            choice.value == sortOrder.defaultValue
                        } ?: sortOrder.choices[0]
                    else sortOrder.choices.firstOrNull { choice ->
                        choice.value == sortOrder.defaultValue
                    } ?: sortOrder.choices[0]

                    selectedSortOrder = targetSortOrder
                    filterHelper.updateFiltersAndRelatedChoices(context, mapOf(sortOrderFilterKey to
                    selectedSortOrder!!.value), false)
                    updateSortOrderView(sortOrders)
                }
            }
        } else {
            sortOrderView.hide()
        }

        if (game == "csgo") {
            // run lets return@run leave only the paint-wear part, so the fade part below still
            // runs.
            run {
                // 磨损度筛选
                if (paintWearChoices != null && paintWearChoices.isNotEmpty() && paintWearRange != null && paintWearRange
                                .isNotEmpty() && paintWearRange.size == 2) {
                    // Any preset without exactly two bounds hides the paint-wear view and skips
                    // the rest of this part.
                    if (paintWearChoices.any { item -> item.range.size != 2 }) {
                        orderModeView.hide()
                        return@run
                    }
                    val minPaintWear = currentFilters["min_paintwear"]
                    val maxPaintWear = currentFilters["max_paintwear"]

                    val minPaintWearFromParams = initFilterItems["min_paintwear"]?.value
                    val maxPaintWearFromParams = initFilterItems["max_paintwear"]?.value
                    // 最小值与最大值同为 -1 时表示不限磨损度
                    val unlimitedRange = if (minPaintWearFromParams.isNullOrBlank()) {
                        false
                    } else {
                        (minPaintWearFromParams.toDoubleOrNull() == -1.0) && (minPaintWearFromParams == maxPaintWearFromParams)
                    }
                    // Example: the incoming min and max are both "-1" while
                    // supportPaintWearUnlimited is false. Both keys are then set to null, which
                    // clears the range. With support on, the pair is passed through, and
                    // applyPaintWearFilters accepts it as unlimited.
                    if (minPaintWear != minPaintWearFromParams || maxPaintWear != maxPaintWearFromParams) {
                        val paintWearFilters = linkedMapOf<String, String?>()
                        if (unlimitedRange && !supportPaintWearUnlimited) {
                            paintWearFilters["min_paintwear"] = null
                            paintWearFilters["max_paintwear"] = null
                        } else {
                            paintWearFilters["min_paintwear"] = minPaintWearFromParams
                            paintWearFilters["max_paintwear"] = maxPaintWearFromParams
                        }

                        // applyPaintWearFilters recomputes paintWearChoice from these keys.
                        // updatePaintWearChoices then writes that result into the helper without
                        // starting a search.
                        applyPaintWearFilters(paintWearFilters)
                        updatePaintWearChoices(paintWearChoice, false)
                    }
                } else {
                    orderModeView.hide()
                }

            }

            // Fade values are compared and applied without the preset checks used for paint wear.
            // applyFadeFilters sets fadeRange, and updateFadeChoices then writes it into the
            // helper.
            if (fadeConfig != null) {
                val minFade = currentFilters["min_fade"]
                val maxFade = currentFilters["max_fade"]

                val minFadeFromParams = initFilterItems["min_fade"]?.value
                val maxFadeFromParams = initFilterItems["max_fade"]?.value

                if (minFade != minFadeFromParams || maxFade != maxFadeFromParams) {
                    val paintWearFilters = linkedMapOf(
                        "min_fade" to minFadeFromParams,
                        "max_fade" to maxFadeFromParams
                    )
                    applyFadeFilters(paintWearFilters)
                    updateFadeChoices(fadeConfig, fadeRange, false)
                }
            } else {
                // Without a fade config the fade view is hidden. In bindFilters, the asset-tag
                // dropdown uses this same view when there is no fade config.
                fadeView.hide()
            }
        } else {
            if (showOrderMode) {
                val mode = currentFilters["mode"]

                val modeFromParams = initFilterItems["mode"]?.value

                if (mode != modeFromParams) {
                    // An incoming mode that matches no entry in orderModes gives null, so the mode
                    // is cleared rather than kept.
                    selectedOrderMode =
                        if (initFilterItems["mode"] != null) orderModes.find { it?.value == initFilterItems["mode"]?.value }
                        else null
                    filterHelper.updateFiltersAndRelatedChoices(context, mapOf("mode" to
                    selectedOrderMode?.value), false)
                    updateOrderModeView()
                }
            } else {
                orderModeView.hide()
            }
        }

        // Runs after the individual controls and passes every incoming item, the manager and the
        // broadcast flag to the helper.
        filterHelper.updateFiltersAndRelatedChoicesInMarketFilterBar(context, unifyHelper, initFilterItems,
                broadcast = broadcast)

        // Uses the same condition under which bindFilters creates the asset-tag dropdown.
        if (styleAssetTags != null && fadeConfig == null) {
            assetTagFilter?.restoreFromFilters(initFilterItems)
        }

        paintSeedFilter?.restoreFilters(initFilterItems)
    }

    /**
     * [bindFilters] under the names of the goods page's trade-up list: the page's own filters
     * ([filters]), not kept in step with the other tabs. The editor, patch value and apply switches
     * ([showEditor], [assetPatchEnabled], [autoApply]) are not told apart.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bindFilters(
        game: String, showEditor: Boolean, filters: Map<String, MarketFilterItem>, filterListener: FilterContract,
        orderBy: FilterCategory?, assetPatchEnabled: Boolean, paintWearConfig: PaintWearRange.Config?, fadeRange: FadeRange.Config?,
        sideFilters: List<FilterCategoryWrapper>, marketPage: MarketPage, paintSeedFilters: List<PaintSeedFilterGroup>?, autoApply: Boolean
    ) = bindFilters(
        game, shouldUnify = false, initFilterItems = filters, searchCallback = filterListener, sortOrders = orderBy,
        paintWearConfig = paintWearConfig, fadeConfig = fadeRange, filterConfigs = sideFilters, page = marketPage,
        paintSeedFilterGroups = paintSeedFilters
    )

    /**
     * Binds the bar to a game and page and replaces the helper with a new one on every call. It
     * first stores the state, resets the side button and assigns the helper. It then installs the
     * categories and links the paint-seed keys. Next it restores sort, rent days, and either paint
     * wear and fade or order mode, followed by the check button and the asset-tag and seed
     * dropdowns. It ends with the helper's filter-bar sync.
     */
    fun bindFilters(
            game: String, shouldUnify: Boolean = true, unifyHelper: MarketFilterManager? = null, initFilterItems:
            Map<String, MarketFilterItem> = mapOf(),
            searchCallback: FilterContract,
            showOnlyByMaxPriceCheckButton: Boolean = false,
            showSameGoods: Boolean = false,
            sortOrders: FilterCategory? = null,
            showOrderMode: Boolean = true,
            paintWearConfig: PaintWearRange.Config? = null, fadeConfig: FadeRange.Config? = null,
            filterConfigs: List<FilterCategoryWrapper>? = null, page: MarketPage,
            styleAssetTags: List<AssetTag>? = null, rentOutDayChoices: List<String>? = null,
            styleAssetTagsAutoAddAllChoice: Boolean = true,
            supportPaintWearUnlimited: Boolean = false,
            paintSeedFilterGroups: List<PaintSeedFilterGroup>? = null,
            tierPaintSeedAutoAddAllChoice: Boolean = true) {
        // These are stored before the helper exists because filterCallback and the update methods
        // read them.
        this.game = game
        this.shouldUnify = shouldUnify
        this.unifyHelper = unifyHelper
        this.searchCallback = searchCallback
        this.page = page

        this.paintWearConfig = paintWearConfig
        this.fadeConfig = fadeConfig
        this.rentOutDayChoices = rentOutDayChoices
        this.supportPaintWearUnlimited = supportPaintWearUnlimited
        // The helper starts with no categories; updateFilterCategories installs them below.
        val createFilterHelper = FilterHelper(filterCallback,
            mutableListOf(), game)
        // Resets the side button to grey with the no-filter text. This holds until the helper
        // reports active filters.
        sideFilterView.apply {
            setCompoundDrawables(null, null, filterDrawable, null, filterIconSize, filterIconSize)

            setTextColor(getColor(R.color.text_secondary))
            text = emptyFilterText
        }
        // Must be assigned before the update calls below. Methods such as updatePaintWearChoices
        // use this.filterHelper, and filterCallback ignores searches until it is set.
        filterHelper = createFilterHelper

        show()
        // Null or empty categories hide the side button. Otherwise the categories are installed in
        // the new helper.
        updateFilterCategories(createFilterHelper, filterConfigs)

        // 花纹模板筛选的各分组 key 加入同步列表
        filterConfigs?.firstOrNull { wrapper ->
            wrapper.config.filterType == FilterCategoryConfig.Type.PAINT_SEED
        }?.let { wrapper ->
            wrapper.category.groups.forEach { group ->
                unifyHelper?.linkedKeys?.add(group.key)
            }
        }
        // Only the first group of the sort category is used. Empty input hides the sort view.
        if (sortOrders != null && sortOrders.groups.isNotEmpty() && sortOrders.groups[0].choices.isNotEmpty()) {
            val sortOrder = sortOrders.groups[0]
            val sortOrderFilterKey = sortOrder.key

            // Uses the same fallback as updateFilters: the row with the incoming value, then the
            // default row, then the first row. Unlike updateFilters, the chosen value is always
            // written, even when it already matches.
            selectedSortOrder =
                if (initFilterItems[sortOrderFilterKey] != null) sortOrder.choices.find { choice ->
                    choice.value == (initFilterItems[sortOrderFilterKey]?.value)
                } ?: sortOrder.choices.find { choice -> choice.value == sortOrder.defaultValue } ?: sortOrder.choices[0]
                else sortOrder.choices.find {
                    it.value == (sortOrder.defaultValue)
                } ?: sortOrder.choices[0]

                createFilterHelper.updateFiltersAndRelatedChoices(context,
                    mapOf(sortOrderFilterKey to
                    selectedSortOrder!!.value), false)
                updateSortOrderView(sortOrders)
        } else {
            sortOrderView.hide()
        }

        // Reset on every bind, so a day from an earlier binding does not carry over.
        rentOutDay = null
        if (rentOutDayChoices != null) {
            // Only the "min_rent_out_day" item is read. Its value becomes both the shown day and
            // the helper choice, written without a search.
            val item = initFilterItems["min_rent_out_day"]
            if (item != null) {
                val filter = linkedMapOf<String, String?>(
                        "min_rent_out_day" to item.value
                )
                rentOutDay = item.value
                applyRentOutFilters(filter)
                updateRentOutChoices(rentOutDay, false)
            } else {
                // Shows the dropdown with no day selected.
                updateRentOutView(rentOutDayChoices, null)
            }
        } else {
            rentOutView.hide()
        }

        if (game == "csgo") {
            // Reset first so that applyPaintWearFilters alone decides the restored range.
            paintWearChoice = null
            if (paintWearConfig != null) {
                this.paintWearConfig = paintWearConfig
                if (initFilterItems["min_paintwear"] != null || initFilterItems["max_paintwear"] != null) {
                    val paintWearFilters = linkedMapOf(
                            "min_paintwear" to initFilterItems["min_paintwear"]?.value,
                            "max_paintwear" to initFilterItems["max_paintwear"]?.value
                    )

                    // If the incoming values fail the config checks, paintWearChoice stays null.
                    // updatePaintWearChoices then empties both wear groups in the helper.
                    applyPaintWearFilters(paintWearFilters)
                    updatePaintWearChoices(paintWearChoice, false)
                } else {
                    updatePaintWearView(paintWearConfig, null)
                }
            }else{
                // For this game the view serves only paint wear, so it is hidden when there is no
                // wear config.
                orderModeView.hide()
            }

            // Reset for the same reason as paintWearChoice: only applyFadeFilters decides the
            // restored range.
            fadeRange = null

            if (fadeConfig != null) {
                if (initFilterItems["min_fade"] != null || initFilterItems["max_fade"] != null) {
                    val paintWearFilters = linkedMapOf(
                            "min_fade" to initFilterItems["min_fade"]?.value,
                            "max_fade" to initFilterItems["max_fade"]?.value
                    )
                    applyFadeFilters(paintWearFilters)
                    updateFadeChoices(fadeConfig, fadeRange, false)
                } else {
                    updateFadeView(fadeConfig, null)
                }
            } else {
                fadeView.hide()
            }
        } else {
            // For other games, no mode from an earlier binding carries over. When the item is
            // missing or unknown, "mode" is written as null.
            selectedOrderMode = null
            if (showOrderMode) {
                selectedOrderMode =
                    if (initFilterItems["mode"] != null) orderModes.find { it?.value == initFilterItems["mode"]?.value }
                    else null

                createFilterHelper.updateFiltersAndRelatedChoices(context, mapOf("mode" to
                selectedOrderMode?.value), false)
                updateOrderModeView()
            }else{
                orderModeView.hide()
            }
        }
        // Shows at most one check button, and the max-price-only mode wins over same-goods.
        if (showOnlyByMaxPriceCheckButton) {
            checkButton.show()
            // An item whose value reads "true", ignoring case, turns the mode on; any other value
            // turns it off. The normalised "true" or "false" is written back to the helper.
            maxPriceOnly = if (initFilterItems["max_price_only"] != null) {
                val parsed = initFilterItems["max_price_only"]!!.value.toBoolean()
                createFilterHelper.updateFiltersAndRelatedChoices(context, mapOf("max_price_only" to
                parsed.toString()))
                parsed
            } else {
                false
            }

            checkButton.isChecked = maxPriceOnly

            // Each toggle stores the new state and writes it to the helper under "max_price_only".
            checkButton.setOnCheckedChangeListener { _, isChecked ->
                maxPriceOnly = isChecked
                createFilterHelper.updateFiltersAndRelatedChoices(context, mapOf("max_price_only" to
                isChecked.toString()))
            }
        } else if (showSameGoods) {
            checkButton.show()
            checkButton.text = getString(R.string.market_same_goods_switch)
            // 初始化拿缓存同步
            checkButton.isChecked = sameGoods
            // setCheckButtonSelected updates sameGoods before the helper call reads it, so the new
            // state is what gets written.
            checkButton.setOnCheckedChangeListener { _, isChecked ->
                setCheckButtonSelected(isChecked)
                createFilterHelper.updateFiltersAndRelatedChoices(context, mapOf(
                    "same_goods" to sameGoods.toString()))
            }
            createFilterHelper.updateFiltersAndRelatedChoices(context, mapOf(
                "same_goods" to sameGoods.toString()), false)
        } else {
            checkButton.hide()
        }

        // The asset-tag dropdown is anchored on fadeView, so it is created only when no fade
        // config claims that view. Its state is restored from the initial items.
        if (styleAssetTags != null && fadeConfig == null) {
            assetTagFilter = FilterDropDown(fadeView, createFilterHelper, styleAssetTags, styleAssetTagsAutoAddAllChoice)
            assetTagFilter?.restoreFromFilters(initFilterItems)
        }

        if (paintSeedFilterGroups != null) {
            // The picker is given the side button as well as its own view, along with the helper
            // and the groups.
            paintSeedFilter = FilterCategoryPicker(paintSeedView, sideFilterView, createFilterHelper, paintSeedFilterGroups, tierPaintSeedAutoAddAllChoice)
        }

        // Runs even when no groups were passed this time, so a picker from an earlier bind
        // restores from the new items.
        paintSeedFilter?.restoreFilters(initFilterItems)

        createFilterHelper.updateFiltersAndRelatedChoicesInMarketFilterBar(context, unifyHelper, initFilterItems)
    }

    /**
     * Turns the two wear keys into paintWearChoice and relabels the wear view, but only for the
     * game that has a wear config. Text that does not parse as a number counts as missing. It does
     * not write to the helper; callers do that. Example with config 0 to 1 and a preset 0 to 0.07:
     * a min of 0 and max of 0.07 is accepted as a preset; a min of 0.1 and max of 0.2 is accepted
     * as custom; a min of 1.5 gives null.
     */
    private fun applyPaintWearFilters(filters: Map<String, String?>) {
        if (game == "csgo" && paintWearConfig != null) {
            val min = filters["min_paintwear"]?.toDoubleOrNull()
            val max = filters["max_paintwear"]?.toDoubleOrNull()
            val conf = paintWearConfig!!
            // Both keys missing gives null, which means no range.
            paintWearChoice = if ((min != null || max != null)) {
                if (min != null && max == null) {
                    // A minimum given alone must lie within the config bounds, and the result
                    // keeps the maximum null.
                    if (min < conf.min || min > conf.max) null
                    else PaintWearRange(min, max, conf.min, conf.max, conf.choices.none { item ->
                        (item.range[0].toDouble() == min) && (item.range[1].toDouble() == max)
                    }.not().not())
                } else if (min == null && max != null) {
                    // A maximum given alone must lie within the config bounds, and the result has
                    // a null minimum.
                    if (max < conf.min || max > conf.max) null
                        else PaintWearRange(null, max, conf.min, conf.max,
                            !conf.choices.any { item ->
                                (item.range[0].toDouble() == min) && (item.range[1].toDouble() == max)
                            })
                } else if (min != null && max != null) {
                    // With both sides, each must lie in the config bounds, unless both are -1 and
                    // unlimited is supported. An unlimited range is never marked custom.
                    val minIsLegal = min in conf.min..conf.max
                    val maxIsLegal = max in conf.min..conf.max
                    val unlimitedRange = (min == max) && (min == -1.0)
                    if ((minIsLegal && maxIsLegal) || (unlimitedRange && supportPaintWearUnlimited)) {
                        PaintWearRange(min, max, conf.min, conf.max, conf.choices.any { item ->
                            (item.range[0].toDouble() == min) && (item.range[1].toDouble() == max)
                        }.not() && unlimitedRange.not())
                    } else {
                        null
                    }
                } else null
            } else null

            updatePaintWearView(conf, paintWearChoice)
        }
    }

    /**
     * Writes a range into the helper's "paint_wear_range" page. An unlimited range writes "-1" on
     * both sides with the special label. A regular range writes the formatted bounds, and a
     * missing side gets an empty value and no description. Null or all empties both groups. The
     * label is taken from the paintWearChoice field, not from choice, so callers set the field
     * first.
     */
    fun updatePaintWearChoices(choice: PaintWearRange?, performFilterSearch: Boolean = true) {
        if (choice != null && !choice.isAll) {
            if (choice.isUnlimited) {
                this.filterHelper.updatePageInfoChoice(
                    "paint_wear_range",
                    mutableMapOf(
                        "min_paintwear" to mutableSetOf(Choice(name = "", value = "-1",
                            description = getString(R.string
                                    .special_paint_wear_range_label))),
                        "max_paintwear" to mutableSetOf(Choice(name = "", value = "-1",
                            description = getString(R.string
                                    .special_paint_wear_range_label)))
                    ),
                    LinkedHashMap(),
                    performSearch = performFilterSearch
                )
            } else {
                // Each present bound is formatted with PaintWearRange.formatWear; a missing side
                // becomes empty text.
                val minPaintWearStr = choice.min?.let { PaintWearRange.formatWear(it.toDouble()) } ?: ""
                val maxPaintWearStr = choice.max?.let { PaintWearRange.formatWear(it.toDouble()) } ?: ""

                val minChoice = Choice(name = "", value = minPaintWearStr,
                    description = if (minPaintWearStr.isEmpty()) null
                    else getStringFormat(R.string.paint_wear_min_helper, minPaintWearStr))
                val maxChoice = Choice(name = "", value = maxPaintWearStr,
                    description = if (maxPaintWearStr.isEmpty()) null
                    else getStringFormat(R.string.paint_wear_max_helper, maxPaintWearStr))

                this.filterHelper.updatePageInfoChoice(
                    "paint_wear_range",
                    mutableMapOf(
                        "min_paintwear" to mutableSetOf(minChoice),
                        "max_paintwear" to mutableSetOf(maxChoice)
                    ),
                    LinkedHashMap(),
                    performSearch = performFilterSearch
                )
            }
        } else {
            // A null or all range empties both wear groups, which clears the wear filter in the
            // helper.
            this.filterHelper.updatePageInfoChoice(
                "paint_wear_range",
                mutableMapOf(
                    "min_paintwear" to mutableSetOf<Choice>(),
                    "max_paintwear" to mutableSetOf<Choice>()
                ),
                LinkedHashMap(),
                performSearch = performFilterSearch
            )
        }

        orderModeView.text = describePaintWearRange(paintWearChoice)
    }

    /**
     * Builds the wear label. Both sides give the range format, or the special label when
     * unlimited. One side gives the matching min or max helper text. No range gives the selector
     * title.
     */
    private fun describePaintWearRange(range: PaintWearRange?): String {
        return range?.let {
            when {
                (it.min != null && it.max != null) -> if (it.isUnlimited) getString(R.string.special_paint_wear_range_label)
                        else getStringFormat(R.string.theme_paint_wear_range_format, PaintWearRange.formatWear(it.min!!), PaintWearRange.formatWear(it.max!!))
                (it.min == null && it.max != null) -> getStringFormat(R.string.paint_wear_max_helper, PaintWearRange.formatWear(it.max!!))
                (it.max == null && it.min != null) -> getStringFormat(R.string.paint_wear_min_helper, PaintWearRange.formatWear(it.min!!))
                else -> null
            }
        } ?: unspecifiedPaintWearRangeTextSelected
    }

    /**
     * Turns the two fade keys into fadeRange and relabels the fade view. It needs the game that
     * has wear and fade, plus a fade config. Example with config 0 to 100 and a preset 80 to 100:
     * a min of "80" with no max becomes 80 to 100 and matches the preset, so it is not custom. A
     * min of "-5" is below the minimum and gives null.
     */
    private fun applyFadeFilters(filters: Map<String, String?>){
        if (game == "csgo") {
            fadeConfig?.let {conf ->
                val min = FadeRange.parse(filters["min_fade"])
                val max = FadeRange.parse(filters["max_fade"])
                fadeRange = if ((min != null || max != null)) {
                    // A missing side is filled with the config bound, which is why the checks pass
                    // a null side.
                    if (min == null || min.toInt() >= conf.min) {
                        if (max == null || max.toInt() <= conf.max) {
                            FadeRange(min?.toInt() ?: conf.min,
                                max?.toInt() ?: conf.max, conf.min, conf.max,
                                !conf.ranges.any { item ->
                                    (item.first == (min?.toInt() ?: conf.min)) && (item.last == (max?.toInt() ?: conf
                                            .max))
                                })
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else null

                updateFadeView(conf, fadeRange)
            }
        }
    }

    /**
     * Writes the range into the helper's "fade" page. Null or all clears it; otherwise
     * FadeRange.toChoices builds the choices within the config bounds. The label comes from the
     * range passed in, not from the field.
     */
    fun updateFadeChoices(fadeConfig: FadeRange.Config, range: FadeRange?, performFilterSearch: Boolean = true){
        if(range == null || range.isAll){
            filterHelper.updatePageInfoChoice("fade",
            LinkedHashMap(),
            LinkedHashMap(),
            performSearch = performFilterSearch
            )
        }else{
            filterHelper.updatePageInfoChoice("fade",
            FadeRange.toChoices(range.min, range.max,
                fadeConfig.min, fadeConfig.max),
            LinkedHashMap(),
            performSearch = performFilterSearch
            )
        }

        updateFadeView(fadeConfig, range)
    }

    /**
     * Shows the fade view with its label and rebinds its click. The popup list is rebuilt on each
     * click: an all row, one row per preset and a custom row. The preset and all rows are marked
     * against the range passed here. The custom row reads the current fadeRange field and shows
     * its text only when that range is custom and has text.
     */
    fun updateFadeView(fadeConfig: FadeRange.Config, range: FadeRange?) {
        val fadeTextView: TextView = fadeView
        fadeTextView.show()
        if (range != null && !range.isAll) {
            fadeTextView.text = range.displayText
        } else {
            fadeTextView.text = getString(R.string.market_fade_filter_range_outline)
        }

        fadeTextView.onClick {
            val choices = ArrayList<FadeChoice>()
            // The all row is selected when no range is set or when the range covers everything.
            choices.add(FadeChoice.All(fadeConfig, range == null || range.isAll,
                getString(R.string.market_fade_filter_range_align_all)))
            fadeConfig.ranges.forEach { item ->
                val data = FadeChoice.Range(fadeConfig, range != null && item.first == range.min && item.last == range.max,
                    "${FadeRange.format(item.first)} - ${FadeRange.format(item.last)}",
                        FadeRange(item.first, item.last,
                                fadeConfig.min, fadeConfig.max, false))
                choices.add(data)
            }
            val currentRange = fadeRange
            val customText = currentRange?.displayText
            if (currentRange != null && currentRange.isCustom && !customText.isNullOrBlank()) {
                choices.add(FadeChoice.Custom(fadeConfig, true, "${getString(R.string.market_fade_filter_range_custom)}: $customText"))
            } else {
                choices.add(FadeChoice.Custom(fadeConfig, false, getString(R.string.market_fade_filter_range_custom)))
            }
            PopupHelper.showDropDown(context, items = choices, bindItem = fadePopupCallback, anchor = fadeTextView,
                    gravity = Gravity.START or Gravity.BOTTOM, fallbackGravity = Gravity.START or Gravity.TOP)
        }
    }

    /**
     * Shows the wear view and rebinds its click. The label reads the paintWearChoice field, while
     * the popup marks rows against the range passed in. The all row is selected only when range is
     * null. Each preset is named by its own name, or by its formatted bounds when it has none.
     */
    fun updatePaintWearView(paintWearConfig: PaintWearRange.Config, range: PaintWearRange?) {
        orderModeView.show()
        orderModeView.text = describePaintWearRange(paintWearChoice)
        orderModeView.onClick {
            val choices = ArrayList<FilterChoice>()
            choices.add(0, FilterChoice.AllChoice(getString(R.string.theme_paint_wear_range_selector),
                getString(R.string.theme_group_all),
                range == null, PaintWearRange(paintWearConfig.min,
                    paintWearConfig.max, paintWearConfig.min,
                    paintWearConfig.max, false)))
            val list = paintWearConfig.choices.map { item ->
                FilterChoice.Predefined(item.name ?: getStringFormat(R.string.theme_paint_wear_range_format, PaintWearRange.formatWear(item.range[0].toDouble()),
                    PaintWearRange.formatWear(item.range[1].toDouble())),
                    item.name ?: getStringFormat(R.string.theme_paint_wear_range_format, PaintWearRange.formatWear
                    (item.range[0].toDouble()),
                        PaintWearRange.formatWear(item.range[1].toDouble())), (item.range[0].toDouble() == range?.min) && (item.range[1]
                    .toDouble() == range?.max)
                        , PaintWearRange(item.range[0], item.range[1], paintWearConfig.min, paintWearConfig.max, false))
            }
            choices.addAll(list)
            // The custom row shows the described range only when the current range is custom;
            // otherwise it shows only its title.
            if (range != null && range.isCustom) {
                val paintWearText = describePaintWearRange(range)
                choices.add(FilterChoice.Customized(getString(R.string.paint_wear_range_custom),
                    getString(R.string.paint_wear_range_custom) + ": $paintWearText", true))
            } else {
                choices.add(FilterChoice.Customized(getString(R.string.paint_wear_range_custom),
                    getString(R.string.paint_wear_range_custom), false))
            }
            PopupHelper.showDropDown(context, items = choices, bindItem = paintWearPopupCallback, anchor = orderModeView,
                    gravity = Gravity.START or Gravity.BOTTOM, fallbackGravity = Gravity.START or Gravity.TOP)
        }
    }

    /**
     * Hidden for the game that has paint wear, because this view then belongs to the wear
     * dropdown. The null entry in orderModes shows the unspecified text. It counts as selected
     * when no mode is set, since both values are null.
     */
    fun updateOrderModeView() {
        if (game == "csgo") {
            orderModeView.hide()
            return
        }
        orderModeView.show()
        orderModeView.text = selectedOrderMode?.name ?: unspecifiedOrderModeTextSelected
        orderModeView.onClick {
            PopupHelper.showDropDown(context, items = orderModes, bindItem = { view: View, data: Choice?, window: PopupWindow ->
                (view as TextView).text = data?.name ?: unspecifiedOrderModeText
                view.setBackgroundColor(if (data?.value == selectedOrderMode?.value) highlightColor else normalColor)
                view.onClick {
                    window.dismiss()
                    selectedOrderMode = data
                    // Writes the picked value under "mode", and a null value clears it. The view
                    // is then rebuilt so that its label and rows follow the new selection.
                    filterHelper.updateFiltersAndRelatedChoices(context, mapOf("mode" to data?.value))
                    updateOrderModeView()
                }
            }, anchor = orderModeView, gravity = Gravity.START or Gravity.BOTTOM,
                    fallbackGravity = Gravity.START or Gravity.TOP)
        }
    }

    /**
     * Only the rent label and popup follow the incoming value; the rentOutDay field is left
     * unchanged. Nothing happens when no day choices were bound.
     */
    private fun applyRentOutFilters(filters: Map<String, String?>) {
        rentOutDayChoices?.let {
            updateRentOutView(it, filters["min_rent_out_day"])
        }
    }

    /**
     * A non-blank day is written as one "min_rent_out_day" choice on the "rent_out_days" page. A
     * null or blank day clears the page.
     */
    fun updateRentOutChoices(rentOutDay: String?, performFilterSearch: Boolean = true) {
        if (rentOutDay != null && !rentOutDay.isBlank()) {
            this.filterHelper.updatePageInfoChoice("rent_out_days",
                mutableMapOf("min_rent_out_day" to mutableSetOf(Choice(name = getString(R.string.common_clearfilter),
                    value = rentOutDay))),
                LinkedHashMap(),
                performSearch = performFilterSearch
            )
        } else {
            this.filterHelper.updatePageInfoChoice("rent_out_days",
                LinkedHashMap(),
                LinkedHashMap(),
                performSearch = performFilterSearch
            )
        }
    }

    /**
     * Labels the view with the formatted day, or with the clear-filter text when no day is set.
     * Each click builds the popup: an all row with an empty value, selected when no day is set,
     * followed by one row per day, where the matching day is selected.
     */
    fun updateRentOutView(choices: List<String>, rentOutDayChoice: String?) {
        val v = rentOutView
        v.show()
        val text = rentOutDayChoice?.let {
            v.getStringFormat(R.string.iteminfo_rentdays_x, rentOutDayChoice)
        } ?: v.getString(R.string.common_clearfilter)
        v.text = text
        v.onClick {
            val choiceList = ArrayList<ChoiceOption>()
            choiceList.add(ChoiceOption.All(v.getString(R.string.common_clearfilter), v.getString(R.string.common_clearfilter), rentOutDayChoice == null, ""))
            choices.forEach {
                choiceList.add(ChoiceOption.Predefined(it, v.getStringFormat(R.string.iteminfo_rentdays_x, it), it == rentOutDayChoice, it))
            }
            PopupHelper.showDropDown(context, items = choiceList, bindItem = rentOutPopupCallback, anchor = v,
                    gravity = Gravity.START or Gravity.BOTTOM, fallbackGravity = Gravity.START or Gravity.TOP)
        }
    }

    /**
     * Uses only the first group. A "default" value or a row without a name shows the unspecified
     * text. A picked row is stored, written under the group key and labelled directly, without
     * rebuilding the view.
     */
    fun updateSortOrderView(filter: FilterCategory) {
        val group = filter.groups[0]
        sortOrderView.text = selectedSortOrder?.let {
            if (it.value == "default") unspecifiedSortOrderText
            else it.name ?: unspecifiedSortOrderText
        } ?: unspecifiedSortOrderText
        sortOrderView.onClick {
            PopupHelper.showDropDown(context, items = group.choices, bindItem = { view: View, data: Choice, window: PopupWindow ->
                (view as TextView).text = data.name
                view.setBackgroundColor(if (data.value == selectedSortOrder?.value) highlightColor else normalColor)
                view.onClick {
                    window.dismiss()
                    selectedSortOrder = data
                    filterHelper.updateFiltersAndRelatedChoices(context, mapOf(group.key to data.value))
                    sortOrderView.text = if (data.value == "default") unspecifiedSortOrderText
                    else data.name ?: unspecifiedSortOrderText
                }
            }, anchor = sortOrderView, gravity = Gravity.START or Gravity.BOTTOM,
                    fallbackGravity = Gravity.START or Gravity.TOP)
        }
    }

    /**
     * A null or empty list hides the side button. Otherwise a copy of the list is installed in the
     * given helper, and the button is shown grey with its background. A click opens the filter
     * page through PickerNavigator, which gets the button and that helper.
     */
    private fun updateFilterCategories(filterHelper: FilterHelper, categories: List<FilterCategoryWrapper>?) {
        if (categories == null) {
            sideFilterView.hide()
            return
        }

        if (categories.isNotEmpty()) {
            filterHelper.updateFilterCategoryWrappers(categories.toMutableList())
            sideFilterView.show()
            filterDrawable.colorFilter = PorterDuffColorFilter(getColor(R.color
                    .text_secondary), PorterDuff.Mode.SRC_IN)
            sideFilterView.setCompoundDrawables(null, null, filterDrawable, null, filterIconSize, filterIconSize)
            sideFilterView.background = getDrawable(R.drawable.bg_filter_bar_item)
            sideFilterView.onClick {
                PickerNavigator.openFilter(sideFilterView.context.toLaunchable(), PickerNavigator.FilterArgs(sideFilterView, filterHelper))
            }
        } else {
            sideFilterView.hide()
        }
    }

    /**
     * Keeps the saved switch and the field in step, so a later bind starts from this value.
     */
    private fun setCheckButtonSelected(isSelected: Boolean) {
        MarketBundleConfig.marketBundleSameGoodsSwitch = isSelected
        sameGoods = isSelected
    }
}
