/*
 * Entry describes one jump target inside the app: a type string, JSON-encoded params, an optional
 * app id or game, a URL, a title, a login flag and a minimum version. It is read from JSON through
 * the Moshi adapter, or built in the companion from buff: URIs, https share links on the current
 * host, web URLs on the primary or secondary host, and image URLs. Each builder matches fixed
 * paths first and regex patterns after, then serializes typed params to JSON. fromLinkUri tries
 * fromWebUri first and then fromUrl, and fromUrl hands unknown hosts to fromImageUrl. launch,
 * open, jump and launchDirect all hand the entry to EntryLauncher and return its boolean result.
 */
package com.netease.buff.core.model.jumper

import android.net.Uri
import com.netease.buff.core.model.config.EntryVersion
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import common.GameAppIds
import sv.ValueProvider
import games.GameNotifier
import hosts.BuffHosts
import launcher.EntryLauncher
import pages.BuyOrderPage
import qe.AppSession
import utils.FragmentParser
import ui.dialog.FormEncoder as ParamsSerializer
import ui.dialog.FormEncoder.toJson
import utils.UrlChecker
import ue.UniqueIdentifiable

/**
 * The type field holds the raw wire string, such as "market/goods", and is compared with
 * Type.value rather than stored as the enum. title and loginRequired are var, so they can change
 * after parsing; the other fields are fixed.
 */
@JsonClass(generateAdapter = true)
data class Entry(
    @Json(name = "type") val type: String,
    @Json(name = "app_id") val appIdCompat: String? = null,
    @Json(name = "game") val gameCompat: String? = null,
    @Json(name = "param") val params: String = "",
    @Json(name = "url") val url: String? = null,
    @Json(name = "title") var title: String? = "",
    @Json(name = "login_required") var loginRequired: Boolean? = null,
    @Json(name = "min_version") val minVersion: EntryVersion? = null,
) : UniqueIdentifiable {

    /**
     * value is the string that type carries. loginRequired defaults to true, so every constant
     * that passes no flag, such as AUCTION_BID or WALLET, counts as needing login; only constants
     * that pass false are open to guests.
     */
    enum class Type(override val value: String, private val loginRequired: Boolean = true) : ValueProvider {
        ABOUT("about", loginRequired = false),

        ACCOUNT_SETTINGS("settings/account"),

        API_KEY_SETTINGS("settings/api_key"),

        BACKPACK("backpack", loginRequired = false),

        BARGAINS_RECEIVED("bargains_received", loginRequired = false),

        BARGAINS_REQUESTED("bargains_requested"),

        BIND_BANK_CARD("bind_bank_card"),

        BIND_REAL_IDENTITY("bind_real_name"),

        BOOKMARKS("bookmarks"),

        BUY_ORDER("buy_order"),

        BUY_ORDER_RETRIEVAL("retrievals"),

        CHANGE_NICKNAME("settings/nickname"),

        CSGO_COLLECTION_LIST("csgo_container_list"),

        DELIVERY("delivery", loginRequired = false),

        DOTA2_WIKI("dota2_wiki"),

        DOTA2_WIKI_DETAIL("dota2_wiki_detail"),

        DOTA2_WIKI_HERO("wiki_hero"),

        FEEDBACK("feedback", loginRequired = false),

        FEEDBACK_V2("feedback_v2", loginRequired = false),

        FEEDBACK_COMPOSE("feedback_compose", loginRequired = false),

        FEEDBACK_REPLY("feedback_reply", loginRequired = false),

        GIFT_CODE("gift_code"),

        HELP("help", loginRequired = false),

        IMAGE_GALLERY("image_gallery", loginRequired = false),

        PLAY_VIDEO("play_video", loginRequired = false),

        INVENTORY("inventory", loginRequired = false),

        INVITATION_CODE("invitation_code"),

        MARKET("market", loginRequired = false),

        MARKET_SELLING("market_selling", loginRequired = false),

        MARKET_GOODS("market/goods", loginRequired = false),

        MARKET_SELL_ORDER_DETAILS("item_detail", loginRequired = false),

        MESSENGER("messenger"),

        MY_COUPON("my_coupon"),

        MY_COUPONS_USED("my_coupons_used"),

        MY_PURCHASES("my_purchases"),

        MY_POINTS("my_reward_points"),

        MY_LISTING("my_selling"),

        NEWS("news", loginRequired = false),

        NEWS_COMMENTS("news_comment", loginRequired = false),

        NEWS_COMMENT_REPLIES("news_comment_reply"),

        PROFILE("profile"),

        PURCHASE_HISTORY("purchase_history"),

        PUSH_SETTINGS("settings/push"),

        RECHARGE("recharge"),

        RECHARGE_LOG("recharge_log"),

        SETTINGS("settings", loginRequired = false),

        SOCIAL_MESSAGE("social_message"),

        SOLD_HISTORY("sold_history"),

        STEAM_ACCELERATOR("steam_accelerator", loginRequired = false),

        STEAM_FRIENDS("steam_friends"),

        STEAM_SETTINGS("settings/steam"),

        STORE_SETTINGS("settings/store"),

        BUY_ORDER_SETTINGS("settings/buyorder"),

        STORE_SETTINGS_RENAME("settings/storename"),

        STORE_STATS("store_stats"),

        SYSTEM_MESSAGE("system_message"),

        TRADE_CENTER("tradeoffers", loginRequired = false),

        TRADE_MESSAGE("trade_message"),

        URS_USER_CENTER("urs_user_center", loginRequired = true),

        USER_SHOW_PUBLISH("user_show_publish"),

        USER_SHOW_DETAIL("user_show_detail", loginRequired = false),

        USER_SHOW_COMMENT_REPLIES("user_show_comment_reply"),

        USER_SHOW_LIST("user_show_list", loginRequired = false),

        /** The user's browse history: the articles, topic posts and user shows viewed. */
        BROWSE_HISTORY("browse_history", loginRequired = true),

        USER_STORE("shop", loginRequired = false),

        WALLET("wallet"),

        WALLET_LOG("wallet_log"),

        WEB("web", loginRequired = false),

        WITHDRAW("withdraw"),

        WITHDRAW_LOG("withdraw_log"),

        WITHDRAW_UPDATE_VERIFY("withdraw_update_verify"),

        ZONE("zone", loginRequired = false),

        ALIPAY_DIRECT_PAYMENT_OPEN_OR_DETAIL("alipay_zft"),

        BUY_ORDER_DETAIL("buyorder_detail"),

        COLUMN_LIST("news_topics", loginRequired = false),

        COLUMN_DETAIL("news_topic_articles", loginRequired = false),

        WECHAT_GUIDE_PAGE("wechat_guide_page", loginRequired = true),

        DEVICES_MANAGEMENT("device_management", loginRequired = true),

        MESSAGE_DETAIL("message_detail", loginRequired = true),

        CONTRACT_LIST("contract_list", loginRequired = true),

        CONTRACT_DETAIL("contract_detail", loginRequired = true),

        MATCH("match", loginRequired = true),

        MATCH_COMMENT_REPLY("match_comment_reply", loginRequired = true),

        DISCOVERY("discovery", loginRequired = true),

        COMMENT_REPLY("comment_reply", loginRequired = true),

        OPEN_OTHER_APP("open_other_app", loginRequired = false),

        PREFERENCES_SETTING("settings/preferences", loginRequired = true),

        PREFERENCES_SETTING_AUTO_RETRIEVAL("settings/preferences/auto_retrieval", loginRequired = true),

        COMMUNITY_INSPECTION("community_inspection", loginRequired = false),

        STEAM_LOGIN("steam_login", loginRequired = true),

        TOPIC_LIST("news_community_topics", loginRequired = false),

        TOPIC_DETAIL("news_community_topic_posts", loginRequired = false),

        TOPIC_POST_DETAIL("news_community_topic_post_detail", loginRequired = false),

        EJZB_NEED_AUTH("ejzb_need_auth", loginRequired = true),

        QR_CODE("qr_code", loginRequired = false),

        INSPECTION_CS2("inspect_cs2", loginRequired = true),

        LOTTERY("lottery", loginRequired = true),

        LOTTERY_RECORD("lottery_prize_records", loginRequired = true),

        EPAY_ACCOUNT_BIND("epay_account_bind", loginRequired = true),

        /**
         * The second argument is positional here, and it repeats the default of true.
         */
        QI_YU_CUSTOMER_SERVICE("qiyukf", true),

        BARGAIN_CHAT_LIST("bargain_chat_list", loginRequired = true),

        BARGAIN_CHAT_DETAIL("bargain_chat_detail", loginRequired = true),

        BARGAINS_MINE("bargains_mine", loginRequired = true),

        ALIPAY_WITHHOLD("alipay_withhold", loginRequired = true),

        COLLECTION_SETTING("settings/collection", loginRequired = true),

        FAST_SUPPLY_MINE("fast_supply_mine", loginRequired = true),

        P2P_SELLING_PENDING_LIST("p2p_selling_pending_list", loginRequired = true),

        P2P_SELLING_ONGOING_LIST("p2p_selling_ongoing_list", loginRequired = true),

        P2P_PURCHASE_PENDING_LIST("p2p_purchase_pending_list", loginRequired = true),

        P2P_PURCHASE_ONGOING_LIST("p2p_purchase_ongoing_list", loginRequired = true),

        P2P_DISPUTE_DETAIL("p2p_dispute_detail", loginRequired = true),
        /**
         * These constants, through MARKET_RENT, pass no flag, so each of them requires login.
         */
        AUCTION_BID("auction_bid"),
        AUCTION_SELL("auction_sell"),
        RENT_IN_HISTORY("rent_in_history"),
        RENT_OUT_HISTORY("rent_out_history"),
        THEME("theme"),
        USER_DASHBOARD("user_dashboard"),
        MARKET_RENT("market_rent");

        /**
         * Exposes the private flag for each constant; Entry's own loginRequired field is separate
         * and nullable.
         */
        fun isLoginRequired(): Boolean {
            return loginRequired
        }
    }

    /**
     * appIdCompat wins when present; otherwise the game name goes through GameAppIds.resolve. The
     * value is computed once when the object is built and is not a constructor parameter, so the
     * data class's equals and copy ignore it.
     */
    val appId: String? = appIdCompat ?: gameCompat?.let { GameAppIds.resolve(it) }

    /**
     * requestCode is passed through unchanged; null is the default.
     */
    fun launch(launchable: ActivityLaunchable, requestCode: Int? = null): Boolean {
        return EntryLauncher.launch(launchable, this, requestCode)
    }

    /** Same as [launch]. */
    fun open(launchable: ActivityLaunchable, requestCode: Int? = null): Boolean = launch(launchable, requestCode)

    /** Same as [launch], from [activity]; nothing opens from an activity that cannot launch screens. */
    fun jump(activity: android.app.Activity): Boolean = (activity as? ActivityLaunchable)?.let { launch(it) } ?: false

    /** Whether the app has a page to open this entry in. */
    fun canOpen(launchable: ActivityLaunchable): Boolean = EntryLauncher.canLaunch(this)

    /**
     * skipUrlParser and fromTrustedSource are forwarded as given. With the defaults, the entry is
     * opened through EntryLauncher.launchDirect.
     */
    fun launchDirect(launchable: ActivityLaunchable, skipUrlParser: Boolean = false, fromTrustedSource: Boolean = true, jumpFallback: Boolean = true): Boolean {
        // Without jumpFallback nothing is opened: the answer only tells whether the entry could be.
        if (!jumpFallback) return EntryLauncher.canLaunch(this)
        return EntryLauncher.launchDirect(launchable, this, skipUrlParser, fromTrustedSource)
    }

    /**
     * No field is checked, so every Entry counts as valid for UniqueIdentifiable.
     */
    override fun isValid(): Boolean = true

    companion object {

        /**
         * Each pattern is compiled on first use through its getter. None is anchored, so find
         * matches anywhere in a path: "/goods/abc123" gives "abc123", and so does
         * "/x/goods/abc123/y".
         */
        private val goodsPattern = lazy { "/goods/([a-zA-Z0-9]+)".toRegex() }

        /**
         * The optional "m/" lets "/news/678" and "/news/m/678" both yield "678"; only digits are
         * captured.
         */
        private val newsPattern = lazy { "/news/(?:m/)?([0-9]+)".toRegex() }

        private val shopPattern = lazy { "/shop/([a-zA-Z0-9]+)".toRegex() }

        /**
         * The captured group is the bookmark kind, one of sell_order, news or goods; other kinds
         * don't match.
         */
        private val bookmarkPattern = lazy { "/user-center/bookmark/(sell_order|news|goods)".toRegex() }

        fun fromUri(uri: Uri?): Entry? {
            uri ?: return null
            if (uri.scheme != "buff") return null
            // normalize the path to either "" or a string starting with "/"
            val path = run {
                val path = uri.path ?: ""
                when {
                    path == "" -> path
                    path == "/" -> ""
                    // A missing leading slash is added so that the host and the path join with a
                    // separator.
                    !path.startsWith("/") -> "/$path"
                    else -> path
                }
            }
            // A null host, or a blank host-plus-path, yields no entry.
            val hostAndPath = ((uri.host ?: return null) + path).takeIf { it.isNotBlank() } ?: return null
            return Entry(
                type = hostAndPath,
                appIdCompat = uri.getQueryParameter("app_id"),
                gameCompat = uri.getQueryParameter("game"),
                params = uri.getQueryParameter("param").orEmpty(),
                url = uri.getQueryParameter("url").orEmpty(),
                title = uri.getQueryParameter("title").orEmpty(),
                minVersion = ParamsSerializer.converter().fromJson(uri.getQueryParameter("min_version").orEmpty(), EntryVersion::class.java, false, false),
                loginRequired = uri.getQueryParameter("login_required")?.toBoolean(),
            )
        }

        /** The entry an http(s) link to one of the app's pages names (a share link first, as [fromWebUri] reads it), or null. */
        fun fromLinkUri(uri: Uri?): Entry? {
            uri ?: return null
            if (uri.scheme != "http" && uri.scheme != "https") return null
            // fromWebUri accepts only https on the current host. http links, secondary-host links
            // and unmatched paths therefore fall through to fromUrl, which can still produce an
            // image gallery entry for a foreign host.
            return fromWebUri(uri) ?: fromUrl(uri.toString())
        }

        fun fromUriString(uriString: String?): Entry? {
            // A null string gives null; any other string goes through Uri.parse and then fromUri,
            // so it needs the buff scheme.
            uriString ?: return null
            return fromUri(Uri.parse(uriString))
        }

        /**
         * Only URLs that UrlChecker.isImageUrl accepts become entries. The result is a one-image
         * gallery that opens at index 0, with its params written by the Moshi adapter for
         * ImageGalleryParams.
         */
        fun fromImageUrl(url: String): Entry? {
            if (!UrlChecker.isImageUrl(url)) {
                return null
            }
            return Entry(
                type = Type.IMAGE_GALLERY.value,
                params = run {
                    val data = ImageGalleryParams(listOf(url), 0)
                    ParamsSerializer.converter().moshi().adapter(ImageGalleryParams::class.java).toJson(data)
                }
            )
        }

        /**
         * Accepts https only, with the host exactly equal to the current host; the secondary host
         * is not matched here. The exact share paths are matched first, and after them the goods,
         * news and shop patterns, in that order.
         */
        fun fromWebUri(uri: Uri?): Entry? {
            uri ?: return null
            if (uri.scheme != "https") {
                return null
            }
            if (uri.host != BuffHosts.current().host()) {
                return null
            }

            // The raw game query value is kept for the params that carry a game, while the
            // normalized form is used as appIdCompat.
            val gameParam = getQueryParam(uri, "game")
            val game = GameNotifier.normalizeGame(
                gameParam
            )
            val url = uri.toString()
            when (uri.path) {
                "/s/goods.html" -> {
                    // getQueryParam turns an empty value into null, so "?goods_id=" is rejected
                    // just as a missing id is.
                    val goodsId = getQueryParam(uri, "goods_id") ?: return null
                    return Entry(
                        type = Type.MARKET_GOODS.value,
                        appIdCompat = game,
                        params = MarketGoodsParams(goodsId).toJson(),
                        url = url,
                        title = null
                    )
                }

                "/s/shop.html" -> {
                    // A blank or missing user_id falls back to the signed-in account's id. With no
                    // signed-in user, the link yields null.
                    val userId = getQueryParam(uri, "user_id")?.takeIf {
                        it.isNotBlank()
                    } ?: AppSession.Account.currentUser()?.id ?: return null
                    return Entry(
                        type = Type.USER_STORE.value,
                        appIdCompat = game,
                        params = UserStoreParams(userId = userId, origin = getQueryParam(uri, "origin")).toJson(),
                        url = url,
                        title = null
                    )
                }

                "/s/contract_share.html" -> {
                    // The game is fixed to "730"/"csgo" whatever the query says. A missing
                    // contract_id returns null from inside the params argument, so no entry is
                    // built.
                    return Entry(
                        type = Type.CONTRACT_DETAIL.value,
                        appIdCompat = "730",
                        gameCompat = "csgo",
                        params = ContractDetailParams(
                            id = getQueryParam(uri, "contract_id") ?: return null,
                        ).toJson(),
                        url = url,
                        title = null
                    )
                }

                "/market/m/preview/list" -> {
                    return Entry(
                        type = Type.USER_SHOW_DETAIL.value,
                        appIdCompat = game,
                        params = CommunityIdAndGameParams(
                            previewId = getQueryParam(uri, "preview_id") ?: return null,
                            game = gameParam
                        ).toJson(),
                        url = url,
                        title = null
                    )
                }

                "/market/m/item_detail" -> {
                    // sell_order_id is the only optional field here; the other five must be
                    // non-empty, or the link is rejected.
                    val classId = getQueryParam(uri, "classid")
                    val instanceId = getQueryParam(uri, "instanceid")
                    val assetId = getQueryParam(uri, "assetid")
                    val sellOrderId = getQueryParam(uri, "sell_order_id")
                    val contextId = getQueryParam(uri, "contextid")
                    val itemId = getQueryParam(uri, "goods_id")
                    if (itemId.isNullOrEmpty() || classId.isNullOrEmpty() || instanceId.isNullOrEmpty() || assetId.isNullOrEmpty() || contextId.isNullOrEmpty()) {
                        return null
                    }
                    return Entry(
                        type = Type.MARKET_SELL_ORDER_DETAILS.value,
                        appIdCompat = game,
                        params = MarketSellOrderDetailsParams(
                            gameAssetInfo = MarketSellOrderDetailsParams.BasicAssetInfo(
                                assetId = assetId,
                                classId = classId,
                                contextId = contextId,
                                instanceId = instanceId
                            ),
                            game = gameParam,
                            itemId = itemId,
                            sellOrderId = sellOrderId
                        ).toJson(),
                        url = url,
                        title = null
                    )
                }
            }

            // Reached only when no exact path matched. "/goods/42" gives a MARKET_GOODS entry
            // whose params hold just the id, with no tab.
            val goodsId = getGoodsParser().find((uri.path) ?: "")?.groupValues?.get(1)
            if (goodsId != null) {
                return Entry(
                    type = Type.MARKET_GOODS.value,
                    appIdCompat = game,
                    params = MarketGoodsParams(goodsId).toJson(),
                    url = url,
                    title = null
                )
            }

            val newsId = getNewsParser().find((uri.path) ?: "")?.groupValues?.get(1)
            if (newsId != null) {
                // News entries carry no appIdCompat, so appId stays null unless gameCompat is set.
                return Entry(
                    type = Type.NEWS.value,
                    params = mapOf(
                        "id" to newsId
                    ).toJson(),
                    url = url,
                    title = null
                )
            }

            // The last fallback uses the shop pattern; any other path on the host gives null.
            val fromUserStoreUri = fromUserStoreUri(uri)
            if (fromUserStoreUri != null) {
                return fromUserStoreUri
            }

            return null
        }

        @Suppress("HardCodedStringLiteral")
        fun fromUrl(url: String): Entry? {
            val uri = Uri.parse(url) ?: return null
            if (uri.host != BuffHosts.current().host() && uri.host != BuffHosts.current().secondaryHost()) {
                return fromImageUrl(url)
            }
            val game = GameNotifier.normalizeGame(
                getQueryParam(uri, "game")
            )
            when (uri.path) {
                "/market/goods" -> {
                    val goodsId = getQueryParam(uri, "goods_id") ?: return null

                    // The fragment is split on "&" and then "=", and the last "tab=value" pair
                    // wins. "#tab=buying&x=1" gives "buying", while "tab=a=b" has three parts and
                    // is skipped. No fragment or no tab pair leaves "selling".
                    val tab = uri.encodedFragment?.takeIf { it.isNotBlank() }?.split("&")?.run {
                        var result = "selling"
                        for (item in this) {
                            val info = item.split("=")
                            if (info.size == 2 && info[0] == "tab") {
                                result = info[1]
                            }
                        }
                        result
                    } ?: "selling"

                    val marketGoodsParams = MarketGoodsParams(goodsId, tab)

                    return Entry(
                        type = Type.MARKET_GOODS.value,
                        appIdCompat = game,
                        params = marketGoodsParams.toJson(),
                    )
                }

                "/market/steam_inventory" -> {
                    return Entry(
                        type = Type.INVENTORY.value,
                        appIdCompat = game,
                    )
                }

                "/market/buy_order/supplied" -> {
                    // Opens the buy-order page on its history tab. The order id and the search
                    // keyword are each null when absent or empty.
                    return Entry(
                        type = Type.BUY_ORDER.value,
                        appIdCompat = game,
                        params = BuyOrderParams(
                            initialTab = BuyOrderPage.Tab.HISTORY.id,
                            orderId = getQueryParam(uri, "buy_order_id"),
                            keyword = getQueryParam(uri, "search"),
                        ).toJson(),
                    )
                }

                "/market/sell_order/history" -> {
                    return Entry(
                        type = Type.SOLD_HISTORY.value,
                        appIdCompat = game,
                        params = OrderHistoryParams(
                            keyword = getQueryParam(uri, "search"),
                            payId = getQueryParam(uri, "pay_id")
                        ).toJson()
                    )
                }

                "/market/backpack" -> {
                    return Entry(
                        type = Type.BACKPACK.value,
                        appIdCompat = game,
                    )
                }

                "/market/sell_order/received_bargain" -> {
                    return Entry(
                        type = Type.BARGAINS_RECEIVED.value,
                        appIdCompat = game,
                    )
                }

                "/market/sell_order/to_deliver" -> {
                    return Entry(
                        type = Type.DELIVERY.value,
                        appIdCompat = game,
                    )
                }

                "/market/buy_order/sent_bargain" -> {
                    return Entry(
                        type = Type.BARGAINS_REQUESTED.value,
                        appIdCompat = game,
                    )
                }

                "/market/buy_order/to_receive" -> {
                    return Entry(
                        type = Type.BUY_ORDER_RETRIEVAL.value,
                        appIdCompat = game,
                    )
                }

                "/market/" -> {
                    // Only "buying" is kept; any other tab value becomes "selling", so "#tab=foo"
                    // gives {"tab":"selling"}. With no tab in the fragment, params stay "".
                    val params = FragmentParser.parse(uri.encodedFragment)["tab"]?.run {
                        val value = if (this == "buying") {
                            this
                        } else {
                            "selling"
                        }
                        ParamsSerializer.converter().moshi().adapter(Map::class.java).toJson(mapOf("tab" to value)) ?: ""
                    } ?: ""

                    return Entry(
                        type = Type.MARKET.value,
                        appIdCompat = game,
                        params = params,
                    )
                }

                "/market/buy_order/history" -> {
                    return Entry(
                        type = Type.PURCHASE_HISTORY.value,
                        appIdCompat = game,
                        params = OrderHistoryParams(
                            keyword = getQueryParam(uri, "search"),
                            payId = getQueryParam(uri, "pay_id")
                        ).toJson()
                    )
                }
            }

            // Unlike fromWebUri, the goods pattern is not tried here; only paths under
            // "/market/goods" with a goods_id give goods entries.
            val newsId = getNewsParser().find(uri.path ?: "")?.groupValues?.get(1)
            if (newsId != null) {
                return Entry(
                    type = Type.NEWS.value,
                    params = mapOf(
                        "id" to newsId
                    ).toJson(),
                    url = url,
                    title = null
                )
            }

            // The store pattern is tried before the bookmark pattern. The lambda's newsId holds
            // the bookmark kind captured by the pattern, and game is computed again the same way
            // as above.
            return fromUserStoreUri(uri)
                ?: getBookmarkParser().find(uri.path ?: "")?.groupValues?.get(1)?.let { newsId ->
                    val game = GameNotifier.normalizeGame(getQueryParam(uri, "game"))
                    Entry(
                        type = Type.BOOKMARKS.value,
                        appIdCompat = game,
                        params = BookMarkParams(
                            type = newsId
                        ).toJson(),
                        url = url,
                        title = null
                    )
                }
        }

        /**
         * Store id comes from the shop pattern. The game is taken first from the decoded
         * fragment's "game", then from the store_game query, then from the game query. origin is
         * likewise taken from the fragment before the query, so "/shop/U1#game=dota2" uses "dota2"
         * even if ?game= differs.
         */
        private fun fromUserStoreUri(uri: Uri): Entry? {
            val id = getShopParser().find(uri.path ?: "")?.groupValues?.get(1) ?: return null

            val parts = FragmentParser.parse(uri.fragment)

            val game = parts["game"]
                ?: getQueryParam(uri, "store_game")
                ?: getQueryParam(uri, "game")

            return Entry(
                type = Type.USER_STORE.value,
                appIdCompat = GameNotifier.normalizeGame(game),
                params = UserStoreParams(
                    userId = id,
                    origin = parts["origin"] ?: getQueryParam(uri, "origin")
                ).toJson(),
                url = uri.toString(),
                title = null
            )
        }

        /**
         * These getters force the lazy patterns, so each regex is compiled once, on its first
         * lookup.
         */
        private fun getGoodsParser() = goodsPattern.value

        private fun getNewsParser() = newsPattern.value

        private fun getShopParser() = shopPattern.value

        private fun getBookmarkParser(): Regex = bookmarkPattern.value

        /**
         * With ensureNotEmpty true, which every caller here uses, "key=" is treated as absent;
         * only with false would an empty string come back.
         */
        private fun getQueryParam(uri: Uri, key: String, ensureNotEmpty: Boolean = true): String? {
            return uri.getQueryParameter(key)?.let { param ->
                param.takeIf { !ensureNotEmpty || it.isNotEmpty() }
            }
        }
    }
}
