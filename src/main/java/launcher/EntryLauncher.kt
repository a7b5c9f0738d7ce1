package launcher

import router.CameraPreviewRouter
import app.endpoints.ApiEndpoints
import app.jumper.ActivityUrlJump
import com.netease.buff.points_coupons.ui.GiftCodeDialog
import com.netease.buff.core.BuffActivity
import features.AppFeatureFlags
import app.jumper.Dota2WikiHeroJump
import app.jumper.EjzbNeedAuthJump
import app.jumper.RentOutJump
import app.jumper.SocialJump
import app.listing.router.BankCardNavigator
import app.listing.router.BankCardNavigator2
import app.listing.router.BuyOrderRouter
import app.listing.router.Dota2WikiNavigator
import app.listing.router.GameHelpRouter
import app.listing.router.GridItemsPagerLaunchable
import app.listing.router.ProfileRouter
import app.listing.router.SocialNavigator
import app.listing.router.WalletLogRouter
import com.netease.buff.R
import com.netease.buff.core.model.jumper.ImageGalleryParams
import com.netease.buff.core.model.jumper.MarketSellOrderDetailsParams
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.core.router.MarketGoodsRouter
import app.listing.router.GoodsRouter
import com.netease.buff.core.router.NewsRouter
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.activity.market.homepage.HomePageHolderActivity
import com.netease.buff.market.activity.sellHistory.SellHistoryActivity
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.HomePageItem
import com.netease.buff.core.model.jumper.ZoneParams
import com.netease.buff.widget.util.share.PictureSource
import com.netease.buff.wallet_log.ui.WalletLogFragment
import gallery.GalleryModels
import origin.OriginPage
import router.EjzbRouter
import router.SteamSettingsRouter
import router.StoreSettingsRouter
import android.content.Intent
import android.net.Uri
import app.game.GameConfig
import app.jumper.FeedbackComposeJump
import app.jumper.FeedbackJump
import app.jumper.FeedbackReplyJump
import app.jumper.MinVersionPromptFlow
import app.like.QiYuUtils
import app.jumper.PurchasesRentInJump
import app.jumper.SettingsJump
import app.listing.router.BargainRouter
import app.listing.router.BrowseHistoryRouter
import app.listing.router.InvitationRouter
import app.listing.router.PostRouter
import app.listing.router.MatchNavigator
import app.listing.router.WalletRouter
import com.netease.buff.comment_reply.ui.activity.RepliesActivity
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.DiscoveryParams
import com.netease.buff.core.model.jumper.VideoPlayerParams
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.InventoryParams
import com.netease.buff.core.model.jumper.MyListingParams
import com.netease.buff.core.model.jumper.OrderHistoryParams
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.activity.auction.AuctionActivity
import com.netease.buff.market.activity.purchases.PurchasesActivity
import com.netease.buff.topic.ui.TopicDetailActivity
import com.netease.buff.userCenter.settings.WeChatInviteActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import qe.AppSession
import router.CommentAndReplyRouter
import router.UserShowRouter
import ui.dialog.AppInfo
import ui.dialog.FormEncoder
import util.CoroutineLauncher

/**
 * Opens the screen an [Entry] (a deep link, a server-sent jump) names.
 *
 * Screens are started by class name, as the navigators do, or through the jump handlers and
 * routers in [jumps]. A page in neither (and not a web page) is not opened: the launch calls
 * return false.
 */
object EntryLauncher {

    private const val WEB_SCREEN = "com.netease.buff.entry.WebActivity"

    private const val LOGIN_SCREEN = "com.netease.buff.account.login.activity.LoginActivity"

    /**
     * The screens that take no argument, by page. They get the empty argument under
     * [CoreSettings.ARG_KEY].
     */
    private val screens: Map<Entry.Type, String> = mapOf(
        Entry.Type.ABOUT to "com.netease.buff.entry.AboutActivity",
        Entry.Type.ACCOUNT_SETTINGS to "com.netease.buff.settings_account.ui.AccountSettingsActivity",
        Entry.Type.CHANGE_NICKNAME to "com.netease.buff.settings_account.ui.ChangeNicknameActivity",
        Entry.Type.DEVICES_MANAGEMENT to "com.netease.buff.settings_account.devices.LoginDevicesActivity",
        Entry.Type.CSGO_COLLECTION_LIST to "com.netease.buff.csgo.collections.ui.CsgoCollectionsActivity",
        Entry.Type.PUSH_SETTINGS to "com.netease.buff.settings_push.ui.PushSettingsActivity",
        Entry.Type.RECHARGE to "com.netease.buff.recharge_withdraw.RechargeActivity",
        Entry.Type.STEAM_ACCELERATOR to "com.netease.buff.userCenter.steam.SteamAcceleratorActivity",
        Entry.Type.STEAM_FRIENDS to "com.netease.buff.userCenter.steam.SteamFriendsActivity",
        Entry.Type.STEAM_SETTINGS to "com.netease.buff.settings_steam.ui.SolreLinActivity",
        Entry.Type.STORE_SETTINGS to "com.netease.buff.store.setting.StoreSettingsActivity",
        Entry.Type.STORE_STATS to "com.netease.buff.userCenter.storeStats.StoreStatsActivity",
        Entry.Type.TRADE_CENTER to "com.netease.buff.tradeCenter.view.TradeCenterActivity",
        Entry.Type.WALLET_LOG to "com.netease.buff.wallet_log.ui.WalletLogActivity",
        Entry.Type.PREFERENCES_SETTING to "com.netease.buff.settings_preferences.ui.activity.PreferencesActivity",
        Entry.Type.PREFERENCES_SETTING_AUTO_RETRIEVAL to "com.netease.buff.settings_preferences.ui.activity.PreferencesAutoRetrievalActivity",
        Entry.Type.QI_YU_CUSTOMER_SERVICE to "com.netease.buff.userCenter.qiyu.QiYuLauncherActivity",
        Entry.Type.BARGAINS_REQUESTED to "com.netease.buff.bargain.ui.RequestedBargainsActivity",
        Entry.Type.BUY_ORDER_SETTINGS to "com.netease.buff.buyOrder.ui.BuyOrdersSettingActivity",
        Entry.Type.CONTRACT_LIST to "com.netease.buff.tradeUpContract.ui.list.TradeUpContractListActivity",
        Entry.Type.THEME to "theme.ui.ThemeSettingsActivity",
        Entry.Type.DOTA2_WIKI to "com.netease.buff.discovery.wiki.dota2.detail.Dota2WikiActivity",
        // The points store holds the coupons to exchange for points.
        Entry.Type.MY_POINTS to "com.netease.buff.points_coupons.ui.activity.PointsActivity",
        Entry.Type.MY_COUPON to "com.netease.buff.points_coupons.ui.activity.MyCouponsActivity",
        Entry.Type.LOTTERY_RECORD to "com.netease.buff.lottery.ui.LotteryRecordActivity",
        Entry.Type.WITHDRAW to "com.netease.buff.recharge_withdraw.WithdrawActivity",
        Entry.Type.WITHDRAW_UPDATE_VERIFY to "com.netease.buff.recharge_withdraw.WithdrawActivity",
        // The receiving-account settings, as PreferencesNavigator opens them.
        Entry.Type.COLLECTION_SETTING to "com.netease.buff.settings_preferences.ui.collection.CollectionSettingsActivity",
        // The account service's user centre opens from the account settings, once its address is asked for.
        Entry.Type.URS_USER_CENTER to "com.netease.buff.settings_account.ui.AccountSettingsActivity",
        Entry.Type.MESSENGER to "com.netease.buff.messenger.ui.MessengerActivity",
        Entry.Type.INSPECTION_CS2 to "com.netease.buff.inspection.csgo2.ui.InspectionCsgo2Activity",
    )

    /**
     * The pages opened through their jump handler (app/jumper) or their screen's router, by page:
     * each gives the intent of its screen for an entry (from a web page when the flag is set), or
     * null when the entry does not name one.
     */
    private val jumps: Map<Entry.Type, (ActivityLaunchable, Entry, Boolean) -> Intent?> = mapOf(
        Entry.Type.SETTINGS to SettingsJump,
        Entry.Type.FEEDBACK to FeedbackJump,
        Entry.Type.FEEDBACK_V2 to FeedbackJump,
        Entry.Type.FEEDBACK_COMPOSE to FeedbackComposeJump,
        Entry.Type.FEEDBACK_REPLY to FeedbackReplyJump,
        Entry.Type.RENT_IN_HISTORY to PurchasesRentInJump,
        Entry.Type.RENT_OUT_HISTORY to RentOutJump,
        Entry.Type.AUCTION_BID to { l, _, _ -> AuctionActivity.createIntent(l.launchableContext, AuctionActivity.Mode.BID) },
        Entry.Type.AUCTION_SELL to { l, _, _ -> AuctionActivity.createIntent(l.launchableContext, AuctionActivity.Mode.SELL) },
        Entry.Type.MY_PURCHASES to { l, e, _ -> purchases(l, e, PurchasesActivity.Tab.UNSPECIFIED) },
        Entry.Type.PURCHASE_HISTORY to { l, e, _ -> purchases(l, e, PurchasesActivity.Tab.HISTORY) },
        Entry.Type.MARKET to { l, _, _ -> mainTab(l, "MARKET") },
        Entry.Type.BACKPACK to { l, _, _ -> mainTab(l, "BACKPACK") },
        Entry.Type.INVENTORY to { l, e, _ -> mainTab(l, "INVENTORY", InventoryParams.parse(e.params)?.encode()) },
        Entry.Type.MY_LISTING to { l, e, _ -> mainTab(l, "MY_LISTING", MyListingParams.parse(e.params)?.encode()) },
        Entry.Type.DISCOVERY to { l, e, _ -> mainTab(l, "DISCOVERY", e.params.ifBlank { null }) },
        Entry.Type.DELIVERY to { l, _, _ -> mainTab(l, "DELIVERY") },
        // The user's fast supply: the backpack tab's fast-supply page.
        Entry.Type.FAST_SUPPLY_MINE to { l, _, _ -> mainTab(l, "FAST_SUPPLY") },
        Entry.Type.BARGAINS_RECEIVED to { l, _, _ -> mainTab(l, "RECEIVED_BARGAINS") },
        Entry.Type.BARGAIN_CHAT_LIST to { l, e, _ -> BargainRouter.buildIxsaRiaIntent(l.launchableContext, param(e, "tab")) },
        Entry.Type.BARGAIN_CHAT_DETAIL to { l, e, _ ->
            param(e, "sell_order_id")?.let {
                BargainRouter.buildBargainChatIntent(l.launchableContext, GameConfig.findGameName(e.appId) ?: PersistentConfig.currentGame,
                    it, param(e, "id"), param(e, "goods_id"))
            }
        },
        Entry.Type.TOPIC_LIST to { l, _, _ -> PostRouter.topicListIntent(l.launchableContext) },
        Entry.Type.TOPIC_DETAIL to { l, e, _ ->
            param(e, "topic_id")?.let { Intent(l.launchableContext, TopicDetailActivity::class.java).putExtra("_arg", TopicDetailActivity.Args(it, null)) }
        },
        Entry.Type.TOPIC_POST_DETAIL to { l, e, _ -> param(e, "post_id")?.let { PostRouter.postIntent(l.launchableContext, it) } },
        Entry.Type.NEWS_COMMENT_REPLIES to ::replies,
        Entry.Type.USER_SHOW_COMMENT_REPLIES to ::replies,
        Entry.Type.MATCH_COMMENT_REPLY to ::replies,
        Entry.Type.COMMENT_REPLY to ::replies,
        Entry.Type.BROWSE_HISTORY to { l, _, _ -> BrowseHistoryRouter.buildBrowseHistoryIntent(l.launchableContext) },
        Entry.Type.USER_SHOW_PUBLISH to { l, e, _ ->
            UserShowRouter.publishIntent(l.launchableContext, GameConfig.findGameName(e.appId) ?: PersistentConfig.currentGame)
        },
        Entry.Type.INVITATION_CODE to { l, _, _ -> InvitationRouter.createFillInviteCodeIntent(l.launchableContext, false) },
        Entry.Type.WECHAT_GUIDE_PAGE to { l, _, _ -> WeChatInviteActivity.createIntent(l.launchableContext) },
        Entry.Type.QR_CODE to { l, _, _ -> CameraPreviewRouter.createIntent(l.launchableContext, CameraPreviewRouter.EnterPage.SCAN) },
        Entry.Type.BUY_ORDER to { l, e, _ ->
            Intent().setClassName(l.launchableContext, "com.netease.buff.buyOrder.ui.BuyOrdersActivity").putExtra("game", GameConfig.findGameName(e.appId))
        },
        Entry.Type.CONTRACT_DETAIL to { l, e, _ ->
            param(e, "id")?.let { Intent().setClassName(l.launchableContext, "com.netease.buff.brameDorContract.ui.detail.BrameDorContractDetailActivity").putExtra("id", it).putExtra("show_bottom_bar", true) }
        },
        Entry.Type.WALLET to { l, _, _ -> WalletRouter.createWalletIntent(l.launchableContext, null) },
        // The direct-payment entry (open, sign, state) is a part of the wallet.
        Entry.Type.ALIPAY_DIRECT_PAYMENT_OPEN_OR_DETAIL to { l, _, _ -> WalletRouter.createWalletIntent(l.launchableContext, null) },
        Entry.Type.MATCH to { l, e, _ -> param(e, "match_id")?.let { MatchNavigator.buildMatchDetailIntent(l.launchableContext, it, param(e, "tab")) } },
        Entry.Type.BOOKMARKS to { l, e, _ ->
            Intent().setClassName(l.launchableContext, "app.bookmark.BookmarksActivity").putExtra("tab", param(e, "type"))
        },
        Entry.Type.SOCIAL_MESSAGE to SocialJump,
        Entry.Type.SYSTEM_MESSAGE to { l, _, _ -> SocialNavigator.createIntent(l.launchableContext, SocialNavigator.Kind.SYSTEM) },
        Entry.Type.TRADE_MESSAGE to { l, _, _ -> SocialNavigator.createIntent(l.launchableContext, SocialNavigator.Kind.TRADE) },
        Entry.Type.DOTA2_WIKI_HERO to Dota2WikiHeroJump,
        Entry.Type.DOTA2_WIKI_DETAIL to { l, e, _ -> e.url?.takeIf { it.isNotBlank() }?.let { Dota2WikiNavigator.createDetailIntent(l.launchableContext, it) } },
        Entry.Type.EJZB_NEED_AUTH to EjzbNeedAuthJump,
        Entry.Type.EPAY_ACCOUNT_BIND to { l, e, _ -> EjzbRouter.createIntent(l.launchableContext, param(e, "item_id")) },
        // The lottery is a web page: the entry's own, else the lottery page.
        Entry.Type.LOTTERY to { l, e, w -> ActivityUrlJump(l, if (e.url.isNullOrBlank()) e.copy(url = ApiEndpoints.lotteryUrl()) else e, w) },
        // A gift code is typed in a dialog over the screen the entry is opened from.
        Entry.Type.GIFT_CODE to { l, _, _ ->
            (l.launchableContext as? BuffActivity)?.let { activity ->
                AppFeatureFlags.requireLogin(activity) { GiftCodeDialog.show(activity) }
                HANDLED
            }
        },
        Entry.Type.MARKET_GOODS to { l, e, _ ->
            param(e, "goods_id")?.let { goodsId ->
                MarketGoodsRouter.createIntent(l.launchableContext, goodsId, MarketGoodsRouter.MarketGoodsTab.values().firstOrNull { it.id == param(e, "tab") })
            }
        },
        Entry.Type.MARKET_SELL_ORDER_DETAILS to ::sellOrderDetails,
        // The selling list is a tab of the market; the main screen takes no filters for it.
        Entry.Type.MARKET_SELLING to { l, _, _ -> mainTab(l, "MARKET") },
        Entry.Type.ZONE to ::zone,
        Entry.Type.MARKET_RENT to ::zone,
        Entry.Type.NEWS to { l, e, _ -> news(l, e, NewsRouter.ArticleDetailTab.CONTENT) },
        Entry.Type.NEWS_COMMENTS to { l, e, _ -> news(l, e, NewsRouter.ArticleDetailTab.COMMENT) },
        Entry.Type.IMAGE_GALLERY to ::gallery,
        Entry.Type.COLUMN_DETAIL to { l, e, _ ->
            param(e, "id")?.let {
                Intent().setClassName(l.launchableContext, "com.netease.buff.news.ui.activity.column.ColumnThemeDetailActivity")
                    .putExtra("id", it).putExtra("game", GameConfig.findGameName(e.appId))
            }
        },
        Entry.Type.USER_SHOW_DETAIL to { l, e, _ ->
            param(e, "preview_id")?.let { Intent().setClassName(l.launchableContext, "com.netease.buff.usershow.detail.UserShowDetailActivity").putExtra("previewId", it) }
        },
        Entry.Type.USER_STORE to { l, e, _ -> userPage(l, e, param(e, "user_id"), ProfileRouter.ProfileKind.MARKET) },
        Entry.Type.PROFILE to { l, e, _ -> userPage(l, e, param(e, "user_id") ?: AppSession.currentUser?.id, ProfileRouter.ProfileKind.SOCIAL) },
        Entry.Type.BUY_ORDER_RETRIEVAL to { l, e, _ -> purchases(l, e, PurchasesActivity.Tab.RETRIEVAL) },
        Entry.Type.BARGAINS_MINE to { l, e, _ -> purchases(l, e, PurchasesActivity.Tab.BARGAINS) },
        Entry.Type.BUY_ORDER_DETAIL to { l, e, _ ->
            (param(e, "buy_order_id") ?: param(e, "id"))?.let {
                Intent().setClassName(l.launchableContext, "com.netease.buff.buyOrder.ui.BuyOrderDetailActivity")
                    .putExtra("_arg", BuyOrderRouter.DetailArgs(it, GameConfig.findGameName(e.appId) ?: PersistentConfig.currentGame))
            }
        },
        // A trade in dispute: its manual-confirmation page, with its evidence.
        Entry.Type.P2P_DISPUTE_DETAIL to { l, e, _ ->
            (param(e, "bill_order_id") ?: param(e, "id"))?.let {
                app.listing.router.OrderDetailNavigator.createIntent(l.launchableContext, it, e.appId ?: PersistentConfig.appId,
                    confirmMode = app.listing.router.OrderDetailNavigator.ConfirmMode.MANUAL_CONFIRM)
            }
        },
        Entry.Type.SOLD_HISTORY to { l, e, _ ->
            val params = FormEncoder.json.fromJson(e.params, OrderHistoryParams::class.java, false, false)
            SellHistoryActivity.createIntent(l.launchableContext, singleGameMode = true, game = GameConfig.findGameName(e.appId),
                search = params?.keyword ?: "", payId = params?.payId ?: "")
        },
        Entry.Type.RECHARGE_LOG to { l, _, _ -> WalletLogRouter.createRecordLogIntent(l.launchableContext, WalletLogFragment.Mode.RECHARGE) },
        Entry.Type.WITHDRAW_LOG to { l, _, _ -> WalletLogRouter.createRecordLogIntent(l.launchableContext, WalletLogFragment.Mode.WITHDRAW) },
        Entry.Type.BIND_BANK_CARD to { l, _, _ -> BankCardNavigator.createBindBankCardIntent(l.launchableContext) },
        Entry.Type.BIND_REAL_IDENTITY to { l, _, _ -> BankCardNavigator2.recommendedVerifyIntent(l.launchableContext) },
        Entry.Type.ALIPAY_WITHHOLD to { l, _, _ -> BankCardNavigator.createAlipayWithholdIntent(l.launchableContext) },
        Entry.Type.STORE_SETTINGS_RENAME to { l, _, _ -> StoreSettingsRouter.storeIntent(l.launchableContext, fromSettings = false, name = "") },
        Entry.Type.STEAM_LOGIN to { l, _, _ -> SteamSettingsRouter.steamLoginIntent(l.launchableContext, enableBoostingPrompt = true, showAutoFetchApiKeyButton = true) },
        Entry.Type.HELP to { l, e, _ ->
            val context = l.launchableContext
            WebActivity.createIntent(context, GameHelpRouter.helpUrl(GameConfig.findGameName(e.appId) ?: PersistentConfig.currentGame), context.getString(R.string.help))
        },
        // The seller's P2P sales waiting for confirmation / under way: the store tab's pages, as the start actions open them.
        Entry.Type.P2P_SELLING_PENDING_LIST to { l, _, _ -> mainTab(l, "PENDING") },
        Entry.Type.P2P_SELLING_ONGOING_LIST to { l, _, _ -> mainTab(l, "ONGOING") },
        // The buyer's P2P purchases: the purchases screen, asked for its pending / ongoing tab (it opens on its first tab when it shows none).
        Entry.Type.P2P_PURCHASE_PENDING_LIST to { l, e, _ -> purchases(l, e, PurchasesActivity.Tab.PENDING) },
        Entry.Type.P2P_PURCHASE_ONGOING_LIST to { l, e, _ -> purchases(l, e, PurchasesActivity.Tab.ONGOING) },
        // The list of user shows is the player-show channel of the discovery tab.
        Entry.Type.USER_SHOW_LIST to { l, _, _ ->
            mainTab(l, "DISCOVERY", FormEncoder.toJson(mapOf("tab" to DiscoveryParams.ChannelType.USERSHOW.value)))
        },
        // A video plays full screen, with the comments and likes of the item it belongs to, when the entry names one.
        Entry.Type.PLAY_VIDEO to { l, e, _ ->
            FormEncoder.fromJson(e.params, VideoPlayerParams::class.java)?.takeIf { it.hasUrl }?.let {
                GoodsRouter.videoPlayerIntent(l.launchableContext, it.url!!, sourceType = it.launchPlayerParentType, newsId = it.launchPlayerParentId)
            }
        },
        // The list of columns is the column channel of the discovery tab.
        Entry.Type.COLUMN_LIST to { l, _, _ ->
            mainTab(l, "DISCOVERY", FormEncoder.toJson(mapOf("tab" to DiscoveryParams.ChannelType.COLUMN.value)))
        },
        // The API key is set in the Steam settings.
        Entry.Type.API_KEY_SETTINGS to { l, e, _ -> SteamSettingsRouter.createIntent(l.launchableContext, SteamSettingsRouter.Highlight.API_KEY, param(e, "api_key")) },
        // Another app, by the address the entry gives; none when no app on the device takes it.
        Entry.Type.OPEN_OTHER_APP to { l, e, _ ->
            e.url?.takeIf { it.isNotBlank() }?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
                ?.takeIf { it.resolveActivity(l.launchableContext.packageManager) != null }
        },
        Entry.Type.MESSAGE_DETAIL to { l, e, _ ->
            val id = param(e, "id")
            val type = param(e, "type")
            if (id.isNullOrBlank() || type.isNullOrBlank()) null
            else WebActivity.createIntent(l.launchableContext, ApiEndpoints.messageDetailUrl(type, id, e.appId ?: PersistentConfig.appId), e.title.orEmpty())
        },
    )

    /** The main screen on tab [action], as MainActivity's start functions open it; [params] go under "params". */
    private fun mainTab(launchable: ActivityLaunchable, action: String, params: String? = null): Intent =
        Intent(launchable.launchableContext, MainActivity::class.java).setAction(action).apply { if (params != null) putExtra("params", params) }

    /**
     * The purchases on the entry's category (else [tab]), as the rental jumps open them for buying; an
     * entry that names no game (a Me page tile) opens them on the current game, with the game switcher.
     */
    private fun purchases(launchable: ActivityLaunchable, entry: Entry, tab: PurchasesActivity.Tab): Intent {
        val params = FormEncoder.json.fromJson(entry.params, OrderHistoryParams::class.java, false, false)
        return PurchasesActivity.createIntent(
            launchable.launchableContext,
            singleGameMode = entry.appId != null,
            game = GameConfig.findGameName(entry.appId),
            search = params?.keyword ?: "",
            id = params?.payId ?: params?.assetId ?: "",
            initPage = params?.category?.let { category -> PurchasesActivity.Tab.values().firstOrNull { it.value == category } } ?: tab,
        )
    }

    /** The article the entry names (params "id"), opened on [tab]. */
    private fun news(launchable: ActivityLaunchable, entry: Entry, tab: NewsRouter.ArticleDetailTab): Intent? = param(entry, "id")?.let {
        Intent().setClassName(launchable.launchableContext, "com.netease.buff.news.ui.activity.NewsDetailActivity")
            .putExtra(NewsRouter.ARG_KEY, NewsRouter.Args(id = it, game = GameConfig.findGameName(entry.appId), category = tab))
    }

    /** The page of user [userId] in the entry's game, led by [kind], as the profile router opens it. */
    private fun userPage(launchable: ActivityLaunchable, entry: Entry, userId: String?, kind: ProfileRouter.ProfileKind): Intent? = userId?.let {
        Intent().setClassName(launchable.launchableContext, "com.netease.buff.user_page.ui.activity.UserPageActivity")
            .putExtra("_arg", ProfileRouter.UserHomeArgs(it, GameConfig.findGameName(entry.appId) ?: PersistentConfig.currentGame, kind))
    }

    /** The detail of the item on sale the entry names ([MarketSellOrderDetailsParams]). */
    @Suppress("UNUSED_PARAMETER")
    private fun sellOrderDetails(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean): Intent? {
        val params = FormEncoder.json.fromJson(entry.params, MarketSellOrderDetailsParams::class.java, false, false)
            ?.takeIf { it.isValid() } ?: return null
        val asset = params.gameAssetInfo
        val appId = entry.appId ?: GameConfig.findAppIdByGameId(params.game ?: PersistentConfig.currentGame) ?: PersistentConfig.appId
        val item = GoodsDetailItem(
            goodsId = params.itemId,
            assetInfo = AssetInfo(appId, asset.contextId, asset.assetId, asset.classId, asset.instanceId, params.itemId),
            originPage = OriginPage.SELLING_LIST,
            sellOrderId = params.sellOrderId,
        )
        return GoodsDetailRouter.createIntent(launchable.launchableContext, asset.assetId, listOf(item), GameConfig.findGameName(appId))
    }

    /** The zone (or rent market) list the entry names, of sell orders or of goods as its params say. */
    @Suppress("UNUSED_PARAMETER")
    private fun zone(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean): Intent {
        val type = FormEncoder.json.fromJson(entry.params, ZoneParams::class.java, false, false)?.type
        val mode = if (type == HomePageItem.ItemType.SELL_ORDER) HomePageHolderActivity.HomePageMode.SELL_ORDER else HomePageHolderActivity.HomePageMode.MARKET_GOODS
        return HomePageHolderActivity.createIntentForEntry(launchable.launchableContext, entry, mode)
    }

    /** The pictures of the entry's [ImageGalleryParams], from the one at its index. */
    @Suppress("UNUSED_PARAMETER")
    private fun gallery(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean): Intent? {
        val params = FormEncoder.json.fromJson(entry.params, ImageGalleryParams::class.java, false, false)
            ?.takeIf { it.isValid() && it.urls.isNotEmpty() } ?: return null
        val source = when (ImageGalleryParams.GallerySourceType.values().firstOrNull { it.value == params.type }) {
            ImageGalleryParams.GallerySourceType.ARTICLE, ImageGalleryParams.GallerySourceType.SNIPPET -> PictureSource.NEWS
            ImageGalleryParams.GallerySourceType.USERSHOW -> PictureSource.USER_SHOW
            ImageGalleryParams.GallerySourceType.TOPIC_POST -> PictureSource.TOPIC_POST
            null -> PictureSource.ITEM
        }
        val args = GridItemsPagerLaunchable.GalleryArgs(params.urls.map { GalleryModels.EmojiPreviewParams(it) }, params.index,
            userId = null, showId = params.id, imageShowType = params.type, onlySelf = false, canModify = false, source = source)
        return Intent().setClassName(launchable.launchableContext, "com.netease.buff.image.ui.activity.ImageGalleryActivity").putExtra("_arg", args)
    }

    /** The replies to the comment the entry names, its reply highlighted. */
    @Suppress("UNUSED_PARAMETER")
    private fun replies(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean): Intent? = param(entry, "comment_id")?.let {
        Intent(launchable.launchableContext, RepliesActivity::class.java)
            .putExtra("_arg", CommentAndReplyRouter.RepliesArgs(it, "", highlightId = param(entry, "reply_id")))
    }

    /** The text under [key] in the entry's params (a JSON object), or null. */
    private fun param(entry: Entry, key: String): String? = FormEncoder.fromJson(entry.params, Map::class.java)?.get(key) as? String

    /** The page [entry] names, or null for a type the app does not know. */
    private fun pageOf(entry: Entry): Entry.Type? = Entry.Type.values().firstOrNull { it.value == entry.type }

    /**
     * Opens [entry]. A page that needs login (the entry's own login_required wins over the
     * page's default) opens the login screen instead when nobody is logged in. [beforeLaunch]
     * runs just before the entry's screen is started.
     * False when the entry has no screen to open.
     */
    fun launch(launchable: ActivityLaunchable, entry: Entry, requestCode: Int? = null, beforeLaunch: (() -> Unit)? = null): Boolean =
        open(launchable, entry, requestCode, skipUrlParser = false, fromTrustedSource = true, beforeLaunch = beforeLaunch)

    /**
     * As [launch]. An entry that came [fromWebview] (a web page) is not from a trusted source:
     * web pages it opens get no automatic login.
     */
    fun tryLaunch(launchable: ActivityLaunchable, entry: Entry, requestCode: Int?, fromWebview: Boolean, beforeLaunch: () -> Unit): Boolean =
        open(launchable, entry, requestCode, skipUrlParser = false, fromTrustedSource = !fromWebview, beforeLaunch = beforeLaunch)

    /**
     * Opens [entry] as given. Unless [skipUrlParser], a web entry whose URL maps to one of the
     * app's own pages opens that page instead. Web pages opened for an entry not
     * [fromTrustedSource] get no automatic login.
     */
    fun launchDirect(launchable: ActivityLaunchable, entry: Entry, skipUrlParser: Boolean = false, fromTrustedSource: Boolean = true): Boolean =
        open(launchable, entry, null, skipUrlParser, fromTrustedSource, null)

    /** Whether [entry] names a page of the app, or a web page with a URL. */
    fun canLaunch(entry: Entry): Boolean {
        val page = pageOf(entry)
        return if (page == Entry.Type.WEB || page == null) !entry.url.isNullOrBlank() else screens[page] != null || jumps[page] != null
    }

    /** Opens the page to enter a Steam API key by hand, filled with [apiKey]. */
    fun openManualApiKey(launchable: ActivityLaunchable, apiKey: String): Boolean =
        launch(launchable, Entry(type = Entry.Type.API_KEY_SETTINGS.value, params = FormEncoder.toJson(mapOf("api_key" to apiKey))))

    private fun open(
        launchable: ActivityLaunchable,
        entry: Entry,
        requestCode: Int?,
        skipUrlParser: Boolean,
        fromTrustedSource: Boolean,
        beforeLaunch: (() -> Unit)?,
    ): Boolean {
        // An entry for a newer app shows the version prompt instead of its page.
        val minVersion = entry.minVersion
        if (minVersion != null && AppInfo.versionCode < minVersion.versionCode) {
            CoroutineLauncher.launch { MinVersionPromptFlow(minVersion)(!fromTrustedSource) }
            return true
        }
        val page = pageOf(entry)
        val intent = intentFor(launchable, entry, page, requestCode, skipUrlParser, fromTrustedSource, beforeLaunch) ?: return false
        if (intent === HANDLED) return true
        val loginRequired = entry.loginRequired ?: page?.isLoginRequired() ?: false
        if (loginRequired && AppSession.currentUser == null) {
            launchable.startLaunchableActivity(
                Intent().setClassName(launchable.launchableContext, LOGIN_SCREEN).putExtra(CoreSettings.ARG_KEY, CoreSettings.Empty),
                requestCode
            )
            return true
        }
        beforeLaunch?.invoke()
        launchable.startLaunchableActivity(intent, requestCode)
        return true
    }

    /** Marks an entry already opened through the app page its URL maps to. */
    private val HANDLED = Intent()

    private fun intentFor(
        launchable: ActivityLaunchable,
        entry: Entry,
        page: Entry.Type?,
        requestCode: Int?,
        skipUrlParser: Boolean,
        fromTrustedSource: Boolean,
        beforeLaunch: (() -> Unit)?,
    ): Intent? {
        val context = launchable.launchableContext
        if (page == Entry.Type.WEB || page == null) {
            val url = entry.url?.takeIf { it.isNotBlank() } ?: return null
            if (!skipUrlParser) {
                val native = Entry.fromUrl(url)
                if (native != null && native.type != Entry.Type.WEB.value &&
                    open(launchable, native, requestCode, skipUrlParser = true, fromTrustedSource = fromTrustedSource, beforeLaunch = beforeLaunch)
                ) {
                    return HANDLED
                }
            }
            return Intent().setClassName(context, WEB_SCREEN)
                .putExtra("url", url)
                .putExtra("title", entry.title.orEmpty())
                .putExtra("l", fromTrustedSource)
        }
        jumps[page]?.let { return it(launchable, entry, !fromTrustedSource) }
        val screen = screens[page] ?: return null
        // The customer-service launcher needs the user whose service account it opens.
        if (page == Entry.Type.QI_YU_CUSTOMER_SERVICE) return QiYuUtils.buildLaunchIntent(context, entry.title?.takeIf { it.isNotBlank() })
        return Intent().setClassName(context, screen).putExtra(CoreSettings.ARG_KEY, CoreSettings.Empty)
    }
}
