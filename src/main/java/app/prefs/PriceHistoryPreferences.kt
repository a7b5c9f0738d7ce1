package app.prefs

import app.settings.ConfigStore

/**
 * What the price history chart remembers between goods pages: the time range in days, the buff
 * price type and whether the selling count line is shown.
 */
object PriceHistoryPreferences {

    private const val KEY_TIME_RANGE = "price_history_time_range"
    private const val KEY_BUFF_PRICE_TYPE = "price_history_buff_price_type"
    private const val KEY_SELLING_COUNT_SHOW = "price_history_selling_count_show"

    /** The chosen range in days; null: the server's default. */
    var timeRange: Int?
        get() = ConfigStore[KEY_TIME_RANGE]?.toIntOrNull()
        set(value) = ConfigStore.setNullable(KEY_TIME_RANGE, value?.toString())

    /** The value of the chosen buff price type; null: none chosen yet. */
    var buffPriceTypeValue: String?
        get() = ConfigStore[KEY_BUFF_PRICE_TYPE]
        set(value) = ConfigStore.setNullable(KEY_BUFF_PRICE_TYPE, value)

    /** Whether the selling count line is shown; off until the user turns it on. */
    var sellingCountShow: Boolean
        get() = ConfigStore[KEY_SELLING_COUNT_SHOW] == "true"
        set(value) = ConfigStore.set(KEY_SELLING_COUNT_SHOW, value.toString())
}
