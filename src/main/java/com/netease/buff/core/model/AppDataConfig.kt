/*
 * Holds the app-wide configuration the server sends as JSON, with a default for every key, so a
 * missing key or no config at all still gives a usable object. Moshi's generated adapter fills the
 * constructor properties from the keys named in each @Json. The launch-config values (pay flow,
 * fee coupon, batch buy, feature switches, default switches and the notification check) are not
 * constructor properties; they are set after construction through their restricted setters and
 * setLaunchSwitches. visibleGames and scriptUrlPatterns are worked out on first read and then
 * kept, while switches, discoveryTabConfig and the coupon check are worked out again on every
 * read.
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
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ui.dialog.AppInfo
import ui.dialog.FieldValidator
import ue.UniqueIdentifiable
import utils.lazyInit
import com.netease.buff.core.model.jumper.DiscoveryParams.ChannelType as DiscoveryCategory
import java.util.regex.PatternSyntaxException

@JsonClass(generateAdapter = true)
public data class AppDataConfig(
        @Json(name = "version") val version: Int? = null,
        @Json(name = "games_550") val gamesRaw: List<Game> = Game.defaultGames(),
        @Json(name = "batch_purchase_enabled_games_100") val batchPurchaseEnabledGames: List<String> = listOf("dota2", "csgo", "tf2", "rust", "h1z1", "pubg_recycle"),
        @Json(name = "batch_purchase_p2p_games") val batchPurchaseP2PGames: List<String> = listOf("dota2", "csgo", "tf2", "rust"),
        @Json(name = "batch_purchase_concurrency") val batchPurchaseConcurrency: Int = 8,
        @Json(name = "market_goods__delivery_mode_filtering_games_550") val marketGoodsDeliveryModeFilteringGames: List<String> = emptyList(),
        @Json(name = "recycle_games") val recycleGames: List<String> = listOf("pubg_recycle"),
        @Json(name = "user_center_370") val userCenter: UserCenter = UserCenter(),
        @Json(name = "text") val text: TextConfig = TextConfig(),
        @Json(name = "web_scripts") val webScripts: List<WebScriptConfig> = WebScriptConfig.defaultScripts(),
        @Json(name = "webview_external_paths") val webViewExternalPaths: List<String> = listOf("^tbopen://.*", "^tmall://.*", "^dydeeplink://.*"),
        @Json(name = "webview_external_download_paths") val webViewExternalDownloadPaths: List<String> = listOf("^https://d\\.douyuba\\.cn/wsd-pkg-div/.*"),
        @Json(name = "steam_api_key_format") val steamApiKeyFormat: String = "[0-9A-Fa-f]{32,32}",
        @Json(name = "steam_login_page") val steamLoginPage: String = "https://steamcommunity.com/login/home/",
        @Json(name = "steam_login_script") val steamLoginScript: String? = "",
        @Json(name = "p2p_trade") val p2PTradeConfig: P2PTradeConfig = P2PTradeConfig(),
        @Json(name = "api_public_key") val apiPublicKeyConfigured: String? = null,
        @Json(name = "banned_urls") val bannedUrlsForScam: List<String>? = null,
        @Json(name = "banned_urls_plain") val bannedUrls: List<String>? = null,
        @Json(name = "trade_offer_extractor") val tradeOfferExtractor: String? = "^https://steamcommunity.com/tradeoffer/([0-9]+)/?$",
        @Json(name = "comment_text_limit_max") val commentTextLimitMax: Int = 140,
        @Json(name = "bargainable_games_36") val bargainableGames: List<String> = listOf("csgo", "dota2"),
        @Json(name = "direct_supply_enabled_games_32") val directSupplyEnabledGames: List<String> = listOf("csgo", "dota2"),
        @Json(name = "user_show_games_requiring_goods") val userShowGamesRequiringGoods: List<String> = listOf("csgo", "dota2"),
        @Json(name = "bill_order_notes") val billOrderNotes: BillOrderNotes? = BillOrderNotes(),
        @Json(name = "friends_invite_enabled") val friendsInviteEnabled: Boolean = true,
        @Json(name = "re_purchase_timeout_error_seconds") val rePurchaseTimeoutErrorSeconds: Long = 3600L,
        @Json(name = "re_purchase_timeout_seconds") val rePurchaseTimeoutSeconds: Long = 86400L,
        @Json(name = "goods_shall_not_prefetch") val csgoBiddingGoodsId: List<String> = listOf("39622"),
        @Json(name = "web_entry_login_blacklist") val webEntryLoginList: List<String> = listOf("https://market\\.example/user-center/m/invite"),
        @Json(name = "quick_login") val quickLogin: QuickLoginConfig = QuickLoginConfig(),
        @Json(name = "cookie_same_site_enabled_ajax_paths")
        val cookieSameSiteEnabledAjaxPaths: List<String> = listOf(
                "https://steamcommunity.com/login/getrsakey/",
                "https://steamcommunity.com/login/dologin/",
                "https://store.steampowered.com/login/transfer",
                "https://steamcommunity.com/login/refreshcaptcha/",
                "https://steamcommunity.com/tradeoffer/\\d+/accept",
                "https://help.steampowered.com/login/transfer",
                "https://login.steampowered.com/jwt/finalizelogin",
                "https://store.steampowered.com/login/settoken",
                "https://steamcommunity.com/login/settoken",
                "https://help.steampowered.com/login/settoken"
        ),
        @Json(name = "cookie_same_site_enabled_get_paths")
        val cookieSameSiteEnableGetPaths: List<String> = listOf(
                "https://steamcommunity\\.com/?",
                "https://steamcommunity\\.com/login/home/(\\?goto=.+|\\?|)",
                "https://steamcommunity\\.com/profiles/[^/]+/inventory/json/.*",
                "https://steamcommunity\\.com/tradeoffer/\\d+",
                "https://steamcommunity\\.com/tradeoffer/\\d+/accept",
                "https://steamcommunity\\.com/login/rendercaptcha/.*"
        ),
        @Json(name = "cookie_same_site_steam_logout_paths")
        val cookieSameSiteSteamLogoutPaths: List<String> = listOf(
                "https://steamcommunity.com/login/logout/",
                "https://login.steampowered.com/jwt/logout",
                "https://store.steampowered.com/login/logout/",
                "https://help.steampowered.com/login/logout/"
        ),
        @Json(name = "pay_methods_do_not_dim") val payMethodsDoNotDim: List<String> = listOf("3"),
        @Json(name = "market_homepage_games") val marketHomePageGames: List<String> = listOf("csgo"),
        @Json(name = "urs_token_check") val ursTokenCheck: Boolean = false,

        @Json(name = "leaderboard_for_guests") val marketTrendsForGuests: Map<String, Boolean> = mapOf("csgo" to false, "dota2" to false),
        @Json(name = "leaderboard_v2_for_guests") val marketTrendsV2ForGuests: Map<String, Boolean> = mapOf("csgo" to false, "dota2" to false),
        @Json(name = "discovery_tab_config")
        val discoveryTabConfigPre1110: Map<String, List<String>> = mapOf(
                "csgo" to listOf(
                        DiscoveryCategory.NEWS.value,
                        DiscoveryCategory.TOPIC.value,
                        DiscoveryCategory.VIDEO.value,
                        DiscoveryCategory.USERSHOW.value,
                        DiscoveryCategory.MATCH.value,
                        DiscoveryCategory.COLUMN.value
                ),
                "dota2" to listOf(
                        DiscoveryCategory.NEWS.value,
                        DiscoveryCategory.TOPIC.value,
                        DiscoveryCategory.USERSHOW.value,
                        DiscoveryCategory.WIKI.value,
                        DiscoveryCategory.COLUMN.value
                ),
                "h1z1" to listOf(DiscoveryCategory.NEWS.value),
                "pubg" to listOf(DiscoveryCategory.NEWS.value, DiscoveryCategory.USERSHOW.value),
                "pubg_recycle" to listOf(DiscoveryCategory.NEWS.value, DiscoveryCategory.USERSHOW.value),
                "rust" to listOf(DiscoveryCategory.NEWS.value),
                "tf2" to listOf(DiscoveryCategory.NEWS.value)
        ),
        @Json(name = "discovery_tab_config_1110") val discoveryTabConfig1110: Map<String, List<String>>? = null,

        @Json(name = "withdraw_large_entrance_starter_version") val withdrawLargeStarterVersion: Int? = null,

        @Json(name = "banned_urls_overall") val webViewUrlRewriter: List<UrlRewriter>? = null,
        @Json(name = "url_configs") val urlConfigs: List<UrlConfig>? = null,
        @Json(name = "guards") val certs: Map<String, String>? = null,
        @Json(name = "uuv_eoe") val webViewUrlRewriterEnabled: Boolean? = false,
        @Json(name = "uuv_uc") val urlConfigsEnabled: Boolean? = false,

        @Json(name = "web") val web: WebConfig? = null,

        @Json(name = "v_config") val steamConfig: SteamConfig? = null,

        @Json(name = "network_traffic") val networkTraffic: NetworkTraffic? = null,

        @Json(name = "topic_config") val topicConfig: TopicAppConfig = TopicAppConfig(false),
        @Json(name = "buy_order_delay_pay_enable") val buyOrderDelayPayEnable: Boolean = false,
        @Json(name = "buy_order_alipay_zft_enable") val buyOrderAlipayZFTEnable: Boolean = false,

        @Json(name = "real_name_verify_config") val realNameVerifyConfig: RealNameVerifyConfig? = null,
        @Json(name = "discovery_match_config") val discoveryMatchConfig: DiscoveryMatchConfig? = null,
        @Json(name = "trade") val tradeConfig: TradeConfig? = null,
        @Json(name = "recommendation") val recommendationConfig: RecommendationConfig? = null,

        @Json(name = "nbe") val newBoosterEnabled: Boolean = false,
        @Json(name = "nb") val boosterConfig: BoosterConfig? = null,
        @Json(name = "inventory") val inventoryConfig: InventoryConfig? = null,
        @Json(name = "queries") val queriesConfig: QueriesConfig? = null,
        @Json(name = "fp") val filePickerConfig: FilePickerConfig? = null,
        @Json(name = "uP8nNwJ3") val uuIPsAcceleratedDirectly: List<String>? = null,
        @Json(name = "nsUbVC6T") val uuProxyDomainToIps: Map<String, List<String>>? = null,
        @Json(name = "uuv_pe") val webViewProxyEnabled: Boolean? = false,
        @Json(name = "uu_go") val uuLinkOverride: String? = null,
        @Json(name = "time_filter_in_history") val enableTimeFilterEndedTextInHistory: Boolean = false,
        @Json(name = "inspection") val inspection: InspectionConfig? = null,
        @Json(name = "bill_order_details") val billOrderDetails: BillOrderDetailsConfig? = null,
        @Json(name = "price_history") val priceHistory: PriceHistoryConfig? = null,
        @Json(name = "text_search") val textSearchConfig: TextSearchConfig? = null,
        @Json(name = "batch_purchase") val batchPurchaseConfig: BatchPurchaseConfig? = null,
        @Json(name = "splash") val splash: SplashConfig? = null,
        @Json(name = "preview_tags") val userShowTagsByServer: Map<String, List<SealedUserShowTag.UserShowTagByServer>>? = null,
        @Json(name = "image_scanner") val imageScanner: ImageScannerConfig? = null,
        @Json(name = "allow_change_fee_discount_coupon_on_supply_and_order_detail") val allowChangingFeeDiscountCouponOnSupplyAndOrderDetailRaw: Boolean = false,
        @Json(name = "allow_change_fee_discount_coupon_on_supply_and_order_detail_starter_version") val allowChangingFeeDiscountCouponOnSupplyAndOrderDetailStarterVersion: Int? = null,
        @Json(name = "alipay_sdk_v2") val switchToAlipayV2: Boolean = true,
        @Json(name = "zft") val zft: ZftConfig? = null,
        @Json(name = "v") val updater: UpdaterConfig? = null,
        @Json(name = "p2p_manual_confirm") val manualConfirmConfig: P2PManualConfirmConfig? = null,
        @Json(name = "rent_config") val rentConfig: RentConfig? = null,
        @Json(name = "auction_config") val auctionConfig: AuctionConfig? = null,
        @Json(name = "weapon_case_config") val evdeNiaConfig: EvdeNiaConfig? = null,
        @Json(name = "asset_view_config") val assetViewConfig: AssetViewConfig? = null,
        @Json(name = "loghub") val loghub: LoghubConfig? = null,
        @Json(name = "theme_config") val themeConfig: ThemeConfig? = null,
        @Json(name = "zone_auction_tab_config") val actionZoneTabConfig: Map<String, ZoneAuctionTabConfig>? = null
) : UniqueIdentifiable {

    /**
     * On: a batch purchase goes straight to the pre-check confirmation, without the warning first.
     * The launch config's `new_pay_flow_enable`, set by [AppDataConfigJsonAdapter] once the config
     * is built; off until the server sends it.
     */
    var newPayFlowEnable: Boolean = false
        internal set

    /**
     * On: items sold or supplied may take a fee discount coupon. The launch config's
     * `fee_coupon_enabled`, set as [newPayFlowEnable] is; off until the server sends it.
     */
    var feeCouponEnabled: Boolean = false
        internal set

    /** The limits of a batch buy: the launch config's `batch_buy`, set as [newPayFlowEnable] is. */
    var batchBuyConfig: BatchBuyConfig = BatchBuyConfig()
        internal set

    /** The features the server turns on: the launch config's `feature_switches`, set as [newPayFlowEnable] is. */
    var featureSwitches: FeatureSwitchConfig = FeatureSwitchConfig()
        internal set

    /** Same as [text]. */
    val textConfig: TextConfig
        get() = text

    /**
     * The switches in force while nobody is logged in, and whether the main screen checks the
     * notification flags: the launch config's `default_switches`, `default_extra_switches` and
     * `notification_check_enabled`, which [AppDataConfigJsonAdapter] sets once the config is built.
     */
    var defaultSwitches: Map<String, Boolean> = emptyMap()
        private set

    // Written only by setLaunchSwitches; switches reads defaultSwitches, not this map.
    var defaultExtraSwitches: Map<String, Boolean> = emptyMap()
        private set

    /** The switches by name: the logged-in user's (sent with the user), else [defaultSwitches]. */
    val switches: com.netease.buff.core.model.config.LaunchSwitches
        get() = com.netease.buff.core.model.config.LaunchSwitches(qe.AppSession.currentUser?.switches ?: defaultSwitches)

    var notificationCheckEnabled: Boolean = false
        private set

    /** Sets what the launch config sent for [defaultSwitches], [defaultExtraSwitches] and [notificationCheckEnabled]; null keeps the default. */
    fun setLaunchSwitches(switches: Map<String, Boolean>?, extraSwitches: Map<String, Boolean>?, notificationCheck: Boolean?) {
        // Each argument is applied on its own. setLaunchSwitches(null, null, true) turns the
        // notification check on and leaves both switch maps as they were. Passing an empty map
        // does replace the current map, since only null is skipped.
        switches?.let { defaultSwitches = it }
        extraSwitches?.let { defaultExtraSwitches = it }
        notificationCheck?.let { notificationCheckEnabled = it }
    }

    // default is the config with every constructor default in place and none of the launch values
    // set. It serves as the fallback when no server config is at hand.
    companion object {
        /**
         * The default instance is built on the first read of default and the same object is
         * returned after that, so its lazy properties are also computed only once.
         */
        private val defaultConfigLazy = lazyInit { AppDataConfig() }

        val default: AppDataConfig
            get() {
                return defaultConfigLazy.value
            }
    }

    // Keeps the games whose minAppVersion is not above the running version code. A game with
    // minAppVersion 500 is hidden at versionCode 499 and shown from 500 on. The filter runs on
    // first access and the result is reused for the life of this object. isGamesChanged compares
    // against this list, not gamesRaw.
    val visibleGames by lazy {
        gamesRaw.filter { AppInfo.versionCode >= it.minAppVersion }
    }

    // Compiles each web script's urlPattern into a Regex paired with its script, keeping the order
    // of webScripts. A pattern that fails to compile is reported to FieldValidator under
    // "url_pattern", its stack trace is printed, and the entry is dropped. With three scripts of
    // which one has a broken pattern, the list therefore has two pairs and no exception reaches
    // the caller. Compilation happens once, on first access.
    val scriptUrlPatterns by lazy {
        webScripts.mapNotNull {
            val rules = it.urlPattern
            val script = it.script
            try {
                Regex(rules) to script
            } catch (ex: PatternSyntaxException) {
                FieldValidator.report("url_pattern", ex.toString())
                ex.printStackTrace()
                null
            }
        }
    }

    // When the server sends discovery_tab_config_1110, that map replaces the older one entirely,
    // with no merging per game. A 1110 map listing only csgo leaves dota2 with no entry. Only when
    // it is absent does the older key, or its built-in per-game tab lists, apply.
    val discoveryTabConfig
        get() = discoveryTabConfig1110 ?: discoveryTabConfigPre1110

    // The value is passed through unchanged and stays in seconds: 3600 by default.
    val rePurchaseErrorTimeout: Long
        get() = rePurchaseTimeoutErrorSeconds

    // Also in seconds and unchanged: 86400 by default.
    val rePurchaseTimeout: Long
        get() = rePurchaseTimeoutSeconds

    // No starter version means the feature is on. Otherwise it is on only from that version code
    // upward: with a starter of 1200, versionCode 1199 gives false and 1200 gives true. The switch
    // read here is the starter version, not
    // allowChangingFeeDiscountCouponOnSupplyAndOrderDetailRaw.
    val isAllowChangingFeeDiscountCouponEnabled: Boolean
        get() = allowChangingFeeDiscountCouponOnSupplyAndOrderDetailStarterVersion?.let { it <= AppInfo.versionCode } ?: true

    // There are three cases. Null gives an empty string. An empty string, which is also the
    // constructor default, gives the built-in script below. Any other value is used as sent. The
    // built-in script ticks the page's remember-login checkbox and hides its container. If the
    // page has no such checkbox, it adds a hidden, already-checked one to the login form.
    val steamLoginScriptOrDefault
        get() = steamLoginScript?.ifEmpty {
                """{
    let rememberLoginCheckBox = document.querySelector("#remember_login");
    if (rememberLoginCheckBox) {
        rememberLoginCheckBox.checked = true;
        rememberLoginCheckBox.parentElement.style.display = "none";
    } else {
        let checkboxContainer = document.createElement("div");
        checkboxContainer.innerHTML = '<div class="input_title" title="#steam_rememberlogin_explanation"><input type="checkbox" checked name="remember_login" id="remember_login"><label for="remember_login">Remember me on this computer</label></div>';
        checkboxContainer.setAttribute("class", "login_row");
        checkboxContainer.style.display = "none";
        document.querySelector("#login_form").appendChild(checkboxContainer);
    }
}"""
            } ?: ""

    // Looks up the tags the server sent for this app id and converts each with toUserShowTag,
    // keeping their order. Both a missing preview_tags map and a missing entry for the id give an
    // empty list.
    fun getUserShowTags(appId: String) = userShowTagsByServer?.get(appId)?.map { it.toUserShowTag() } ?: emptyList()

    // Reports whether the visible games differ from an earlier list. A different count returns
    // true at once. Otherwise every visible game must have its communityName among the old
    // communityNames and its name among the old names. The two are checked separately against
    // sets, so order does not matter and the two values may match different old games. Old [A, B]
    // against visible [B, A] gives false, and any new name gives true. With duplicates, old [A, B]
    // against visible [A, A] also gives false.
    fun isGamesChanged(old: List<Game>): Boolean {
        if (old.size != visibleGames.size) {
            return true
        }
        val communityNameSet = old.map(Game::communityName).toSet()
        val nameSet = old.map(Game::name).toSet()
        visibleGames.forEach {
            if (!communityNameSet.contains(it.communityName)) {
                return true
            }
            if (!nameSet.contains(it.name)) {
                return true
            }
        }
        return false
    }

    // The config counts as valid only when the user center has at least one group. The check looks
    // at nothing else, so a config with every other field at its default still passes if it has a
    // group.
    override fun isValid() = userCenter.groups.isNotEmpty()
}
