package app.userinfo.config

import app.settings.KeyJoiner
import com.netease.buff.market.search.model.TaggedItem
import com.squareup.moshi.Types
import mode.ShelfFoldMode
import preference.BooleanPreference
import preference.StringPreference
import preference.json
import ui.dialog.FormEncoder

/**
 * What the signed-in user's screens remember between launches: the tips and guides already
 * shown, the shelf's fold mode, the picked patches and the per-game search histories.
 */
object UserInfoConfig : KeyJoiner() {

    private val auctionGuideShownDelegate = BooleanPreference("user_info___auction_guide_shown")
    @set:JvmName("setAuctionGuideShownValue") private var auctionGuideShown by auctionGuideShownDelegate

    fun setAuctionGuideShown(shown: Boolean) {
        auctionGuideShown = shown
    }

    fun isAuctionGuideShown(): Boolean = auctionGuideShown

    private val freePayHintShownDelegate = BooleanPreference("user_info___free_pay_hint_shown")
    @set:JvmName("setFreePayHintShownValue") private var freePayHintShown by freePayHintShownDelegate

    fun setFreePayHintShown(shown: Boolean) {
        freePayHintShown = shown
    }

    /** The filter screen's tip about saving a filter, until the user dismissed it. */
    private val showSaveTipDelegate = BooleanPreference("user_info___filter_show_save_tip", true)
    @set:JvmName("setShowSaveTipValue") private var showSaveTip by showSaveTipDelegate

    fun shouldShowSaveTip(): Boolean = showSaveTip

    fun setShowSaveTip(show: Boolean) {
        showSaveTip = show
    }

    /** The filter screen's tip about the saved configurations, until the user dismissed it. */
    private val showConfigTipDelegate = BooleanPreference("user_info___filter_show_config_tip", true)
    @set:JvmName("setShowConfigTipValue") private var showConfigTip by showConfigTipDelegate

    fun shouldShowConfigTip(): Boolean = showConfigTip

    fun setShowConfigTip(show: Boolean) {
        showConfigTip = show
    }

    private val shelfFoldModeDelegate = StringPreference("user_info___shelf_fold_mode")
    private var shelfFoldModeKey by shelfFoldModeDelegate

    /** How the shelf lists items (grid or rows); null until the user picked one. */
    var shelfFoldMode: ShelfFoldMode?
        get() = ShelfFoldMode.values().firstOrNull { it.key == shelfFoldModeKey }
        set(value) {
            shelfFoldModeKey = value?.key
        }

    private val tournamentDataDelegate = StringPreference("user_info___esports_tournament_data")
    private var tournamentDataJson by tournamentDataDelegate

    /** Keeps the last e-sports tournament data the filter loaded. */
    fun saveTournamentData(data: Any?) {
        tournamentDataJson = data?.let { FormEncoder.toJson(it) }
    }

    private val selectedPatchesDelegate = json<List<TaggedItem>>(
        Types.newParameterizedType(List::class.java, TaggedItem::class.java),
        { "user_info___selected_patches" }
    )
    private var selectedPatches by selectedPatchesDelegate

    fun saveSelectedPatches(patches: List<TaggedItem>) {
        selectedPatches = patches
    }

    private val selectedStickersDelegate = json<List<TaggedItem>>(
        Types.newParameterizedType(List::class.java, TaggedItem::class.java),
        { "user_info___selected_stickers" }
    )
    private var selectedStickers by selectedStickersDelegate

    /** Keeps the stickers last confirmed in the sticker picker. */
    fun saveSelectedStickers(stickers: List<TaggedItem>) {
        selectedStickers = stickers
    }

    /** The goods filter's search history, per game. */
    val searchHistory = GameTextListStore("user_info___tagged_item_search_history", this)

    private val newsSearchHistory = GameTextListStore("user_info___news_search_history", this)

    /** The browsed news' search history, per game. */
    fun newsSearchHistory(): GameTextListStore = newsSearchHistory

    private val userShowSearchHistory = GameTextListStore("user_info___user_show_search_history", this)

    /** The browsed user shows' search history, per game. */
    fun preferences(): GameTextListStore = userShowSearchHistory
}
