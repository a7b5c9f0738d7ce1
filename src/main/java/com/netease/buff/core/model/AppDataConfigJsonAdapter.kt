/*
 * Reads and writes the app's configuration object as one JSON object through Moshi. The
 * constructor asks Moshi for a delegate adapter per value type. fromJson stores each recognised
 * key into a local and, for constructor keys, clears one bit across three int masks as it goes.
 * When keys 0 to 87 have all been seen it calls the constructor directly; otherwise it calls a
 * defaults-aware constructor found by reflection and cached, and the masks choose which defaults
 * apply. Keys 88 to 94 are not constructor parameters, so both paths apply them to the built
 * object afterwards, and toJson writes every key back in option order.
 */
package com.netease.buff.core.model

import com.netease.buff.core.model.config.AssetViewConfig
import com.netease.buff.core.model.config.AuctionConfig
import com.netease.buff.core.model.config.BatchBuyConfig
import com.netease.buff.core.model.config.FeatureSwitchConfig
import com.netease.buff.core.model.config.BillOrderDetailsConfig
import com.netease.buff.core.model.config.BillOrderNotes
import com.netease.buff.core.model.config.BoosterConfig
import com.netease.buff.core.model.config.DiscoveryMatchConfig
import com.netease.buff.core.model.config.FilePickerConfig
import com.netease.buff.core.model.config.Game
import com.netease.buff.core.model.config.ImageScannerConfig
import com.netease.buff.core.model.config.InspectionConfig
import com.netease.buff.core.model.config.InventoryConfig
import com.netease.buff.core.model.config.LoghubConfig
import com.netease.buff.core.model.config.NetworkTraffic
import com.netease.buff.core.model.config.P2PManualConfirmConfig
import com.netease.buff.core.model.config.P2PTradeConfig
import com.netease.buff.core.model.config.PriceHistoryConfig
import com.netease.buff.core.model.config.QueriesConfig
import com.netease.buff.core.model.config.QuickLoginConfig
import com.netease.buff.core.model.config.RealNameVerifyConfig
import com.netease.buff.core.model.config.RecommendationConfig
import com.netease.buff.core.model.config.RentConfig
import com.netease.buff.core.model.config.SplashConfig
import com.netease.buff.core.model.config.SteamConfig
import com.netease.buff.core.model.config.TextConfig
import com.netease.buff.core.model.config.TextSearchConfig
import com.netease.buff.core.model.config.TradeConfig
import com.netease.buff.core.model.config.UpdaterConfig
import com.netease.buff.core.model.config.UrlConfig
import com.netease.buff.core.model.config.UrlRewriter
import com.netease.buff.core.model.config.UserCenter
import com.netease.buff.core.model.config.EvdeNiaConfig
import com.netease.buff.core.model.config.WebConfig
import com.netease.buff.core.model.config.WebScriptConfig
import com.netease.buff.core.model.config.ZftConfig
import com.netease.buff.core.model.config.ZoneAuctionTabConfig
import com.netease.buff.market.search.model.BatchPurchaseConfig
import com.netease.buff.theme.ThemeConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Building an instance resolves every delegate adapter up front, so the given Moshi must be able
 * to adapt each listed type. Moshi.adapter throws when it has no adapter for a type, and that
 * failure surfaces here rather than on the first parse. One instance can serve many parses, since
 * the only state it changes after construction is the constructor cache.
 */
class AppDataConfigJsonAdapter(moshi: Moshi): JsonAdapter<AppDataConfig>() {
  /**
   * A key's position in this list is the case number selectName returns in fromJson, and for
   * positions 0 to 87 it also fixes the mask bit. Position i below 32 is bit i of mask2, 32 to 63
   * is bit i minus 32 of mask1, and 64 to 87 is bit i minus 64 of mask0. For example,
   * "quick_login" sits at 30, so its case clears bit 30 of mask2 with 0xbfffffff. Inserting or
   * reordering a key shifts every later case, bit and constructor argument, so all of them must
   * change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("version", "games_550",
      "batch_purchase_enabled_games_100", "batch_purchase_p2p_games", "batch_purchase_concurrency",
      "market_goods__delivery_mode_filtering_games_550", "recycle_games", "user_center_370",
      "text", "web_scripts", "webview_external_paths", "webview_external_download_paths",
      "steam_api_key_format", "steam_login_page", "steam_login_script", "p2p_trade",
      "api_public_key", "banned_urls", "banned_urls_plain", "trade_offer_extractor",
      "comment_text_limit_max", "bargainable_games_36", "direct_supply_enabled_games_32",
      "user_show_games_requiring_goods", "bill_order_notes", "friends_invite_enabled",
      "re_purchase_timeout_error_seconds", "re_purchase_timeout_seconds", "goods_shall_not_prefetch",
      "web_entry_login_blacklist", "quick_login", "cookie_same_site_enabled_ajax_paths",
      "cookie_same_site_enabled_get_paths", "cookie_same_site_steam_logout_paths",
      "pay_methods_do_not_dim", "market_homepage_games", "urs_token_check",
      "leaderboard_for_guests", "leaderboard_v2_for_guests", "discovery_tab_config",
      "discovery_tab_config_1110", "withdraw_large_entrance_starter_version", "banned_urls_overall", "url_configs",
      "guards", "uuv_eoe", "uuv_uc", "web", "v_config", "network_traffic", "topic_config", "buy_order_delay_pay_enable",
      "buy_order_alipay_zft_enable", "real_name_verify_config", "discovery_match_config", "trade", "recommendation",
      "nbe", "nb", "inventory", "queries", "fp", "uP8nNwJ3", "nsUbVC6T",
      "uuv_pe", "uu_go", "time_filter_in_history", "inspection", "bill_order_details", "price_history",
      "text_search", "batch_purchase", "splash", "preview_tags", "image_scanner",
      "allow_change_fee_discount_coupon_on_supply_and_order_detail",
      "allow_change_fee_discount_coupon_on_supply_and_order_detail_starter_version",
      "alipay_sdk_v2", "zft", "v", "p2p_manual_confirm", "rent_config", "auction_config",
      "weapon_case_config", "asset_view_config", "loghub", "theme_config", "zone_auction_tab_config",
      // 88..90 are no constructor parameters (no mask bit): the switches in force while nobody is
      // logged in, set on the config once it is built (AppDataConfig.defaultSwitches).
      "default_switches", "default_extra_switches", "notification_check_enabled",
      // 91..93, set on the built config as well: the pay flow and coupon switches, the batch buy's limits.
      "new_pay_flow_enable", "fee_coupon_enabled", "batch_buy",
      // 94, set on the built config as well: the features the server turns on.
      "feature_switches")

  /**
   * Nullable Int adapter, so a JSON null yields null without an error. It serves "version",
   * "withdraw_large_entrance_starter_version" and the coupon starter version (keys 0, 41 and 76)
   * for both reading and writing.
   */
  private val versionAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "version")

  /**
   * The last argument is the property name Moshi associates with this field; the list read through
   * this adapter becomes the constructor's gamesRaw argument.
   */
  private val gamesAdapter: JsonAdapter<List<Game>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Game::class.java), emptySet(), "gamesRaw")

  /**
   * One List<String> adapter serves every plain string-list key that rejects null: keys 2, 3, 5,
   * 6, 10, 11, 21, 22, 23, 28, 29, 31, 32, 33 and 35. The null check sits at each call site in
   * fromJson, not in the adapter, so reusing the adapter for a key that should accept null only
   * means leaving the check off at that call site.
   */
  private val batchPurchaseEnabledGamesAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "batchPurchaseEnabledGames")

  /**
   * Int adapter shared by "batch_purchase_concurrency" and "comment_text_limit_max"; both call
   * sites throw if it returns null.
   */
  private val batchPurchaseConcurrencyAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "batchPurchaseConcurrency")

  private val userCenterAdapter: JsonAdapter<UserCenter> = moshi.adapter(UserCenter::class.java,
      emptySet(), "userCenter")

  private val textConfigAdapter: JsonAdapter<TextConfig> = moshi.adapter(TextConfig::class.java,
      emptySet(), "text")

  private val webScriptsAdapter: JsonAdapter<List<WebScriptConfig>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      WebScriptConfig::class.java), emptySet(), "webScripts")

  /**
   * Shared by "steam_api_key_format" and "steam_login_page", whose cases throw on a null result,
   * unlike the keys that go through steamLoginScriptAdapter below.
   */
  private val steamApiKeyFormatAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "steamApiKeyFormat")

  /**
   * String adapter used without a null check for keys 14, 16, 19 and 65, so those four may arrive
   * as JSON null and are passed on as null.
   */
  private val steamLoginScriptAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "steamLoginScript")

  private val p2PTradeConfigAdapter: JsonAdapter<P2PTradeConfig> = moshi.adapter(P2PTradeConfig::class.java,
      emptySet(), "p2PTradeConfig")

  /**
   * A second List<String> adapter, used without a null check, for "banned_urls",
   * "banned_urls_plain" and key 62, whose values may therefore be null.
   */
  private val bannedUrlsForScamAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "bannedUrlsForScam")

  /**
   * Read without a null check for "bill_order_notes", so the notes config reaching the constructor
   * may be null.
   */
  private val billOrderNotesAdapter: JsonAdapter<BillOrderNotes> = moshi.adapter(BillOrderNotes::class.java,
      emptySet(), "billOrderNotes")

  /**
   * Boolean adapter for the flags. Keys 25, 36, 51, 52, 57, 66, 75 and 77 throw on a null result,
   * while keys 91 and 92 take whatever it returns into nullable locals.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "friendsInviteEnabled")

  /**
   * Long adapter for the two re-purchase timeout keys, 26 and 27; each throws on a null result.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "rePurchaseTimeoutErrorSeconds")

  private val quickLoginAdapter: JsonAdapter<QuickLoginConfig> = moshi.adapter(QuickLoginConfig::class.java,
      emptySet(), "quickLogin")

  private val payMethodsDoNotDimAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "payMethodsDoNotDim")

  /**
   * Map adapter with boxed Boolean values. It is shared by the two guest leaderboard keys (37 and
   * 38), which reject null, and by "default_switches" and "default_extra_switches" (88 and 89),
   * which accept it.
   */
  private val marketTrendsForGuestsAdapter: JsonAdapter<Map<String, Boolean>> = moshi.adapter(Types.newParameterizedType(Map::class.java,
      String::class.java, Boolean::class.javaObjectType), emptySet(), "marketTrendsForGuests")

  /**
   * Two adapters of the same map-of-string-lists type. Only the first one's call site rejects
   * null, and the second also reads and writes key 63.
   */
  private val discoveryTabConfigPre1110Adapter: JsonAdapter<Map<String, List<String>>> = moshi.adapter(Types.newParameterizedType(Map::class.java,
      String::class.java, Types.newParameterizedType(List::class.java, String::class.java)), emptySet(), "discoveryTabConfigPre1110")

  private val discoveryTabConfig1110Adapter: JsonAdapter<Map<String, List<String>>> = moshi.adapter(Types.newParameterizedType(Map::class.java,
      String::class.java, Types.newParameterizedType(List::class.java, String::class.java)), emptySet(), "discoveryTabConfig1110")

  private val webViewUrlRewriterAdapter: JsonAdapter<List<UrlRewriter>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      UrlRewriter::class.java), emptySet(), "webViewUrlRewriter")

  private val urlConfigsAdapter: JsonAdapter<List<UrlConfig>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      UrlConfig::class.java), emptySet(), "urlConfigs")

  private val certsAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(Map::class.java,
      String::class.java, String::class.java), emptySet(), "certs")

  /**
   * Nullable Boolean adapter, so null is a valid value; it covers keys 45, 46, 64 and 90.
   */
  private val webViewUrlRewriterEnabledAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "webViewUrlRewriterEnabled")

  private val webConfigAdapter: JsonAdapter<WebConfig> = moshi.adapter(WebConfig::class.java,
      emptySet(), "web")

  private val steamConfigAdapter: JsonAdapter<SteamConfig> = moshi.adapter(SteamConfig::class.java,
      emptySet(), "steamConfig")

  private val networkTrafficAdapter: JsonAdapter<NetworkTraffic> = moshi.adapter(NetworkTraffic::class.java,
      emptySet(), "networkTraffic")

  /**
   * Adapter for "topic_config", the one nested config in that stretch of keys whose case in
   * fromJson rejects null.
   */
  private val topicConfigAdapter: JsonAdapter<TopicAppConfig> = moshi.adapter(TopicAppConfig::class.java,
      emptySet(), "topicConfig")

  private val realNameVerifyConfigAdapter: JsonAdapter<RealNameVerifyConfig> = moshi.adapter(RealNameVerifyConfig::class.java,
      emptySet(), "realNameVerifyConfig")

  private val discoveryMatchConfigAdapter: JsonAdapter<DiscoveryMatchConfig> = moshi.adapter(DiscoveryMatchConfig::class.java,
      emptySet(), "discoveryMatchConfig")

  private val tradeConfigAdapter: JsonAdapter<TradeConfig> = moshi.adapter(TradeConfig::class.java,
      emptySet(), "tradeConfig")

  private val recommendationConfigAdapter: JsonAdapter<RecommendationConfig> = moshi.adapter(RecommendationConfig::class.java,
      emptySet(), "recommendationConfig")

  private val boosterConfigAdapter: JsonAdapter<BoosterConfig> = moshi.adapter(BoosterConfig::class.java,
      emptySet(), "boosterConfig")

  private val inventoryConfigAdapter: JsonAdapter<InventoryConfig> = moshi.adapter(InventoryConfig::class.java,
      emptySet(), "inventoryConfig")

  private val queriesConfigAdapter: JsonAdapter<QueriesConfig> = moshi.adapter(QueriesConfig::class.java,
      emptySet(), "queriesConfig")

  private val filePickerConfigAdapter: JsonAdapter<FilePickerConfig> = moshi.adapter(FilePickerConfig::class.java,
      emptySet(), "filePickerConfig")

  private val inspectionConfigAdapter: JsonAdapter<InspectionConfig> = moshi.adapter(InspectionConfig::class.java,
      emptySet(), "inspection")

  private val billOrderDetailsConfigAdapter: JsonAdapter<BillOrderDetailsConfig> = moshi.adapter(BillOrderDetailsConfig::class.java,
      emptySet(), "billOrderDetails")

  private val priceHistoryConfigAdapter: JsonAdapter<PriceHistoryConfig> = moshi.adapter(PriceHistoryConfig::class.java,
      emptySet(), "priceHistory")

  private val textSearchConfigAdapter: JsonAdapter<TextSearchConfig> = moshi.adapter(TextSearchConfig::class.java,
      emptySet(), "textSearchConfig")

  private val batchPurchaseConfigAdapter: JsonAdapter<BatchPurchaseConfig> = moshi.adapter(BatchPurchaseConfig::class.java,
      emptySet(), "batchPurchaseConfig")

  private val splashConfigAdapter: JsonAdapter<SplashConfig> = moshi.adapter(SplashConfig::class.java,
      emptySet(), "splash")

  /**
   * Declared with a nullable map type, matching "preview_tags" being read without a null check
   * into userShowTagsByServer.
   */
  private val userShowTagsByServerAdapter: JsonAdapter<Map<String, List<SealedUserShowTag.UserShowTagByServer>>?> = moshi.adapter(Types.newParameterizedType(Map::class.java,
      String::class.java, Types.newParameterizedType(List::class.java,
      SealedUserShowTag.UserShowTagByServer::class.java)), emptySet(), "userShowTagsByServer")

  private val imageScannerAdapter: JsonAdapter<ImageScannerConfig> = moshi.adapter(ImageScannerConfig::class.java,
      emptySet(), "imageScanner")

  private val zftConfigAdapter: JsonAdapter<ZftConfig> = moshi.adapter(ZftConfig::class.java,
      emptySet(), "zft")

  private val updaterConfigAdapter: JsonAdapter<UpdaterConfig> = moshi.adapter(UpdaterConfig::class.java,
      emptySet(), "updater")

  private val manualConfirmConfigAdapter: JsonAdapter<P2PManualConfirmConfig> = moshi.adapter(P2PManualConfirmConfig::class.java,
      emptySet(), "manualConfirmConfig")

  private val rentConfigAdapter: JsonAdapter<RentConfig> = moshi.adapter(RentConfig::class.java,
      emptySet(), "rentConfig")

  /**
   * Used only for "batch_buy" (key 93), whose value is set on the built object instead of going
   * through the constructor.
   */
  private val batchBuyConfigAdapter: JsonAdapter<BatchBuyConfig> = moshi.adapter(BatchBuyConfig::class.java,
      emptySet(), "batchBuyConfig")

  /**
   * Used only for "feature_switches" (key 94), which is also applied to the built object rather
   * than passed to the constructor.
   */
  private val featureSwitchConfigAdapter: JsonAdapter<FeatureSwitchConfig> = moshi.adapter(FeatureSwitchConfig::class.java,
      emptySet(), "featureSwitches")

  private val auctionConfigAdapter: JsonAdapter<AuctionConfig> = moshi.adapter(AuctionConfig::class.java,
      emptySet(), "auctionConfig")

  private val evdeNiaConfigAdapter: JsonAdapter<EvdeNiaConfig> = moshi.adapter(EvdeNiaConfig::class.java,
      emptySet(), "evdeNiaConfig")

  private val assetViewConfigAdapter: JsonAdapter<AssetViewConfig> = moshi.adapter(AssetViewConfig::class.java,
      emptySet(), "assetViewConfig")

  private val loghubConfigAdapter: JsonAdapter<LoghubConfig> = moshi.adapter(LoghubConfig::class.java,
      emptySet(), "loghub")

  private val themeConfigAdapter: JsonAdapter<ThemeConfig> = moshi.adapter(ThemeConfig::class.java,
      emptySet(), "themeConfig")

  /**
   * Map from string keys to zone tab configs for "zone_auction_tab_config" (key 87), the last key
   * that has a constructor bit.
   */
  private val zoneAuctionTabConfigAdapter: JsonAdapter<Map<String, ZoneAuctionTabConfig>> = moshi.adapter(Types.newParameterizedType(Map::class.java,
      String::class.java, ZoneAuctionTabConfig::class.java), emptySet(), "actionZoneTabConfig")

  /**
   * Holds the defaults-aware constructor once the first parse that misses a key has looked it up,
   * so later such parses skip the reflective search. Volatile makes a stored constructor visible
   * to other threads. Two threads racing on the first miss may both look it up and both store the
   * same constructor, which costs only the extra lookup.
   */
  @Volatile
  private var cachedConstructor: Constructor<AppDataConfig>? = null

  /**
   * The capacity of 35 is the exact length of the label: 21 characters of prefix and opening
   * bracket, 13 of the class name and 1 closing bracket, so the builder never grows.
   */
  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("AppDataConfig").append(')')
  }

  /**
   * Reads one JSON object and returns a config. It throws on a non-object, on an explicit null for
   * a field that rejects it, or on a value a delegate cannot read. Keys may come in any order and
   * any may be missing. A key that appears twice keeps its last value, since the second read
   * overwrites the local and clearing a bit twice changes nothing.
   */
  override fun fromJson(reader: JsonReader): AppDataConfig {
    // A null local means either that the key was absent or that it held JSON null; the masks, not
    // these values, record which keys were seen.
    var version: Int? = null
    var games: List<Game>? = null
    var batchPurchaseEnabledGames: List<String>? = null
    var batchPurchaseP2PGames: List<String>? = null
    // Locals that feed primitive constructor parameters start at 0, 0L or false instead of null.
    // The reflective call unboxes them, and a null for an int, long or boolean parameter makes
    // newInstance throw. When the key is absent its bit stays set, and the constructor ignores the
    // placeholder in favour of its own default.
    var batchPurchaseConcurrency: Int? = 0
    var marketGoodsDeliveryModeFilteringGames: List<String>? = null
    var recycleGames: List<String>? = null
    var userCenter: UserCenter? = null
    var text: TextConfig? = null
    var webScripts: List<WebScriptConfig>? = null
    var webViewExternalPaths: List<String>? = null
    var webViewExternalDownloadPaths: List<String>? = null
    var steamApiKeyFormat: String? = null
    var steamLoginPage: String? = null
    var steamLoginScript: String? = null
    var p2PTradeConfig: P2PTradeConfig? = null
    var apiPublicKeyConfigured: String? = null
    var bannedUrlsForScam: List<String>? = null
    var bannedUrls: List<String>? = null
    var tradeOfferExtractor: String? = null
    var commentTextLimitMax: Int? = 0
    var bargainableGames: List<String>? = null
    var directSupplyEnabledGames: List<String>? = null
    var userShowGamesRequiringGoods: List<String>? = null
    var billOrderNotes: BillOrderNotes? = null
    var friendsInviteEnabled: Boolean? = false
    var rePurchaseTimeoutErrorSeconds: Long? = 0L
    var rePurchaseTimeoutSeconds: Long? = 0L
    var csgoBiddingGoodsId: List<String>? = null
    var webEntryLoginList: List<String>? = null
    var quickLogin: QuickLoginConfig? = null
    var cookieSameSiteEnabledAjaxPaths: List<String>? = null
    var cookieSameSiteEnableGetPaths: List<String>? = null
    var cookieSameSiteSteamLogoutPaths: List<String>? = null
    var payMethodsDoNotDim: List<String>? = null
    var marketHomePageGames: List<String>? = null
    var ursTokenCheck: Boolean? = false
    var marketTrendsForGuests: Map<String, Boolean>? = null
    var marketTrendsV2ForGuests: Map<String, Boolean>? = null
    var discoveryTabConfigPre1110: Map<String, List<String>>? = null
    var discoveryTabConfig1110: Map<String, List<String>>? = null
    var withdrawLargeStarterVersion: Int? = null
    var webViewUrlRewriter: List<UrlRewriter>? = null
    var urlConfigs: List<UrlConfig>? = null
    var certs: Map<String, String>? = null
    var webViewUrlRewriterEnabled: Boolean? = null
    var urlConfigsEnabled: Boolean? = null
    var webConfig: WebConfig? = null
    var steamConfig: SteamConfig? = null
    var networkTraffic: NetworkTraffic? = null
    var topicConfig: TopicAppConfig? = null
    var buyOrderDelayPayEnable: Boolean? = false
    var buyOrderAlipayZftEnable: Boolean? = false
    var realNameVerifyConfig: RealNameVerifyConfig? = null
    var discoveryMatchConfig: DiscoveryMatchConfig? = null
    var tradeConfig: TradeConfig? = null
    var recommendationConfig: RecommendationConfig? = null
    var newBoosterEnabled: Boolean? = false
    var boosterConfig: BoosterConfig? = null
    var inventoryConfig: InventoryConfig? = null
    var queriesConfig: QueriesConfig? = null
    var filePickerConfig: FilePickerConfig? = null
    var visibleTopicConfig: List<String>? = null
    var uuProxyDomainToIps: Map<String, List<String>>? = null
    var webViewProxyEnabled: Boolean? = null
    var uuvPeStr: String? = null
    var enableTimeFilterEndedTextInHistory: Boolean? = false
    var inspection: InspectionConfig? = null
    var billOrderDetails: BillOrderDetailsConfig? = null
    var priceHistory: PriceHistoryConfig? = null
    var textSearchConfig: TextSearchConfig? = null
    var batchPurchaseConfig: BatchPurchaseConfig? = null
    var splash: SplashConfig? = null
    var userShowTagsByServer: Map<String, List<SealedUserShowTag.UserShowTagByServer>>? = null
    var imageScanner: ImageScannerConfig? = null
    var allowChangingFeeDiscountCouponOnSupplyAndOrderDetail: Boolean? = false
    var allowChangingFeeDiscountCouponStarterVersion: Int? = null
    var switchToAlipayV2: Boolean? = false
    var zft: ZftConfig? = null
    var updater: UpdaterConfig? = null
    var manualConfirmConfig: P2PManualConfirmConfig? = null
    var rentConfig: RentConfig? = null
    var auctionConfig: AuctionConfig? = null
    var evdeNiaConfig: EvdeNiaConfig? = null
    var assetViewConfig: AssetViewConfig? = null
    var loghub: LoghubConfig? = null
    var themeConfig: ThemeConfig? = null
    var zoneAuctionTabConfig: Map<String, ZoneAuctionTabConfig>? = null
    // These seven cover keys 88 to 94 and stay null unless the key arrives with a value. Nothing
    // records their presence, because they are never constructor arguments.
    var defaultSwitches: Map<String, Boolean>? = null
    var defaultExtraSwitches: Map<String, Boolean>? = null
    var notificationCheckEnabled: Boolean? = null
    var newPayFlowEnable: Boolean? = null
    var feeCouponEnabled: Boolean? = null
    var batchBuyConfig: BatchBuyConfig? = null
    var featureSwitches: FeatureSwitchConfig? = null
    // Starting at -1 sets every bit, marking every constructor parameter as absent, and each
    // recognised constructor key then clears its own bit. mask2 covers parameters 0 to 31, mask1
    // covers 32 to 63 and mask0 covers 64 to 87.
    var mask0 = -1
    var mask1 = -1
    var mask2 = -1
    // beginObject throws if the next token is not an object start, so an array, scalar or null at
    // the top level fails here before any field is touched.
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName compares the next name against the prepared options and returns its index, or
      // -1 for a name not in the list. It consumes the name only on a match, which is why the -1
      // branch still has to skip it.
      when (reader.selectName(options)) {
        0 -> {
          version = versionAdapter.fromJson(reader)
          // Key 0 is bit 0 of mask2, cleared by and-ing with 0xfffffffe. The bit is cleared even
          // when the value read was null, so an explicit JSON null overrides the constructor's
          // default rather than falling back to it.
          mask2 = mask2 and 0xfffffffe.toInt()
        }
        1 -> {
          // A null result from an explicit JSON null throws the JsonDataException built by
          // Util.unexpectedNull, naming the property gamesRaw and the JSON key. The parse stops
          // there and no config is returned.
          games = gamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gamesRaw", "games_550", reader)
          mask2 = mask2 and 0xfffffffd.toInt()
        }
        2 -> {
          batchPurchaseEnabledGames = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("batchPurchaseEnabledGames", "batch_purchase_enabled_games_100", reader)
          mask2 = mask2 and 0xfffffffb.toInt()
        }
        3 -> {
          // The same delegate reads a different key here, and the error text names
          // batchPurchaseP2PGames, so a failure message points at the key that failed even though
          // the adapter is shared.
          batchPurchaseP2PGames = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("batchPurchaseP2PGames", "batch_purchase_p2p_games", reader)
          mask2 = mask2 and 0xfffffff7.toInt()
        }
        4 -> {
          batchPurchaseConcurrency = batchPurchaseConcurrencyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("batchPurchaseConcurrency", "batch_purchase_concurrency", reader)
          mask2 = mask2 and 0xffffffef.toInt()
        }
        5 -> {
          marketGoodsDeliveryModeFilteringGames = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("marketGoodsDeliveryModeFilteringGames", "market_goods__delivery_mode_filtering_games_550", reader)
          mask2 = mask2 and 0xffffffdf.toInt()
        }
        6 -> {
          recycleGames = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("recycleGames", "recycle_games", reader)
          mask2 = mask2 and 0xffffffbf.toInt()
        }
        7 -> {
          userCenter = userCenterAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCenter", "user_center_370", reader)
          mask2 = mask2 and 0xffffff7f.toInt()
        }
        8 -> {
          text = textConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
          mask2 = mask2 and 0xfffffeff.toInt()
        }
        9 -> {
          webScripts = webScriptsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("webScripts", "web_scripts", reader)
          mask2 = mask2 and 0xfffffdff.toInt()
        }
        10 -> {
          webViewExternalPaths = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("webViewExternalPaths", "webview_external_paths", reader)
          mask2 = mask2 and 0xfffffbff.toInt()
        }
        11 -> {
          webViewExternalDownloadPaths = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("webViewExternalDownloadPaths", "webview_external_download_paths", reader)
          mask2 = mask2 and 0xfffff7ff.toInt()
        }
        12 -> {
          steamApiKeyFormat = steamApiKeyFormatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("steamApiKeyFormat", "steam_api_key_format", reader)
          mask2 = mask2 and 0xffffefff.toInt()
        }
        13 -> {
          steamLoginPage = steamApiKeyFormatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("steamLoginPage", "steam_login_page", reader)
          mask2 = mask2 and 0xffffdfff.toInt()
        }
        14 -> {
          // No null check here: a JSON null is stored and later passed on as null, and the bit is
          // still cleared, so the constructor's default is not used.
          steamLoginScript = steamLoginScriptAdapter.fromJson(reader)
          mask2 = mask2 and 0xffffbfff.toInt()
        }
        15 -> {
          p2PTradeConfig = p2PTradeConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2PTradeConfig", "p2p_trade", reader)
          mask2 = mask2 and 0xffff7fff.toInt()
        }
        16 -> {
          apiPublicKeyConfigured = steamLoginScriptAdapter.fromJson(reader)
          mask2 = mask2 and 0xfffeffff.toInt()
        }
        17 -> {
          bannedUrlsForScam = bannedUrlsForScamAdapter.fromJson(reader)
          mask2 = mask2 and 0xfffdffff.toInt()
        }
        18 -> {
          bannedUrls = bannedUrlsForScamAdapter.fromJson(reader)
          mask2 = mask2 and 0xfffbffff.toInt()
        }
        19 -> {
          tradeOfferExtractor = steamLoginScriptAdapter.fromJson(reader)
          mask2 = mask2 and 0xfff7ffff.toInt()
        }
        20 -> {
          commentTextLimitMax = batchPurchaseConcurrencyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("commentTextLimitMax", "comment_text_limit_max", reader)
          mask2 = mask2 and 0xffefffff.toInt()
        }
        21 -> {
          bargainableGames = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bargainableGames", "bargainable_games_36", reader)
          mask2 = mask2 and 0xffdfffff.toInt()
        }
        22 -> {
          directSupplyEnabledGames = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("directSupplyEnabledGames", "direct_supply_enabled_games_32", reader)
          mask2 = mask2 and 0xffbfffff.toInt()
        }
        23 -> {
          userShowGamesRequiringGoods = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userShowGamesRequiringGoods", "user_show_games_requiring_goods", reader)
          mask2 = mask2 and 0xff7fffff.toInt()
        }
        24 -> {
          billOrderNotes = billOrderNotesAdapter.fromJson(reader)
          mask2 = mask2 and 0xfeffffff.toInt()
        }
        25 -> {
          friendsInviteEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("friendsInviteEnabled", "friends_invite_enabled", reader)
          mask2 = mask2 and 0xfdffffff.toInt()
        }
        26 -> {
          rePurchaseTimeoutErrorSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rePurchaseTimeoutErrorSeconds", "re_purchase_timeout_error_seconds", reader)
          mask2 = mask2 and 0xfbffffff.toInt()
        }
        27 -> {
          rePurchaseTimeoutSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rePurchaseTimeoutSeconds", "re_purchase_timeout_seconds", reader)
          mask2 = mask2 and 0xf7ffffff.toInt()
        }
        28 -> {
          csgoBiddingGoodsId = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("csgoBiddingGoodsId", "goods_shall_not_prefetch", reader)
          mask2 = mask2 and 0xefffffff.toInt()
        }
        29 -> {
          webEntryLoginList = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("webEntryLoginList", "web_entry_login_blacklist", reader)
          mask2 = mask2 and 0xdfffffff.toInt()
        }
        30 -> {
          quickLogin = quickLoginAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quickLogin", "quick_login", reader)
          mask2 = mask2 and 0xbfffffff.toInt()
        }
        31 -> {
          cookieSameSiteEnabledAjaxPaths = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cookieSameSiteEnabledAjaxPaths", "cookie_same_site_enabled_ajax_paths", reader)
          // Kotlin reads hex literals above 0x7fffffff as Long, which is why the other mask
          // constants need toInt(). 0x7fffffff, which clears bit 31 for key 31, fits in an Int and
          // is used as is.
          mask2 = mask2 and 0x7fffffff
        }
        32 -> {
          cookieSameSiteEnableGetPaths = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cookieSameSiteEnableGetPaths", "cookie_same_site_enabled_get_paths", reader)
          // Key 32 is the first one in mask1, so it clears that word's bit 0; from here to key 63,
          // the bit is the key index minus 32.
          mask1 = mask1 and 0xfffffffe.toInt()
        }
        33 -> {
          cookieSameSiteSteamLogoutPaths = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cookieSameSiteSteamLogoutPaths", "cookie_same_site_steam_logout_paths", reader)
          mask1 = mask1 and 0xfffffffd.toInt()
        }
        34 -> {
          payMethodsDoNotDim = payMethodsDoNotDimAdapter.fromJson(reader) ?: throw Util.unexpectedNull("payMethodsDoNotDim", "pay_methods_do_not_dim", reader)
          mask1 = mask1 and 0xfffffffb.toInt()
        }
        35 -> {
          marketHomePageGames = batchPurchaseEnabledGamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("marketHomePageGames", "market_homepage_games", reader)
          mask1 = mask1 and 0xfffffff7.toInt()
        }
        36 -> {
          ursTokenCheck = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ursTokenCheck", "urs_token_check", reader)
          mask1 = mask1 and 0xffffffef.toInt()
        }
        37 -> {
          marketTrendsForGuests = marketTrendsForGuestsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("marketTrendsForGuests", "leaderboard_for_guests", reader)
          mask1 = mask1 and 0xffffffdf.toInt()
        }
        38 -> {
          marketTrendsV2ForGuests = marketTrendsForGuestsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("marketTrendsV2ForGuests", "leaderboard_v2_for_guests", reader)
          mask1 = mask1 and 0xffffffbf.toInt()
        }
        39 -> {
          discoveryTabConfigPre1110 = discoveryTabConfigPre1110Adapter.fromJson(reader) ?: throw Util.unexpectedNull("discoveryTabConfigPre1110", "discovery_tab_config", reader)
          mask1 = mask1 and 0xffffff7f.toInt()
        }
        40 -> {
          discoveryTabConfig1110 = discoveryTabConfig1110Adapter.fromJson(reader)
          mask1 = mask1 and 0xfffffeff.toInt()
        }
        41 -> {
          // Stored as withdrawLargeStarterVersion and may be null.
          withdrawLargeStarterVersion = versionAdapter.fromJson(reader)
          // Worked case: key 41 minus 32 is bit 9, value 0x200, and clearing it from all ones
          // gives 0xfffffdff.
          mask1 = mask1 and 0xfffffdff.toInt()
        }
        42 -> {
          webViewUrlRewriter = webViewUrlRewriterAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffbff.toInt()
        }
        43 -> {
          urlConfigs = urlConfigsAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffff7ff.toInt()
        }
        44 -> {
          certs = certsAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffefff.toInt()
        }
        45 -> {
          webViewUrlRewriterEnabled = webViewUrlRewriterEnabledAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffdfff.toInt()
        }
        46 -> {
          urlConfigsEnabled = webViewUrlRewriterEnabledAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffbfff.toInt()
        }
        47 -> {
          webConfig = webConfigAdapter.fromJson(reader)
          mask1 = mask1 and 0xffff7fff.toInt()
        }
        48 -> {
          steamConfig = steamConfigAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffeffff.toInt()
        }
        49 -> {
          networkTraffic = networkTrafficAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffdffff.toInt()
        }
        50 -> {
          // "topic_config" rejects null although the nested configs on either side of it accept
          // it, so a JSON null here ends the parse.
          topicConfig = topicConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topicConfig", "topic_config", reader)
          mask1 = mask1 and 0xfffbffff.toInt()
        }
        51 -> {
          buyOrderDelayPayEnable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("buyOrderDelayPayEnable", "buy_order_delay_pay_enable", reader)
          mask1 = mask1 and 0xfff7ffff.toInt()
        }
        52 -> {
          // The error names buyOrderAlipayZFTEnable, the constructor parameter's spelling, while
          // the local is spelt buyOrderAlipayZftEnable.
          buyOrderAlipayZftEnable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("buyOrderAlipayZFTEnable", "buy_order_alipay_zft_enable", reader)
          mask1 = mask1 and 0xffefffff.toInt()
        }
        53 -> {
          realNameVerifyConfig = realNameVerifyConfigAdapter.fromJson(reader)
          mask1 = mask1 and 0xffdfffff.toInt()
        }
        54 -> {
          discoveryMatchConfig = discoveryMatchConfigAdapter.fromJson(reader)
          mask1 = mask1 and 0xffbfffff.toInt()
        }
        55 -> {
          tradeConfig = tradeConfigAdapter.fromJson(reader)
          mask1 = mask1 and 0xff7fffff.toInt()
        }
        56 -> {
          recommendationConfig = recommendationConfigAdapter.fromJson(reader)
          mask1 = mask1 and 0xfeffffff.toInt()
        }
        57 -> {
          newBoosterEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("newBoosterEnabled", "nbe", reader)
          mask1 = mask1 and 0xfdffffff.toInt()
        }
        58 -> {
          boosterConfig = boosterConfigAdapter.fromJson(reader)
          mask1 = mask1 and 0xfbffffff.toInt()
        }
        59 -> {
          inventoryConfig = inventoryConfigAdapter.fromJson(reader)
          mask1 = mask1 and 0xf7ffffff.toInt()
        }
        60 -> {
          queriesConfig = queriesConfigAdapter.fromJson(reader)
          mask1 = mask1 and 0xefffffff.toInt()
        }
        61 -> {
          filePickerConfig = filePickerConfigAdapter.fromJson(reader)
          mask1 = mask1 and 0xdfffffff.toInt()
        }
        62 -> {
          visibleTopicConfig = bannedUrlsForScamAdapter.fromJson(reader)
          mask1 = mask1 and 0xbfffffff.toInt()
        }
        63 -> {
          uuProxyDomainToIps = discoveryTabConfig1110Adapter.fromJson(reader)
          // Key 63 is bit 31 of mask1; like key 31, its constant fits in an Int without toInt().
          mask1 = mask1 and 0x7fffffff
        }
        64 -> {
          webViewProxyEnabled = webViewUrlRewriterEnabledAdapter.fromJson(reader)
          // Key 64 starts mask0 at bit 0; from here to key 87, the bit is the key index minus 64.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        65 -> {
          uuvPeStr = steamLoginScriptAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        66 -> {
          enableTimeFilterEndedTextInHistory = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enableTimeFilterEndedTextInHistory", "time_filter_in_history", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        67 -> {
          inspection = inspectionConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        68 -> {
          billOrderDetails = billOrderDetailsConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        69 -> {
          priceHistory = priceHistoryConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        70 -> {
          textSearchConfig = textSearchConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        71 -> {
          batchPurchaseConfig = batchPurchaseConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        72 -> {
          splash = splashConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        73 -> {
          // Read without a null check into a nullable map, so "preview_tags" may be passed on as
          // null.
          userShowTagsByServer = userShowTagsByServerAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        74 -> {
          imageScanner = imageScannerAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        75 -> {
          // The error names the constructor parameter ending in Raw, which is where this flag is
          // passed.
          allowChangingFeeDiscountCouponOnSupplyAndOrderDetail = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("allowChangingFeeDiscountCouponOnSupplyAndOrderDetailRaw", "allow_change_fee_discount_coupon_on_supply_and_order_detail", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        76 -> {
          allowChangingFeeDiscountCouponStarterVersion = versionAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        77 -> {
          switchToAlipayV2 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("switchToAlipayV2", "alipay_sdk_v2", reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        78 -> {
          zft = zftConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        79 -> {
          updater = updaterConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        80 -> {
          manualConfirmConfig = manualConfirmConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        81 -> {
          rentConfig = rentConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        82 -> {
          auctionConfig = auctionConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        83 -> {
          evdeNiaConfig = evdeNiaConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        84 -> {
          assetViewConfig = assetViewConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        85 -> {
          loghub = loghubConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        86 -> {
          themeConfig = themeConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        87 -> {
          zoneAuctionTabConfig = zoneAuctionTabConfigAdapter.fromJson(reader)
          // Key 87 is bit 23 of mask0 and the last constructor parameter, so no key ever clears
          // bits 24 to 31 of mask0.
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        // Keys 88 to 94 leave every mask alone, so their presence has no effect on which
        // construction path runs; a JSON null here is stored the same as absence.
        88 -> defaultSwitches = marketTrendsForGuestsAdapter.fromJson(reader)
        89 -> defaultExtraSwitches = marketTrendsForGuestsAdapter.fromJson(reader)
        90 -> notificationCheckEnabled = webViewUrlRewriterEnabledAdapter.fromJson(reader)
        // The boolean delegate's result goes unchecked into a nullable local, so a null leaves the
        // built object's own value in place.
        91 -> newPayFlowEnable = booleanAdapter.fromJson(reader)
        92 -> feeCouponEnabled = booleanAdapter.fromJson(reader)
        93 -> batchBuyConfig = batchBuyConfigAdapter.fromJson(reader)
        94 -> featureSwitches = featureSwitchConfigAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, nested objects and arrays included, so keys
          // outside the option list are ignored instead of failing the parse.
          reader.skipValue()
        }
      }
    }
    // Fails if anything other than the object end follows; on success the reader is left
    // positioned after this object.
    reader.endObject()
    // The keys set on the built config rather than passed to its constructor, on either path below.
    fun AppDataConfig.withBuiltConfigFields(): AppDataConfig = also {
      // Called on every parse, even when all three values are null, so whatever setLaunchSwitches
      // does with nulls happens whenever these keys are absent.
      it.setLaunchSwitches(defaultSwitches, defaultExtraSwitches, notificationCheckEnabled)
      // Each of these four overwrites its property only when its key held a non-null value;
      // otherwise the value the built object already has stays.
      newPayFlowEnable?.let { value -> it.newPayFlowEnable = value }
      feeCouponEnabled?.let { value -> it.feeCouponEnabled = value }
      batchBuyConfig?.let { value -> it.batchBuyConfig = value }
      featureSwitches?.let { value -> it.featureSwitches = value }
    }
    // The direct call is possible only when every key 0 to 87 appeared. mask2 and mask1 are then
    // 0, and mask0 keeps only the eight high bits no key clears, 0xff000000. For example, if
    // "splash" (key 72) is missing, bit 8 of mask0 stays set, the test fails and the reflective
    // path supplies its default. Each non-null cast below reads a local that its case either set
    // to a non-null value or threw on.
    if (mask2 == 0 && mask1 == 0 && mask0 == 0xff000000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AppDataConfig(
          version = version,
          gamesRaw = games as List<Game>,
          batchPurchaseEnabledGames = batchPurchaseEnabledGames as List<String>,
          batchPurchaseP2PGames = batchPurchaseP2PGames as List<String>,
          batchPurchaseConcurrency = batchPurchaseConcurrency as Int,
          marketGoodsDeliveryModeFilteringGames = marketGoodsDeliveryModeFilteringGames as List<String>,
          recycleGames = recycleGames as List<String>,
          userCenter = userCenter as UserCenter,
          text = text as TextConfig,
          webScripts = webScripts as MutableList<WebScriptConfig>,
          webViewExternalPaths = webViewExternalPaths as List<String>,
          webViewExternalDownloadPaths = webViewExternalDownloadPaths as List<String>,
          steamApiKeyFormat = steamApiKeyFormat as String,
          steamLoginPage = steamLoginPage as String,
          steamLoginScript = steamLoginScript,
          p2PTradeConfig = p2PTradeConfig as P2PTradeConfig,
          apiPublicKeyConfigured = apiPublicKeyConfigured,
          bannedUrlsForScam = bannedUrlsForScam,
          bannedUrls = bannedUrls,
          tradeOfferExtractor = tradeOfferExtractor,
          commentTextLimitMax = commentTextLimitMax as Int,
          bargainableGames = bargainableGames as List<String>,
          directSupplyEnabledGames = directSupplyEnabledGames as List<String>,
          userShowGamesRequiringGoods = userShowGamesRequiringGoods as List<String>,
          billOrderNotes = billOrderNotes,
          friendsInviteEnabled = friendsInviteEnabled as Boolean,
          rePurchaseTimeoutErrorSeconds = rePurchaseTimeoutErrorSeconds as Long,
          rePurchaseTimeoutSeconds = rePurchaseTimeoutSeconds as Long,
          csgoBiddingGoodsId = csgoBiddingGoodsId as List<String>,
          webEntryLoginList = webEntryLoginList as List<String>,
          quickLogin = quickLogin as QuickLoginConfig,
          cookieSameSiteEnabledAjaxPaths = cookieSameSiteEnabledAjaxPaths as List<String>,
          cookieSameSiteEnableGetPaths = cookieSameSiteEnableGetPaths as List<String>,
          cookieSameSiteSteamLogoutPaths = cookieSameSiteSteamLogoutPaths as List<String>,
          payMethodsDoNotDim = payMethodsDoNotDim as List<String>,
          marketHomePageGames = marketHomePageGames as List<String>,
          ursTokenCheck = ursTokenCheck as Boolean,
          marketTrendsForGuests = marketTrendsForGuests as Map<String, Boolean>,
          marketTrendsV2ForGuests = marketTrendsV2ForGuests as Map<String, Boolean>,
          discoveryTabConfigPre1110 = discoveryTabConfigPre1110 as Map<String, List<String>>,
          discoveryTabConfig1110 = discoveryTabConfig1110,
          withdrawLargeStarterVersion = withdrawLargeStarterVersion,
          webViewUrlRewriter = webViewUrlRewriter,
          urlConfigs = urlConfigs,
          certs = certs,
          webViewUrlRewriterEnabled = webViewUrlRewriterEnabled,
          urlConfigsEnabled = urlConfigsEnabled,
          web = webConfig,
          steamConfig = steamConfig,
          networkTraffic = networkTraffic,
          topicConfig = topicConfig as TopicAppConfig,
          buyOrderDelayPayEnable = buyOrderDelayPayEnable as Boolean,
          buyOrderAlipayZFTEnable = buyOrderAlipayZftEnable as Boolean,
          realNameVerifyConfig = realNameVerifyConfig,
          discoveryMatchConfig = discoveryMatchConfig,
          tradeConfig = tradeConfig,
          recommendationConfig = recommendationConfig,
          newBoosterEnabled = newBoosterEnabled as Boolean,
          boosterConfig = boosterConfig,
          inventoryConfig = inventoryConfig,
          queriesConfig = queriesConfig,
          filePickerConfig = filePickerConfig,
          uuIPsAcceleratedDirectly = visibleTopicConfig,
          uuProxyDomainToIps = uuProxyDomainToIps,
          webViewProxyEnabled = webViewProxyEnabled,
          uuLinkOverride = uuvPeStr,
          enableTimeFilterEndedTextInHistory = enableTimeFilterEndedTextInHistory as Boolean,
          inspection = inspection,
          billOrderDetails = billOrderDetails,
          priceHistory = priceHistory,
          textSearchConfig = textSearchConfig,
          batchPurchaseConfig = batchPurchaseConfig,
          splash = splash,
          userShowTagsByServer = userShowTagsByServer,
          imageScanner = imageScanner,
          allowChangingFeeDiscountCouponOnSupplyAndOrderDetailRaw = allowChangingFeeDiscountCouponOnSupplyAndOrderDetail as Boolean,
          allowChangingFeeDiscountCouponOnSupplyAndOrderDetailStarterVersion = allowChangingFeeDiscountCouponStarterVersion,
          switchToAlipayV2 = switchToAlipayV2 as Boolean,
          zft = zft,
          updater = updater,
          manualConfirmConfig = manualConfirmConfig,
          rentConfig = rentConfig,
          auctionConfig = auctionConfig,
          evdeNiaConfig = evdeNiaConfig,
          assetViewConfig = assetViewConfig,
          loghub = loghub,
          themeConfig = themeConfig,
          actionZoneTabConfig = zoneAuctionTabConfig
      ).withBuiltConfigFields()
    }else {
      // Reflectively invoke the synthetic defaults constructor (which includes all parameters),
      // substituting defaults for parameters that were absent.
      val constructor = this.cachedConstructor ?: AppDataConfig::class.java.getDeclaredConstructor(
          Int::class.javaObjectType,
          List::class.java,
          List::class.java,
          List::class.java,
          Int::class.javaPrimitiveType,
          List::class.java,
          List::class.java,
          UserCenter::class.java,
          TextConfig::class.java,
          List::class.java,
          List::class.java,
          List::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          P2PTradeConfig::class.java,
          String::class.java,
          List::class.java,
          List::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          List::class.java,
          List::class.java,
          List::class.java,
          BillOrderNotes::class.java,
          Boolean::class.javaPrimitiveType,
          Long::class.javaPrimitiveType,
          Long::class.javaPrimitiveType,
          List::class.java,
          List::class.java,
          QuickLoginConfig::class.java,
          List::class.java,
          List::class.java,
          List::class.java,
          List::class.java,
          List::class.java,
          Boolean::class.javaPrimitiveType,
          Map::class.java,
          Map::class.java,
          Map::class.java,
          Map::class.java,
          Int::class.javaObjectType,
          List::class.java,
          List::class.java,
          Map::class.java,
          Boolean::class.javaObjectType,
          Boolean::class.javaObjectType,
          WebConfig::class.java,
          SteamConfig::class.java,
          NetworkTraffic::class.java,
          TopicAppConfig::class.java,
          Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType,
          RealNameVerifyConfig::class.java,
          DiscoveryMatchConfig::class.java,
          TradeConfig::class.java,
          RecommendationConfig::class.java,
          Boolean::class.java,
          BoosterConfig::class.java,
          InventoryConfig::class.java,
          QueriesConfig::class.java,
          FilePickerConfig::class.java,
          List::class.java,
          Map::class.java,
          Boolean::class.javaObjectType,
          String::class.java,
          Boolean::class.java,
          InspectionConfig::class.java,
          BillOrderDetailsConfig::class.java,
          PriceHistoryConfig::class.java,
          TextSearchConfig::class.java,
          BatchPurchaseConfig::class.java,
          SplashConfig::class.java,
          Map::class.java,
          ImageScannerConfig::class.java,
          Boolean::class.java,
          Int::class.javaObjectType,
          Boolean::class.java,
          ZftConfig::class.java,
          UpdaterConfig::class.java,
          P2PManualConfirmConfig::class.java,
          RentConfig::class.java,
          AuctionConfig::class.java,
          EvdeNiaConfig::class.java,
          AssetViewConfig::class.java,
          LoghubConfig::class.java,
          ThemeConfig::class.java,
          Map::class.java,
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.cachedConstructor = it }
      // The arguments are the 88 values in parameter order, then mask2, mask1 and mask0 for
      // parameters 0 to 31, 32 to 63 and 64 to 87, and a null for the marker parameter. For each
      // set bit the constructor uses its own default and ignores the value passed, so placeholders
      // for absent keys never reach the object. Exceptions thrown inside the constructor reach the
      // caller wrapped in InvocationTargetException, as with any reflective call.
      return constructor.newInstance(
          version,
          games,
          batchPurchaseEnabledGames,
          batchPurchaseP2PGames,
          batchPurchaseConcurrency,
          marketGoodsDeliveryModeFilteringGames,
          recycleGames,
          userCenter,
          text,
          webScripts,
          webViewExternalPaths,
          webViewExternalDownloadPaths,
          steamApiKeyFormat,
          steamLoginPage,
          steamLoginScript,
          p2PTradeConfig,
          apiPublicKeyConfigured,
          bannedUrlsForScam,
          bannedUrls,
          tradeOfferExtractor,
          commentTextLimitMax,
          bargainableGames,
          directSupplyEnabledGames,
          userShowGamesRequiringGoods,
          billOrderNotes,
          friendsInviteEnabled,
          rePurchaseTimeoutErrorSeconds,
          rePurchaseTimeoutSeconds,
          csgoBiddingGoodsId,
          webEntryLoginList,
          quickLogin,
          cookieSameSiteEnabledAjaxPaths,
          cookieSameSiteEnableGetPaths,
          cookieSameSiteSteamLogoutPaths,
          payMethodsDoNotDim,
          marketHomePageGames,
          ursTokenCheck,
          marketTrendsForGuests,
          marketTrendsV2ForGuests,
          discoveryTabConfigPre1110,
          discoveryTabConfig1110,
          withdrawLargeStarterVersion,
          webViewUrlRewriter,
          urlConfigs,
          certs,
          webViewUrlRewriterEnabled,
          urlConfigsEnabled,
          webConfig,
          steamConfig,
          networkTraffic,
          topicConfig,
          buyOrderDelayPayEnable,
          buyOrderAlipayZftEnable,
          realNameVerifyConfig,
          discoveryMatchConfig,
          tradeConfig,
          recommendationConfig,
          newBoosterEnabled,
          boosterConfig,
          inventoryConfig,
          queriesConfig,
          filePickerConfig,
          visibleTopicConfig,
          uuProxyDomainToIps,
          webViewProxyEnabled,
          uuvPeStr,
          enableTimeFilterEndedTextInHistory,
          inspection,
          billOrderDetails,
          priceHistory,
          textSearchConfig,
          batchPurchaseConfig,
          splash,
          userShowTagsByServer,
          imageScanner,
          allowChangingFeeDiscountCouponOnSupplyAndOrderDetail,
          allowChangingFeeDiscountCouponStarterVersion,
          switchToAlipayV2,
          zft,
          updater,
          manualConfirmConfig,
          rentConfig,
          auctionConfig,
          evdeNiaConfig,
          assetViewConfig,
          loghub,
          themeConfig,
          zoneAuctionTabConfig,
          mask2,
          mask1,
          mask0,
          null
      ).withBuiltConfigFields()
    }
  }

  /**
   * Writes each of the 95 option keys in option order, reading each from its matching property,
   * including the seven keys that fromJson applies after construction. Whether a key with a null
   * value appears in the output depends on the writer's serializeNulls setting. If any constructor
   * key is dropped, reading the output back takes the reflective path.
   */
  override fun toJson(writer: JsonWriter, value_: AppDataConfig?) {
    // This adapter does not accept a null config; callers that need null must wrap it with
    // nullSafe(), as the message says.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    // Every property is written through the same delegate that reads its key in fromJson, so a
    // value's JSON form is the same in both directions.
    versionAdapter.toJson(writer, value_.version)
    writer.name("games_550")
    gamesAdapter.toJson(writer, value_.gamesRaw)
    writer.name("batch_purchase_enabled_games_100")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.batchPurchaseEnabledGames)
    writer.name("batch_purchase_p2p_games")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.batchPurchaseP2PGames)
    writer.name("batch_purchase_concurrency")
    // The Int adapter writes the property's number as is; the same adapter writes
    // "comment_text_limit_max" further down.
    batchPurchaseConcurrencyAdapter.toJson(writer, value_.batchPurchaseConcurrency)
    writer.name("market_goods__delivery_mode_filtering_games_550")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.marketGoodsDeliveryModeFilteringGames)
    writer.name("recycle_games")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.recycleGames)
    writer.name("user_center_370")
    userCenterAdapter.toJson(writer, value_.userCenter)
    writer.name("text")
    textConfigAdapter.toJson(writer, value_.text)
    writer.name("web_scripts")
    webScriptsAdapter.toJson(writer, value_.webScripts)
    writer.name("webview_external_paths")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.webViewExternalPaths)
    writer.name("webview_external_download_paths")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.webViewExternalDownloadPaths)
    writer.name("steam_api_key_format")
    steamApiKeyFormatAdapter.toJson(writer, value_.steamApiKeyFormat)
    writer.name("steam_login_page")
    steamApiKeyFormatAdapter.toJson(writer, value_.steamLoginPage)
    writer.name("steam_login_script")
    steamLoginScriptAdapter.toJson(writer, value_.steamLoginScript)
    writer.name("p2p_trade")
    p2PTradeConfigAdapter.toJson(writer, value_.p2PTradeConfig)
    writer.name("api_public_key")
    steamLoginScriptAdapter.toJson(writer, value_.apiPublicKeyConfigured)
    writer.name("banned_urls")
    bannedUrlsForScamAdapter.toJson(writer, value_.bannedUrlsForScam)
    writer.name("banned_urls_plain")
    bannedUrlsForScamAdapter.toJson(writer, value_.bannedUrls)
    writer.name("trade_offer_extractor")
    steamLoginScriptAdapter.toJson(writer, value_.tradeOfferExtractor)
    writer.name("comment_text_limit_max")
    batchPurchaseConcurrencyAdapter.toJson(writer, value_.commentTextLimitMax)
    writer.name("bargainable_games_36")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.bargainableGames)
    writer.name("direct_supply_enabled_games_32")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.directSupplyEnabledGames)
    writer.name("user_show_games_requiring_goods")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.userShowGamesRequiringGoods)
    writer.name("bill_order_notes")
    billOrderNotesAdapter.toJson(writer, value_.billOrderNotes)
    writer.name("friends_invite_enabled")
    booleanAdapter.toJson(writer, value_.friendsInviteEnabled)
    writer.name("re_purchase_timeout_error_seconds")
    longAdapter.toJson(writer, value_.rePurchaseTimeoutErrorSeconds)
    writer.name("re_purchase_timeout_seconds")
    longAdapter.toJson(writer, value_.rePurchaseTimeoutSeconds)
    writer.name("goods_shall_not_prefetch")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.csgoBiddingGoodsId)
    writer.name("web_entry_login_blacklist")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.webEntryLoginList)
    writer.name("quick_login")
    quickLoginAdapter.toJson(writer, value_.quickLogin)
    writer.name("cookie_same_site_enabled_ajax_paths")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.cookieSameSiteEnabledAjaxPaths)
    writer.name("cookie_same_site_enabled_get_paths")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.cookieSameSiteEnableGetPaths)
    writer.name("cookie_same_site_steam_logout_paths")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.cookieSameSiteSteamLogoutPaths)
    writer.name("pay_methods_do_not_dim")
    payMethodsDoNotDimAdapter.toJson(writer, value_.payMethodsDoNotDim)
    writer.name("market_homepage_games")
    batchPurchaseEnabledGamesAdapter.toJson(writer, value_.marketHomePageGames)
    writer.name("urs_token_check")
    booleanAdapter.toJson(writer, value_.ursTokenCheck)
    writer.name("leaderboard_for_guests")
    marketTrendsForGuestsAdapter.toJson(writer, value_.marketTrendsForGuests)
    writer.name("leaderboard_v2_for_guests")
    marketTrendsForGuestsAdapter.toJson(writer, value_.marketTrendsV2ForGuests)
    writer.name("discovery_tab_config")
    discoveryTabConfigPre1110Adapter.toJson(writer, value_.discoveryTabConfigPre1110)
    writer.name("discovery_tab_config_1110")
    discoveryTabConfig1110Adapter.toJson(writer, value_.discoveryTabConfig1110)
    writer.name("withdraw_large_entrance_starter_version")
    versionAdapter.toJson(writer, value_.withdrawLargeStarterVersion)
    writer.name("banned_urls_overall")
    // Written from webViewUrlRewriter, the same pairing fromJson uses for key 42, so the property
    // round-trips under this key.
    webViewUrlRewriterAdapter.toJson(writer, value_.webViewUrlRewriter)
    writer.name("url_configs")
    urlConfigsAdapter.toJson(writer, value_.urlConfigs)
    writer.name("guards")
    certsAdapter.toJson(writer, value_.certs)
    writer.name("uuv_eoe")
    webViewUrlRewriterEnabledAdapter.toJson(writer, value_.webViewUrlRewriterEnabled)
    writer.name("uuv_uc")
    webViewUrlRewriterEnabledAdapter.toJson(writer, value_.urlConfigsEnabled)
    writer.name("web")
    webConfigAdapter.toJson(writer, value_.web)
    writer.name("v_config")
    steamConfigAdapter.toJson(writer, value_.steamConfig)
    writer.name("network_traffic")
    networkTrafficAdapter.toJson(writer, value_.networkTraffic)
    writer.name("topic_config")
    topicConfigAdapter.toJson(writer, value_.topicConfig)
    writer.name("buy_order_delay_pay_enable")
    booleanAdapter.toJson(writer, value_.buyOrderDelayPayEnable)
    writer.name("buy_order_alipay_zft_enable")
    booleanAdapter.toJson(writer, value_.buyOrderAlipayZFTEnable)
    writer.name("real_name_verify_config")
    realNameVerifyConfigAdapter.toJson(writer, value_.realNameVerifyConfig)
    writer.name("discovery_match_config")
    discoveryMatchConfigAdapter.toJson(writer, value_.discoveryMatchConfig)
    writer.name("trade")
    tradeConfigAdapter.toJson(writer, value_.tradeConfig)
    writer.name("recommendation")
    recommendationConfigAdapter.toJson(writer, value_.recommendationConfig)
    writer.name("nbe")
    booleanAdapter.toJson(writer, value_.newBoosterEnabled)
    writer.name("nb")
    boosterConfigAdapter.toJson(writer, value_.boosterConfig)
    writer.name("inventory")
    inventoryConfigAdapter.toJson(writer, value_.inventoryConfig)
    writer.name("queries")
    queriesConfigAdapter.toJson(writer, value_.queriesConfig)
    writer.name("fp")
    filePickerConfigAdapter.toJson(writer, value_.filePickerConfig)
    writer.name("uP8nNwJ3")
    // Written from uuIPsAcceleratedDirectly, the property that receives key 62 in fromJson; the
    // key and property names differ, but the pairing is the same in both directions.
    bannedUrlsForScamAdapter.toJson(writer, value_.uuIPsAcceleratedDirectly)
    writer.name("nsUbVC6T")
    discoveryTabConfig1110Adapter.toJson(writer, value_.uuProxyDomainToIps)
    writer.name("uuv_pe")
    webViewUrlRewriterEnabledAdapter.toJson(writer, value_.webViewProxyEnabled)
    writer.name("uu_go")
    steamLoginScriptAdapter.toJson(writer, value_.uuLinkOverride)
    writer.name("time_filter_in_history")
    booleanAdapter.toJson(writer, value_.enableTimeFilterEndedTextInHistory)
    writer.name("inspection")
    inspectionConfigAdapter.toJson(writer, value_.inspection)
    writer.name("bill_order_details")
    billOrderDetailsConfigAdapter.toJson(writer, value_.billOrderDetails)
    writer.name("price_history")
    priceHistoryConfigAdapter.toJson(writer, value_.priceHistory)
    writer.name("text_search")
    textSearchConfigAdapter.toJson(writer, value_.textSearchConfig)
    writer.name("batch_purchase")
    batchPurchaseConfigAdapter.toJson(writer, value_.batchPurchaseConfig)
    writer.name("splash")
    splashConfigAdapter.toJson(writer, value_.splash)
    writer.name("preview_tags")
    userShowTagsByServerAdapter.toJson(writer, value_.userShowTagsByServer)
    writer.name("image_scanner")
    imageScannerAdapter.toJson(writer, value_.imageScanner)
    writer.name("allow_change_fee_discount_coupon_on_supply_and_order_detail")
    // Reads the Raw property, the constructor parameter that key 75 feeds in fromJson.
    booleanAdapter.toJson(writer, value_.allowChangingFeeDiscountCouponOnSupplyAndOrderDetailRaw)
    writer.name("allow_change_fee_discount_coupon_on_supply_and_order_detail_starter_version")
    versionAdapter.toJson(writer, value_.allowChangingFeeDiscountCouponOnSupplyAndOrderDetailStarterVersion)
    writer.name("alipay_sdk_v2")
    booleanAdapter.toJson(writer, value_.switchToAlipayV2)
    writer.name("zft")
    zftConfigAdapter.toJson(writer, value_.zft)
    writer.name("v")
    updaterConfigAdapter.toJson(writer, value_.updater)
    writer.name("p2p_manual_confirm")
    manualConfirmConfigAdapter.toJson(writer, value_.manualConfirmConfig)
    writer.name("rent_config")
    rentConfigAdapter.toJson(writer, value_.rentConfig)
    writer.name("auction_config")
    auctionConfigAdapter.toJson(writer, value_.auctionConfig)
    writer.name("weapon_case_config")
    evdeNiaConfigAdapter.toJson(writer, value_.evdeNiaConfig)
    writer.name("asset_view_config")
    assetViewConfigAdapter.toJson(writer, value_.assetViewConfig)
    writer.name("loghub")
    loghubConfigAdapter.toJson(writer, value_.loghub)
    writer.name("theme_config")
    themeConfigAdapter.toJson(writer, value_.themeConfig)
    writer.name("zone_auction_tab_config")
    zoneAuctionTabConfigAdapter.toJson(writer, value_.actionZoneTabConfig)
    // From here on the keys come from properties set after construction, so when a written config
    // is read back, these values pass through the helper in fromJson rather than the constructor.
    writer.name("default_switches")
    marketTrendsForGuestsAdapter.toJson(writer, value_.defaultSwitches)
    writer.name("default_extra_switches")
    marketTrendsForGuestsAdapter.toJson(writer, value_.defaultExtraSwitches)
    writer.name("notification_check_enabled")
    webViewUrlRewriterEnabledAdapter.toJson(writer, value_.notificationCheckEnabled)
    writer.name("new_pay_flow_enable")
    booleanAdapter.toJson(writer, value_.newPayFlowEnable)
    writer.name("fee_coupon_enabled")
    booleanAdapter.toJson(writer, value_.feeCouponEnabled)
    writer.name("batch_buy")
    batchBuyConfigAdapter.toJson(writer, value_.batchBuyConfig)
    writer.name("feature_switches")
    featureSwitchConfigAdapter.toJson(writer, value_.featureSwitches)
    writer.endObject()
  }
}
