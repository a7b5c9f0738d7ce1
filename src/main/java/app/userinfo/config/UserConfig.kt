package app.userinfo.config

import app.settings.KeyJoiner
import com.squareup.moshi.Types
import mode.ShelfFoldMode
import preference.BooleanPreference
import preference.StringPreference
import preference.json

/**
 * The user's own choices on the trading screens: the auction rules confirmed, the shelf's fold
 * mode, saved filters, price-adjust shortcuts and search histories.
 */
object UserConfig : KeyJoiner() {

    /** The same store, for callers that reach it as an instance. */
    val instance: UserConfig get() = this

    private val confirmAuctionRuleDelegate = BooleanPreference("user_config___confirm_auction_rule", true)
    private var confirmAuctionRule by confirmAuctionRuleDelegate

    /** Whether the auction rules are still to be confirmed before a bid. */
    fun shouldConfirmAuctionRule(): Boolean = confirmAuctionRule

    fun setShouldConfirmAuctionRule(value: Boolean) {
        confirmAuctionRule = value
    }

    private val bookmarkedNewsSavedFiltersDelegate = json<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java),
        { "user_config___bookmarked_news_saved_filters" }
    )
    var bookmarkedNewsSavedFilters by bookmarkedNewsSavedFiltersDelegate

    /** The bulk price adjustments used last, each as JSON. */
    private val bulkPriceAdjustShortcutsDelegate = json<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java),
        { "user_config___bulk_price_adjust_shortcuts" }
    )
    var bulkPriceAdjustShortcuts by bulkPriceAdjustShortcutsDelegate

    private val shelfFoldModeDelegate = StringPreference("user_config___shelf_fold_mode")
    private var shelfFoldModeKey by shelfFoldModeDelegate

    /** How the pickers list the shelf; null until the user picked one. */
    fun savedShelfFoldMode(): ShelfFoldMode? = ShelfFoldMode.values().firstOrNull { it.key == shelfFoldModeKey }

    fun saveShelfFoldMode(mode: ShelfFoldMode?) {
        shelfFoldModeKey = mode?.key
    }

    /** The topic posts' search history, per game. */
    val topicSearchHistory = GameTextListStore("user_config___topic_search_history", this)

    /** How the asset rows are laid out. */
    object ViewConfigs : KeyJoiner() {
        private val compactDelegate = BooleanPreference("user_config___view_compact")
        private var compact by compactDelegate

        /** Whether asset rows use the compact layout. */
        fun isCompact(): Boolean = compact

        @set:JvmName("setInspectionThumbnailUrlValue") @get:JvmName("getInspectionThumbnailUrlValue") private var inspectionThumbnailUrl by StringPreference("user_config___inspection_thumbnail_url")

        /** The inspection thumbnail style the user picked, or null when none was picked. */
        fun getInspectionThumbnailUrl(): String? = inspectionThumbnailUrl

        fun setInspectionThumbnailUrl(value: String) {
            inspectionThumbnailUrl = value
        }

        @set:JvmName("setInspectionEnabledValue") private var inspectionEnabled by BooleanPreference("user_config___inspection_thumbnail", true)

        private val inspectionSwitch by lazy { kotlinx.coroutines.flow.MutableStateFlow(inspectionEnabled) }

        /** Whether asset icons show inspection thumbnails. */
        fun isInspectionEnabled(): Boolean = inspectionEnabled

        fun setInspectionEnabled(value: Boolean) {
            inspectionEnabled = value
            inspectionSwitch.value = value
        }

        /** The inspection thumbnail switch: its current value, then each change. */
        fun inspectionThumbnailSwitch(): kotlinx.coroutines.flow.StateFlow<Boolean> = inspectionSwitch
    }
}
