package com.netease.buff.market.search.model

import app.market.filterconfig.FilterOrigin
import com.squareup.moshi.Json

/**
 * How a filter category is shown and edited: which kind of filter it is ([filterType]) and the
 * settings of that kind (range bounds and input checks, paint seed bounds, ...).
 *
 * @property displayMode 1 shows the category in the side filter panel
 * @property tabName 分类标签页的名字；为空时用分类名
 * @property level 分类层级，1 为顶层
 * @property minFilterKey 范围的下限键（磨损区间）
 * @property maxFilterKey 范围的上限键（磨损区间）
 * @property hasFilterInFilterBar 选中的值显示在筛选栏上
 * @property minLimit 输入下限，默认 "0"
 * @property maxLimit 输入上限，默认 "999999999"
 * @property validationPattern 输入校验的正则
 * @property rangeFormat 范围输入的正则
 * @property rangeInputType 输入法类型（2 为小数）
 * @property rangeFormatMode 范围的格式（租金）
 * @property title the filter's name (the configuration filter's tab)
 * @property maxSectionNum how many choices can be picked together; [maxSectionNumByGroup] by group id
 * @property showInDisplayName the picked values are part of the filter summary text
 * @property addTertiaryCategory the sticker page adds a category tag to its picks
 * @property assetCountMin default of the asset count range; [assetCountMax] its upper limit
 * @property minPaintWear lowest paint wear of the range; [maxPaintWear] the highest
 * @property commonRange default lower and upper bound of a common range
 * @property origin where saved filter configurations of the configuration filter belong
 * @property decimalPlaces how many decimals a typed-in value may have
 */
data class FilterCategoryConfig(
    @Json(name = "type") val filterType: Type = Type.TEXT,
    @Json(name = "display_mode") val displayMode: Int = 0,
    @Json(name = "tab_name") val tabName: String? = null,
    @Json(name = "level") val level: Int = 1,
    @Json(name = "paint_seed_style") val paintSeedStyle: String? = null,
    @Json(name = "min_paint_seed") val minPaintSeed: String? = null,
    @Json(name = "max_paint_seed") val maxPaintSeed: String? = null,
    @Json(name = "min_filter_key") val minFilterKey: String? = null,
    @Json(name = "max_filter_key") val maxFilterKey: String? = null,
    @Json(name = "has_filter_in_filter_bar") val hasFilterInFilterBar: Boolean = false,
    @Json(name = "min_limit") val minLimit: String? = null,
    @Json(name = "max_limit") val maxLimit: String? = null,
    @Json(name = "validation_pattern") val validationPattern: String? = null,
    @Json(name = "range_format") val rangeFormat: String? = null,
    @Json(name = "range_input_type") val rangeInputType: Int? = null,
    @Json(name = "range_format_mode") val rangeFormatMode: Mode? = null,
    @Json(name = "name") val title: String? = null,
    @Json(name = "max_section_num") val maxSectionNum: Int = 1,
    @Json(name = "max_section_num_by_group") val maxSectionNumByGroup: Map<String, Int> = emptyMap(),
    @Json(name = "show_in_display_name") val showInDisplayName: Boolean = true,
    @Json(name = "add_tertiary_category") val addTertiaryCategory: Boolean = false,
    @Json(name = "asset_count_min") val assetCountMin: Int? = null,
    @Json(name = "asset_count_max") val assetCountMax: Int? = null,
    @Json(name = "min_paint_wear") val minPaintWear: String? = null,
    @Json(name = "max_paint_wear") val maxPaintWear: String? = null,
    @Json(name = "common_range") val commonRange: List<String>? = null,
    @Transient val origin: FilterOrigin? = null,
    @Json(name = "decimal_places") val decimalPlaces: Int = 0
) {
    /** Same as [filterType]. */
    val type: Type get() = filterType

    /** How many sections (choices) can be picked together; more than one lists them by section. */
    val sectionCount: Int get() = maxSectionNum

    /** The kind of a filter; [value] is the server's `type` string. */
    enum class Type(val value: String) {
        @Json(name = "text") TEXT("text"),
        @Json(name = "asset") ASSET("asset"),
        @Json(name = "asset_count_range") ASSET_COUNT_RANGE("asset_count_range"),
        @Json(name = "budget_range") BUDGET_RANGE("budget_range"),
        @Json(name = "common_range") COMMON_RANGE("common_range"),
        @Json(name = "configuration") CONFIGURATION("configuration"),
        @Json(name = "esports") ESPORTS("esports"),
        @Json(name = "fade") FADE("fade"),
        @Json(name = "heroes") HEROES("heroes"),
        @Json(name = "paint_seed") PAINT_SEED("paint_seed"),
        @Json(name = "paint_wear_range") PAINT_WEAR_RANGE("paint_wear_range"),
        @Json(name = "patch") PATCH("patch"),
        @Json(name = "price_range") PRICE_RANGE("price_range"),
        @Json(name = "price_range_trends") PRICE_RANGE_TRENDS("price_range_trends"),
        @Json(name = "rent_deposit_range") RENT_DEPOSIT_RANGE("rent_deposit_range"),
        @Json(name = "rent_unit_price_range") RENT_UNIT_PRICE_RANGE("rent_unit_price_range"),
        @Json(name = "single_input") SINGLE_INPUT("single_input"),
        @Json(name = "special_float") SPECIAL_FLOAT("special_float"),
        @Json(name = "state_inventory") STATE_INVENTORY("state_inventory"),
        @Json(name = "stickers") STICKERS("stickers"),
        @Json(name = "time_range") TIME_RANGE("time_range")
    }

    companion object {
        /** The config of a pool filter of [GameFilters]. */
        fun from(filter: Filter): FilterCategoryConfig = filter.config
    }

    /** The format of a range's values. */
    enum class Mode {
        /** Rent prices: daily rent and deposit. */
        @Json(name = "rent") RENT
    }
}
