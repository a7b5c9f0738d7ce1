/*
 * Keeps the app's server API paths and its web page paths as functions of one stateless singleton
 * object. Each function hands a path string to ApiUrlBuilder and returns what that builder yields.
 * Most entries go through ApiUrlBuilder.url, while the pages meant to be opened, such as the help
 * anchors, the item detail page and the lottery page, go through ApiUrlBuilder.webUrl, so moving a
 * path between the two changes which builder shapes it. A few entries take arguments and splice
 * them into the path or query with string templates, and buildApiUrl passes on whatever path its
 * caller gives. Every other entry is a fixed literal, and nothing depends on the order in which
 * entries are declared or called.
 */
package app.endpoints

import com.netease.buff.core.ApiUrlBuilder

/**
 * API endpoint and web page URLs.
 */
object ApiEndpoints {

    // --- Auth & Account ---
    fun login() = ApiUrlBuilder.url("/account/api/app/login")
    /**
     * Like every entry in this object, this is a function, not a stored value. ApiUrlBuilder.url
     * therefore runs on every call and nothing is cached here. Callers get whatever the builder
     * returns at that moment.
     */
    fun logout() = ApiUrlBuilder.url("/account/api/app/logout")
    /**
     * This path and the next differ only by the trailing /refresh segment. They are separate
     * literals, so editing the base path here does not carry over to the refresh entry.
     */
    fun loginStatus() = ApiUrlBuilder.url("/account/api/login/status")
    fun loginStatusRefresh() = ApiUrlBuilder.url("/account/api/login/status/refresh")
    fun loginTokenCheck() = ApiUrlBuilder.url("/account/api/app/login_token_check")
    /**
     * This path sits under /api/feedback, not /account/api, even though it is listed with the auth
     * entries. Section headings only group entries and have no part in the built path; the prefix
     * lives wholly inside each string.
     */
    fun getOnlineServiceToken() = ApiUrlBuilder.url("/api/feedback/get_online_service_token")
    /**
     * The game argument goes after ?game= verbatim through the string template. Nothing here
     * encodes it, so the caller passes a value already fit for a query. An empty string yields a
     * path that ends in ?game= with no value.
     */
    fun notLoginUserInfo(game: String) = ApiUrlBuilder.url("/account/api/user/info/not_login?game=$game")

    // --- User & Profile ---
    fun userInfo() = ApiUrlBuilder.url("/account/api/user/info")
    fun userMeta() = ApiUrlBuilder.url("/account/api/user/meta")
    /**
     * This entry splices game the same way, but on the /v3 info path. For game x, the string
     * passed on is /account/api/user/info/v3?game=x.
     */
    fun userInfoV3(game: String) = ApiUrlBuilder.url("/account/api/user/info/v3?game=$game")
    /**
     * The function is named userCoin, but the path it returns is reward_point_info. Go by the path
     * when matching this entry to server traffic.
     */
    fun userCoin() = ApiUrlBuilder.url("/account/api/reward_point_info")
    fun rewardPointRecord() = ApiUrlBuilder.url("/account/api/reward_point_record")
    fun rewardPointCouponClasses() = ApiUrlBuilder.url("/account/api/reward_point_coupon_classes")
    fun rewardPointExchangeCoupon() = ApiUrlBuilder.url("/account/api/reward_point_exchange_coupon")
    fun nickname() = ApiUrlBuilder.url("/account/api/nickname")
    fun email() = ApiUrlBuilder.url("/account/api/email")
    fun ursUserCenter() = ApiUrlBuilder.url("/account/api/urs/user_center")
    /**
     * This path ends with a slash after v2. The string reaches the builder exactly as written, so
     * keep the slash when editing.
     */
    fun getRealnameV2() = ApiUrlBuilder.url("/api/asset/get_realname/v2/")
    fun syncAvatar() = ApiUrlBuilder.url("/account/api/sync_avatar")
    fun syncAvatarPoints() = ApiUrlBuilder.url("/account/api/sync_avatar/points")

    // --- Steam ---
    fun steamRequestNotify() = ApiUrlBuilder.url("/api/market/steam_request_notify");
    fun steamTrade() = ApiUrlBuilder.url("/api/market/steam_trade")
    /**
     * The trailing semicolons on some entries in this object are plain Kotlin statement
     * separators. They change nothing about the returned value.
     */
    fun steamTradeBatchInfo() = ApiUrlBuilder.url("/api/market/steam_trade/batch/info");
    fun steamTradeRefreshBotInfo() = ApiUrlBuilder.url("/api/market/steam_trade/refresh_bot_info");
    fun steamSessionAuthenticationPreview() = ApiUrlBuilder.url("/api/market/steam_session/authentication/preview");
    /**
     * Unlike the preview entry above, this one goes through webUrl, not url. Both share the
     * steam_session/authentication segments, but the webUrl one has a /market/m prefix instead of
     * /api/market.
     */
    fun steamSessionAuthenticationPage() = ApiUrlBuilder.webUrl("/market/m/steam_session/authentication");
    /**
     * From here the Steam entries switch from the /api/market prefix to /account/api, apart from
     * the steam_inventory public_state entry.
     */
    fun steamInfo() = ApiUrlBuilder.url("/account/api/steam/info")
    fun tradeUrl() = ApiUrlBuilder.url("/account/api/trade_url")
    fun steamApiKey() = ApiUrlBuilder.url("/account/api/steam_api_key")
    fun publishInventory() = ApiUrlBuilder.url("/account/api/publish_inventory")
    fun steamInventoryPublicState() = ApiUrlBuilder.url("/api/market/steam_inventory/public_state")
    fun steamTradableState() = ApiUrlBuilder.url("/account/api/steam/tradable_state")

    // --- Market General ---
    fun goods() = ApiUrlBuilder.url("/api/market/goods")
    /**
     * goods, goods/info and goods/all each repeat the /api/market/goods root as their own literal.
     * Renaming that root means editing every one of them, along with the sell_order and
     * bundle_sell_order entries below.
     */
    fun goodsInfo() = ApiUrlBuilder.url("/api/market/goods/info")
    fun goodsAll() = ApiUrlBuilder.url("/api/market/goods/all")

    fun goodsSellOrder() = ApiUrlBuilder.url("/api/market/goods/sell_order")
    fun goodsSellOrderDetail() = ApiUrlBuilder.url("/api/market/goods/sell_order/detail")
    fun goodsBundleSellOrder() = ApiUrlBuilder.url("/api/market/goods/bundle_sell_order")

    // --- Sell ---
    fun sellOrderOnSale() = ApiUrlBuilder.url("/api/market/sell_order/on_sale")
    /**
     * The check_rate_limit path is separate from the cancel path itself. The buy side has its own
     * twin in buyOrderCancelCheckRateLimit.
     */
    fun sellOrderCancel() = ApiUrlBuilder.url("/api/market/sell_order/cancel")
    fun sellOrderCancelCheckRateLimit() = ApiUrlBuilder.url("/api/market/sell_order/cancel/check_rate_limit")
    /**
     * This is one of three v2 preview paths, for auto, manual and manual_plus. The manual_plus
     * mode reappears in the manual_plus offer entries of the delivery section.
     */
    fun sellOrderPreviewAutoV2() = ApiUrlBuilder.url("/api/market/sell_order/preview/auto/v2");
    fun sellOrderPreviewManualV2() = ApiUrlBuilder.url("/api/market/sell_order/preview/manual/v2")
    fun sellOrderPreviewManualPlusV2() = ApiUrlBuilder.url("/api/market/sell_order/preview/manual_plus/v2")
    /**
     * This is an up path paired with its cancel path. Topic posts further down use the same up and
     * cancel/up pair.
     */
    fun previewUp() = ApiUrlBuilder.url("/api/market/preview/up");
    fun previewCancelUp() = ApiUrlBuilder.url("/api/market/preview/cancel/up");
    fun sellOrderCheckStatus() = ApiUrlBuilder.url("/api/market/sell_order/check_status")
    fun updateAllowBargainChat() = ApiUrlBuilder.url("/api/market/sell_order/allow_bargain_chat/update")
    fun sellOrderHistory() = ApiUrlBuilder.url("/api/market/sell_order/history")
    fun sellOrderStat() = ApiUrlBuilder.url("/api/market/sell_order/stat")
    /**
     * The fast_supply entries (preview, buy_max_price, sort_assets, create, detail) all share the
     * /api/market/fast_supply root.
     */
    fun fastSupplyPreview() = ApiUrlBuilder.url("/api/market/fast_supply/preview")
    fun fastSupplyBuyMaxPrice() = ApiUrlBuilder.url("/api/market/fast_supply/buy_max_price")
    fun fastSupplySortAssets() = ApiUrlBuilder.url("/api/market/fast_supply/sort_assets")
    fun fastSupplyCreate() = ApiUrlBuilder.url("/api/market/fast_supply/create")
    fun fastSupplyDetail() = ApiUrlBuilder.url("/api/market/fast_supply/detail")

    // --- Buy ---
    fun goodsBuy() = ApiUrlBuilder.url("/api/market/goods/buy")
    fun goodsBuyPreview() = ApiUrlBuilder.url("/api/market/goods/buy/preview")
    /**
     * The buy, buy order, bill order, rent, auction and bargain flows each carry their own
     * split_pay paths rather than sharing one.
     */
    fun goodsBuySplitPayPreview() = ApiUrlBuilder.url("/api/market/goods/buy/split_pay/preview")
    fun buyOrderCreate() = ApiUrlBuilder.url("/api/market/buy_order/create")
    fun buyOrderCreatePreview() = ApiUrlBuilder.url("/api/market/buy_order/create/preview")
    fun buyOrderHistory() = ApiUrlBuilder.url("/api/market/buy_order/history")
    fun buyOrderWaitOthersConfirm() = ApiUrlBuilder.url("/api/market/buy_order/wait_others_confirm")
    fun buyOrderCheckState() = ApiUrlBuilder.url("/api/market/buy_order/check_state")
    fun buyOrderSentBargain() = ApiUrlBuilder.url("/api/market/buy_order/sent_bargain")
    fun buyOrderCancelCheckRateLimit() = ApiUrlBuilder.url("/api/market/buy_order/cancel/check_rate_limit")
    fun buyOrderWaitSendOffers() = ApiUrlBuilder.url("/api/market/buy_order/wait_send_offers")
    fun buyOrderToReceive() = ApiUrlBuilder.url("/api/market/buy_order/to_receive")
    fun buyOrderSupplied() = ApiUrlBuilder.url("/api/market/buy_order/supplied")
    fun buyOrderSupplyPreview() = ApiUrlBuilder.url("/api/market/buy_order/supply/preview")
    fun buyOrderSupplyAuto() = ApiUrlBuilder.url("/api/market/buy_order/supply/auto")
    fun buyOrderSupplyManual() = ApiUrlBuilder.url("/api/market/buy_order/supply/manual")
    fun buyOrderSupplyFee() = ApiUrlBuilder.url("/api/market/buy_order/supply/fee")
    fun buyOrderCancel() = ApiUrlBuilder.url("/api/market/buy_order/cancel")
    fun buyOrderCreateSplitPayPreview() = ApiUrlBuilder.url("/api/market/buy_order/create/split_pay/preview")
    fun buyOrderToConfirm() = ApiUrlBuilder.url("/api/market/buy_order/to_confirm")
    /**
     * Payment has one path per channel: app_pay, wx_app_pay and epay_app_pay. The same suffixes
     * recur under bill_order and buyer_bargain, while goods/batch_buy has only the wx and epay
     * ones. The caller picks the function for the channel in use.
     */
    fun buyOrderAppPay() = ApiUrlBuilder.url("/api/market/buy_order/app_pay")
    fun buyOrderWxAppPay() = ApiUrlBuilder.url("/api/market/buy_order/wx_app_pay")
    fun buyOrderEpayAppPay() = ApiUrlBuilder.url("/api/market/buy_order/epay_app_pay")
    /**
     * The split_pay/pay path and the split_pay/order_info path after it form a pair, laid out the
     * same way under bill_order, rent_order and buyer_bargain.
     */
    fun buyOrderSplitPay() = ApiUrlBuilder.url("/api/market/buy_order/split_pay/pay")
    fun buyOrderSplitPayOrderInfo() = ApiUrlBuilder.url("/api/market/buy_order/split_pay/order_info")

    // --- Rent ---
    fun goodsRentOrder() = ApiUrlBuilder.url("/api/market/goods/rent_order")
    fun goodsRent() = ApiUrlBuilder.url("/api/market/goods/rent")
    /**
     * The preview path and its action path are separate entries. The delay preview and delay
     * entries below follow the same pairing.
     */
    fun goodsRentPreview() = ApiUrlBuilder.url("/api/market/goods/rent/preview")
    fun goodsRentBuyOut() = ApiUrlBuilder.url("/api/market/goods/rent/buy_out")
    fun goodsRentDelayPreview() = ApiUrlBuilder.url("/api/market/goods/rent/delay/preview")
    fun goodsRentDelay() = ApiUrlBuilder.url("/api/market/goods/rent/delay")
    fun rentOrderClosePayOrder() = ApiUrlBuilder.url("/api/market/rent_order/close_pay_order")
    fun rentInHistory() = ApiUrlBuilder.url("/api/market/rent_in/history")
    fun rentOutHistory() = ApiUrlBuilder.url("/api/market/rent_out/history")
    /**
     * This entry and rentOutHistory both build the identical path /api/market/rent_out/history.
     * They are independent literals, so a change to one does not carry over to the other.
     */
    fun rentOutHistoryAlt() = ApiUrlBuilder.url("/api/market/rent_out/history")
    fun toReturnHistory() = ApiUrlBuilder.url("/api/market/to_return/history")
    fun rentOrderOnShelve() = ApiUrlBuilder.url("/api/market/rent_order/on_shelve")
    fun rentOrderCreateSplitPayPreview() = ApiUrlBuilder.url("/api/market/rent_order/create/split_pay/preview")

    // --- Auction ---
    fun auctionGoodsSellOrder() = ApiUrlBuilder.url("/api/market/auction/goods/sell_order")
    fun auctionBuyOut() = ApiUrlBuilder.url("/api/market/auction/buy_out")
    fun auctionBuyOutPreview() = ApiUrlBuilder.url("/api/market/auction/buy_out/preview")
    fun auctionJoin() = ApiUrlBuilder.url("/api/market/auction/join")
    fun auctionOnSale() = ApiUrlBuilder.url("/api/market/auction/on_sale")
    fun auctionBuyingHistoryOnSale() = ApiUrlBuilder.url("/api/market/auction/buying_history/on_sale")
    fun auctionBuyingHistoryEnded() = ApiUrlBuilder.url("/api/market/auction/buying_history/ended")
    fun auctionBuyerBidRecords() = ApiUrlBuilder.url("/api/market/auction/buyer_bid_records");
    fun auctionBuyerDetail() = ApiUrlBuilder.url("/api/market/auction/buyer_detail")
    fun auctionBidCreate() = ApiUrlBuilder.url("/api/market/auction/bid/create")
    fun auctionBidGiveUp() = ApiUrlBuilder.url("/api/market/auction/bid/give_up")
    fun auctionPreview() = ApiUrlBuilder.url("/api/market/auction/preview");
    fun auctionSellingHistory() = ApiUrlBuilder.url("/api/market/auction/selling_history");
    /**
     * This is the only auction entry under the auction_order root rather than auction. A search
     * for the auction prefix alone will not find it.
     */
    fun auctionOrderSplitPayPreview() = ApiUrlBuilder.url("/api/market/auction_order/split_pay/preview");
    fun auctionCreatePreview() = ApiUrlBuilder.url("/api/market/auction/create/preview")
    fun auctionCreate() = ApiUrlBuilder.url("/api/market/auction/create")
    fun auctionJoinPreview() = ApiUrlBuilder.url("/api/market/auction/join/preview")
    /**
     * Seller and buyer deposits each have a check_state path and an app_pay path. The seller pair
     * is here and just below, and the buyer pair is further down.
     */
    fun auctionSellerDepositCheckState() = ApiUrlBuilder.url("/api/market/auction/seller_deposit/check_state")
    fun auctionBillOrderCreatePay() = ApiUrlBuilder.url("/api/market/auction/bill_order/create_pay")
    fun auctionCancel() = ApiUrlBuilder.url("/api/market/auction/cancel")
    fun auctionSellerDepositAppPay() = ApiUrlBuilder.url("/api/market/auction/seller_deposit/app_pay")
    fun auctionBuyerDepositCheckState() = ApiUrlBuilder.url("/api/market/auction/buyer_deposit/check_state");
    fun auctionBillOrderCancelPay() = ApiUrlBuilder.url("/api/market/auction/bill_order/cancel_pay");
    /**
     * The function name puts buyer first, but the path is /api/market/auction/buyer_cancel, next
     * to the seller-side cancel above.
     */
    fun buyerCancelAuction() = ApiUrlBuilder.url("/api/market/auction/buyer_cancel")
    fun auctionBillOrderCreatePayPreview() = ApiUrlBuilder.url("/api/market/auction/bill_order/create_pay/preview")
    fun auctionBuyerDepositAppPay() = ApiUrlBuilder.url("/api/market/auction/buyer_deposit/app_pay")

    // --- Orders & Delivery (订单交付) ---
    fun billOrderSplitPay() = ApiUrlBuilder.url("/api/market/bill_order/split_pay/pay")
    /**
     * Both bill_order and rent_order have a batch/info path and a partner_steam_info/batch path,
     * each kept as its own function.
     */
    fun billOrderBatchInfo() = ApiUrlBuilder.url("/api/market/bill_order/batch/info");
    fun billOrderPartnerSteamInfoBatch() = ApiUrlBuilder.url("/api/market/bill_order/partner_steam_info/batch");
    fun rentOrderPartnerSteamInfoBatch() = ApiUrlBuilder.url("/api/market/rent_order/partner_steam_info/batch")
    fun rentOrderBatchInfo() = ApiUrlBuilder.url("/api/market/rent_order/batch/info");
    fun rentOrderPartnerSteamInfoRefresh() = ApiUrlBuilder.url("/api/market/rent_order/partner_steam_info/refresh")
    /**
     * The manual_plus offers come as seller and buyer sends, seller and buyer accepts, plus rent
     * and return variants. Several send paths have a /preview twin, like this one for
     * seller_send_offer.
     */
    fun manualPlusSellerSendOfferPreview() = ApiUrlBuilder.url("/api/market/manual_plus/seller_send_offer/preview")
    fun billOrderDeliverCancelPreview() = ApiUrlBuilder.url("/api/market/bill_order/deliver/cancel/preview")
    fun billOrderAppPay() = ApiUrlBuilder.url("/api/market/bill_order/app_pay")
    fun manualPlusRentSellerSendOffer() = ApiUrlBuilder.url("/api/market/manual_plus/rent/seller_send_offer")
    /**
     * partner_steam_info/refresh likewise has a bill_order version here and a rent_order version
     * above.
     */
    fun billOrderPartnerSteamInfoRefresh() = ApiUrlBuilder.url("/api/market/bill_order/partner_steam_info/refresh")
    fun manualPlusSellerSendOffer() = ApiUrlBuilder.url("/api/market/manual_plus/seller_send_offer")
    fun manualPlusBuyerSendOffer() = ApiUrlBuilder.url("/api/market/manual_plus/buyer_send_offer")
    fun manualPlusSellerAcceptOffer() = ApiUrlBuilder.url("/api/market/manual_plus/seller_accept_offer")
    fun billOrderDeliverCancel() = ApiUrlBuilder.url("/api/market/bill_order/deliver/cancel")
    fun billOrderAskSellerToSendOffer() = ApiUrlBuilder.url("/api/market/bill_order/ask_seller_to_send_offer");
    fun billOrderWxAppPay() = ApiUrlBuilder.url("/api/market/bill_order/wx_app_pay")
    fun rentOrderSplitPay() = ApiUrlBuilder.url("/api/market/rent_order/split_pay/pay")
    fun manualPlusBuyerAcceptOffer() = ApiUrlBuilder.url("/api/market/manual_plus/buyer_accept_offer")
    fun manualPlusRentSellerSendOfferPreview() = ApiUrlBuilder.url("/api/market/manual_plus/rent/seller_send_offer/preview")
    fun billOrderEpayAppPay() = ApiUrlBuilder.url("/api/market/bill_order/epay_app_pay")
    fun billOrderSplitPayOrderInfo() = ApiUrlBuilder.url("/api/market/bill_order/split_pay/order_info")
    fun rentOrderAppPay() = ApiUrlBuilder.url("/api/market/rent_order/app_pay")
    /**
     * pcredit_app_pay is one more channel that exists only under bill_order among these entries.
     */
    fun billOrderPcreditAppPay() = ApiUrlBuilder.url("/api/market/bill_order/pcredit_app_pay");
    /**
     * Unlike the other manual_plus previews, this path has no seller or buyer segment.
     */
    fun manualPlusSendOfferPreview() = ApiUrlBuilder.url("/api/market/manual_plus/send_offer/preview")
    fun rentOrderSplitPayOrderInfo() = ApiUrlBuilder.url("/api/market/rent_order/split_pay/order_info")
    fun manualPlusRentBuyerSendOffer() = ApiUrlBuilder.url("/api/market/manual_plus/rent/buyer_send_offer")
    fun manualPlusRentAskSellerToSendOffer() = ApiUrlBuilder.url("/api/market/manual_plus/rent/ask_seller_to_send_offer");
    fun rentOrderToDeliver() = ApiUrlBuilder.url("/api/market/rent_order/to_deliver");
    fun manualPlusRentBuyerSendOfferPreview() = ApiUrlBuilder.url("/api/market/manual_plus/rent/buyer_send_offer/preview")
    fun rentOrderReturnToReceive() = ApiUrlBuilder.url("/api/market/rent_order/return/to_receive");
    fun rentOrderDeliverCancelPreview() = ApiUrlBuilder.url("/api/market/rent_order/deliver/cancel/preview")
    fun manualPlusReturnBuyerSendOffer() = ApiUrlBuilder.url("/api/market/manual_plus/return/buyer_send_offer");
    fun rentOrderDeliverCancel() = ApiUrlBuilder.url("/api/market/rent_order/deliver/cancel")
    /**
     * The manual_confirm image path and info path share the bill_order/manual_confirm root.
     */
    fun billOrderManualConfirmImage() = ApiUrlBuilder.url("/api/market/bill_order/manual_confirm/image")
    fun billOrderManualConfirmInfo() = ApiUrlBuilder.url("/api/market/bill_order/manual_confirm/info")
    /**
     * The function name and the path put their words in different orders. The path is
     * bill_order/change_coupon/fee_discount.
     */
    fun billOrderChangeFeeDiscountCoupon() = ApiUrlBuilder.url("/api/market/bill_order/change_coupon/fee_discount")
    /**
     * This sell_order to_deliver path sits in the delivery group, alongside rent_order/to_deliver
     * above.
     */
    fun sellOrderToDeliver() = ApiUrlBuilder.url("/api/market/sell_order/to_deliver");
    /**
     * A close_pay_order path also exists for rent_order, in rentOrderClosePayOrder.
     */
    fun billOrderClosePayOrder() = ApiUrlBuilder.url("/api/market/bill_order/close_pay_order")

    // --- Leaderboard ---
    fun paintwearRank() = ApiUrlBuilder.url("/api/market/paintwear_rank")
    fun goodsRecommendation() = ApiUrlBuilder.url("/api/market/goods/recommendation")
    /**
     * Only the price increase leaderboard is versioned. The periods path below it has no version
     * segment.
     */
    fun goodsPriceIncrLeaderboardV2() = ApiUrlBuilder.url("/api/market/leaderboard/goods_price_incr/v2")
    fun leaderboardPeriods() = ApiUrlBuilder.url("/api/market/leaderboard/periods")
    fun goodsRanking() = ApiUrlBuilder.url("/api/market/goods/ranking")
    fun personalizedRecommendation() = ApiUrlBuilder.url("/api/market/goods/personalized_recommendation");

    // --- Bookmarks / Favorites ---
    fun addBookmarkBatch() = ApiUrlBuilder.url("/account/api/add_bookmark/batch")
    /**
     * Add, delete and check bookmark all use the /batch form. None of these entries offers a
     * single-item variant.
     */
    fun deleteBookmarkBatch() = ApiUrlBuilder.url("/account/api/delete_bookmark/batch")
    fun checkBookmarkBatch() = ApiUrlBuilder.url("/account/api/check_bookmark/batch")
    fun bookmarkBrief() = ApiUrlBuilder.url("/account/api/bookmark/brief")
    fun bookmarkSellOrder() = ApiUrlBuilder.url("/account/api/bookmark/sell_order")
    fun bookmarkSellOrderCleanExpired() = ApiUrlBuilder.url("/account/api/bookmark/sell_order/clean_expired")
    fun bookmarkGoods() = ApiUrlBuilder.url("/account/api/bookmark/goods")
    /**
     * This entry and the next sit under /api/market/sell_order, not the /account/api bookmark
     * root, even though they are grouped here.
     */
    fun topBookmarked() = ApiUrlBuilder.url("/api/market/sell_order/top_bookmarked")
    fun newestSellOrders() = ApiUrlBuilder.url("/api/market/sell_order/newest")
    /**
     * This entry differs from topBookmarked by one letter in the name and by its /account/api
     * root. The two are distinct paths.
     */
    fun topBookmark() = ApiUrlBuilder.url("/account/api/top_bookmark")

    // --- Assets / Inventory ---
    fun getCardList() = ApiUrlBuilder.url("/api/asset/get_card_list/")
    /**
     * The unversioned brief asset path ends in a slash, while the v2 path below does not. Both are
     * handed on as written.
     */
    fun getBriefAsset() = ApiUrlBuilder.url("/api/asset/get_brief_asset/")
    fun getBriefAssetV2() = ApiUrlBuilder.url("/api/asset/get_brief_asset/v2")
    fun notification() = ApiUrlBuilder.url("/api/message/notification");
    fun socialMessages() = ApiUrlBuilder.url("/api/message/social_messages")
    /**
     * This is a second notification path, under /api/asset with a trailing slash. The one above is
     * under /api/message.
     */
    fun assetNotification() = ApiUrlBuilder.url("/api/asset/notification/");
    fun collectionSettings() = ApiUrlBuilder.url("/api/asset/collection_setting/")
    fun itemDetail() = ApiUrlBuilder.url("/api/market/item_detail");
    fun announcementInfo() = ApiUrlBuilder.url("/api/message/announcement/info");
    /**
     * The arguments map in order: type to type, id to message_id and appId to appid. For type t,
     * id 7 and appId a, the path is /m/message/detail?type=t&message_id=7&appid=a. The values are
     * spliced verbatim, so an & or # inside one would split the query.
     */
    fun messageDetailUrl(type: String, id: String, appId: String) = ApiUrlBuilder.url("/m/message/detail?type=$type&message_id=$id&appid=$appId");
    fun bundleInventoryChange() = ApiUrlBuilder.url("/api/market/bundle_inventory/change")
    /**
     * The preview here is spelled change_preview with an underscore, not as a /preview segment
     * like most previews in this object.
     */
    fun bundleInventoryChangePreview() = ApiUrlBuilder.url("/api/market/bundle_inventory/change_preview");
    fun bundleInventoryOnSale() = ApiUrlBuilder.url("/api/market/bundle_inventory/on_sale")
    /** The goods of one package on sale (its sell order), each with its count and reference price. */
    fun bundleInventoryOverview() = ApiUrlBuilder.url("/api/market/bundle_inventory/overview")
    fun backpack() = ApiUrlBuilder.url("/api/market/backpack")
    fun steamInventory() = ApiUrlBuilder.url("/api/market/steam_inventory")
    /**
     * fold_detail exists for sell orders on sale and, on the next line, for the Steam inventory.
     */
    fun sellOrderOnSaleFoldDetail() = ApiUrlBuilder.url("/api/market/sell_order/on_sale/fold_detail");
    fun steamInventoryFoldDetail() = ApiUrlBuilder.url("/api/market/steam_inventory/fold_detail")
    fun steamAssetRemarkChange() = ApiUrlBuilder.url("/api/market/steam_asset_remark/change")
    fun supportedCountry() = ApiUrlBuilder.url("/account/api/supported_country")
    fun csgoGoodsContainers() = ApiUrlBuilder.url("/api/market/csgo_goods_containers")
    /**
     * The item detail page goes through webUrl, while itemDetail above passes
     * /api/market/item_detail through url.
     */
    fun itemDetailPage() = ApiUrlBuilder.webUrl("/market/m/item_detail");
    fun csgoContainer() = ApiUrlBuilder.url("/api/market/csgo_container")
    fun csgoContainerListV2() = ApiUrlBuilder.url("/api/market/csgo_container_list/v2")
    /**
     * The browse_log entries for sell_order, add, delete and user_show all share the
     * /account/api/browse_log root.
     */
    fun browseLogSellOrder() = ApiUrlBuilder.url("/account/api/browse_log/sell_order");
    fun addBrowseLog() = ApiUrlBuilder.url("/account/api/browse_log/add")
    fun deleteBrowseLog() = ApiUrlBuilder.url("/account/api/browse_log/delete");
    fun browseLogUserShow() = ApiUrlBuilder.url("/account/api/browse_log/user_show")

    // --- Device & Protection ---
    fun deviceBind() = ApiUrlBuilder.url("/api/message/device/bind");
    fun deviceUnbind() = ApiUrlBuilder.url("/api/message/device/unbind");
    fun loginDevice() = ApiUrlBuilder.url("/account/api/login_device");
    /**
     * The token path for logged-in feedback is gen_token. The path for feedback without login is
     * unlogin_gen_token, a few lines below.
     */
    fun genFeedbackToken() = ApiUrlBuilder.url("/api/feedback/gen_token");
    fun feedbackCreate() = ApiUrlBuilder.url("/api/feedback/create")
    fun feedbackReply() = ApiUrlBuilder.url("/api/feedback/reply")
    fun feedbackDisputeCreate() = ApiUrlBuilder.url("/api/feedback/dispute/create")
    fun feedbackAnnouncement() = ApiUrlBuilder.url("/api/feedback/announcement")
    fun ursMobile() = ApiUrlBuilder.url("/account/api/urs/mobile");
    fun unloginGenFeedbackToken() = ApiUrlBuilder.url("/api/feedback/unlogin_gen_token");
    /**
     * These page entries use webUrl and pick a section of the help page with the anchor after #.
     */
    fun helpDeviceManage() = ApiUrlBuilder.webUrl("/m/help#N_device_manage");
    fun helpSettingsFamilyView() = ApiUrlBuilder.webUrl("/m/help#N_settings_family_view");
    fun weaponCaseTradeAgreement() = ApiUrlBuilder.webUrl("/market/m/weapon_case_trade_agreement");

    // --- Help pages ---
    fun helpPage() = ApiUrlBuilder.webUrl("/m/help")
    /**
     * Each help entry from here on passes /m/help through webUrl. Most add an anchor after # that
     * selects one section of that page.
     */
    fun helpCounteroffer() = ApiUrlBuilder.webUrl("/m/help#how_to_counteroffer")
    fun helpRentFaq() = ApiUrlBuilder.webUrl("/m/help#N_rent_faq")
    fun helpPersonalizedRecommendations() = ApiUrlBuilder.webUrl("/m/help#N_Personalized_content_recommendations_new")
    fun helpRental() = ApiUrlBuilder.webUrl("/m/help#N_rental_help")
    fun helpTradeMismatch() = ApiUrlBuilder.webUrl("/m/help#N_trade_mismatch")
    /**
     * helpRentFaq and this entry point at different anchors, N_rent_faq and N_rental_faq.
     */
    fun helpRentalFaq() = ApiUrlBuilder.webUrl("/m/help#N_rental_faq")
    fun helpManualVerify() = ApiUrlBuilder.webUrl("/m/help#N_manual_verify")
    /**
     * The game value goes into the query before the anchor. For game x, the string is
     * /m/help?game=x#N_how_to_ask_to_buy, and a # inside game would end the query early.
     */
    fun helpAskToBuy(game: String) = ApiUrlBuilder.webUrl("/m/help?game=$game#N_how_to_ask_to_buy")
    fun helpSplitPayment() = ApiUrlBuilder.webUrl("/m/help?#N_how_to_use_split_payment")
    fun helpBidFaq() = ApiUrlBuilder.webUrl("/m/help#N_bid_faq")
    fun helpConvert() = ApiUrlBuilder.webUrl("/m/help#N_convert_help")
    fun helpAuctionFaq() = ApiUrlBuilder.webUrl("/m/help#N_auction_faq")

    // --- Settings & Preferences ---
    fun autoAcceptState() = ApiUrlBuilder.url("/account/api/prefer/auto_accept_state");
    fun allowSocialPush() = ApiUrlBuilder.url("/account/api/prefer/allow_social_push");
    fun allowPriceChangeNotify() = ApiUrlBuilder.url("/account/api/prefer/allow_price_change_notify")
    fun allowMarketTradePush() = ApiUrlBuilder.url("/account/api/prefer/allow_market_trade_push")
    fun allowWechatTradeMessage() = ApiUrlBuilder.url("/account/api/prefer/allow_wechat_trade_message")
    fun balanceFirstUse() = ApiUrlBuilder.url("/account/api/prefer/balance_first_use");
    fun appLaunchConfig() = ApiUrlBuilder.url("/account/api/app_launch_config");
    fun appGoodsFilterConfigAndroid() = ApiUrlBuilder.url("/account/api/system_meta_config/app_goods_filter_config_android");
    /**
     * The filter option list, update, add and remove paths are flat names with underscores, not
     * nested segments.
     */
    fun filterOptionList() = ApiUrlBuilder.url("/api/market/filter_option_list");
    fun filterOptionUpdate() = ApiUrlBuilder.url("/api/market/filter_option_update");
    fun filterOptionAdd() = ApiUrlBuilder.url("/api/market/filter_option_add");
    fun filterOptionRemove() = ApiUrlBuilder.url("/api/market/filter_option_remove");
    fun setLanguage() = ApiUrlBuilder.url("/account/api/prefer/set_language");
    fun supportedCurrency() = ApiUrlBuilder.url("/account/api/prefer/supported_currency")
    fun setCurrency() = ApiUrlBuilder.url("/account/api/prefer/set_currency")
    fun inspectionThumbnailBackgrounds() = ApiUrlBuilder.url("/account/api/prefer/preview_screenshots/backgrounds")

    // --- Other ---
    fun batchFee() = ApiUrlBuilder.url("/api/market/batch/fee")
    fun batchFeeV2() = ApiUrlBuilder.url("/api/market/batch/fee/v2")
    /**
     * This path is contract_list under csgo_trade_up_contract, the same root the next five entries
     * use.
     */
    fun csgoTecTradeUpContractList() = ApiUrlBuilder.url("/api/market/csgo_trade_up_contract/contract_list")
    fun csgoTradeUpContractDetail() = ApiUrlBuilder.url("/api/market/csgo_trade_up_contract/detail")
    fun csgoTradeUpContractCheck() = ApiUrlBuilder.url("/api/market/csgo_trade_up_contract/check")
    fun csgoTradeUpContractGoodsInfo() = ApiUrlBuilder.url("/api/market/csgo_trade_up_contract/goods_info")
    fun csgoTradeUpContractSave() = ApiUrlBuilder.url("/api/market/csgo_trade_up_contract/save")
    fun csgoTradeUpContractRecipe() = ApiUrlBuilder.url("/api/market/csgo_trade_up_contract/recipe")
    fun userStoreInfo() = ApiUrlBuilder.url("/api/market/user_store/info")
    fun userStoreChange() = ApiUrlBuilder.url("/api/market/user_store/change")
    /**
     * The function is named rename, but the path it returns is user_store/set_name.
     */
    fun userStoreRename() = ApiUrlBuilder.url("/api/market/user_store/set_name")
    /**
     * The listing of replaceable assets and the replace_asset action are separate bill_order
     * paths.
     */
    fun billOrderReplaceableAssets() = ApiUrlBuilder.url("/api/market/bill_order/replaceable_assets")
    fun billOrderReplaceAsset() = ApiUrlBuilder.url("/api/market/bill_order/replace_asset")
    fun searchSuggest() = ApiUrlBuilder.url("/api/market/search/suggest")
    fun steamPersonanameChoices() = ApiUrlBuilder.url("/account/api/steam_personaname_choices")
    fun steamFriend() = ApiUrlBuilder.url("/account/api/steam_friend")
    fun follow() = ApiUrlBuilder.url("/account/api/follow")
    fun csgoInspect3d() = ApiUrlBuilder.webUrl("/market/csgo_inspect/3d")
    /**
     * This path and several below, including the activity coupon, cdkey exchange and recharge
     * refresh paths, end in a slash. Keep it, because the string is handed on unchanged here.
     */
    fun report() = ApiUrlBuilder.url("/api/report/add/")
    fun indexPage() = ApiUrlBuilder.url("/api/index/m")
    /**
     * The dota2 item page goes through webUrl, while the wiki and wiki search paths below go
     * through url.
     */
    fun dota2ItemPage() = ApiUrlBuilder.webUrl("/dota2/m/item")
    fun dota2Wiki() = ApiUrlBuilder.url("/api/dota2/wiki")
    fun dota2WikiSearch() = ApiUrlBuilder.url("/api/dota2/wiki/search")
    /**
     * The Steam login page string carries a fixed back_url query whose value is itself a path,
     * /account/steam_bind/finish, with its slashes left unescaped in the literal.
     */
    fun loginBind() = ApiUrlBuilder.webUrl("/account/login/steam?back_url=/account/steam_bind/finish")
    /**
     * This entry pairs with follow above; the cancel form just adds a /cancel segment.
     */
    fun followCancel() = ApiUrlBuilder.url("/account/api/follow/cancel")
    /**
     * The kick path extends loginDevice with a /kick segment.
     */
    fun loginDeviceKick() = ApiUrlBuilder.url("/account/api/login_device/kick")
    fun newsUp() = ApiUrlBuilder.url("/api/news/up")
    fun topicPostUp() = ApiUrlBuilder.url("/api/topic/posts/up")
    fun topicPostCancelUp() = ApiUrlBuilder.url("/api/topic/posts/cancel/up")
    fun myActivityCoupon() = ApiUrlBuilder.url("/api/activity/coupon/my/")
    fun payPasswordVerify() = ApiUrlBuilder.url("/account/api/pay_password/verify")
    fun cdkeyExchange() = ApiUrlBuilder.url("/api/activity/cdkey/exchange/")
    /**
     * The wechat bind check path and dynamic code path share the /account/api/bind_wechat root.
     */
    fun bindWechatCheck() = ApiUrlBuilder.url("/account/api/bind_wechat/check")
    fun bindWechatDynamicCode() = ApiUrlBuilder.url("/account/api/bind_wechat/get_dynamic_code")
    fun orderTags() = ApiUrlBuilder.url("/api/market/order_tags")
    fun rechargeRefresh() = ApiUrlBuilder.url("/api/asset/recharge/refresh/")
    fun depositCallback() = ApiUrlBuilder.url("/api/asset/deposit/callback")
    /**
     * This user-center page goes through webUrl, as does the invite page further down.
     */
    fun userCenterPremiumPage() = ApiUrlBuilder.webUrl("/user-center/m/premium")

    // --- Batch buy ---
    fun goodsBatchBuyCreate() = ApiUrlBuilder.url("/api/market/goods/batch_buy/create")
    /**
     * check_state, preview and the two pay channels share the goods/batch_buy root.
     */
    fun goodsBatchBuyCheckState() = ApiUrlBuilder.url("/api/market/goods/batch_buy/check_state")
    fun goodsBatchBuyPreview() = ApiUrlBuilder.url("/api/market/goods/batch_buy/preview")
    fun goodsBatchBuyWxAppPay() = ApiUrlBuilder.url("/api/market/goods/batch_buy/wx_app_pay")
    fun goodsBatchBuyEpayAppPay() = ApiUrlBuilder.url("/api/market/goods/batch_buy/epay_app_pay")
    /**
     * The history path sits at /api/market/batch_buy/history, outside the goods/batch_buy root the
     * other batch buy entries use.
     */
    fun batchBuyHistory() = ApiUrlBuilder.url("/api/market/batch_buy/history")

    // --- 议价 (bargain) ---
    fun buyerBargainCreate() = ApiUrlBuilder.url("/api/market/buyer_bargain/create")
    fun buyerBargainCreatePreview() = ApiUrlBuilder.url("/api/market/buyer_bargain/create/preview")
    fun buyerBargainCheckState() = ApiUrlBuilder.url("/api/market/buyer_bargain/check_state")
    fun buyerBargainCreateSplitPayPreview() = ApiUrlBuilder.url("/api/market/buyer_bargain/create/split_pay/preview")
    fun buyerBargainSplitPay() = ApiUrlBuilder.url("/api/market/buyer_bargain/split_pay/pay")
    fun buyerBargainSplitPayOrderInfo() = ApiUrlBuilder.url("/api/market/buyer_bargain/split_pay/order_info")
    fun buyerBargainCancel() = ApiUrlBuilder.url("/api/market/buyer_bargain/cancel")
    fun buyerBargainWxAppPay() = ApiUrlBuilder.url("/api/market/buyer_bargain/wx_app_pay")
    fun buyerBargainEpayAppPay() = ApiUrlBuilder.url("/api/market/buyer_bargain/epay_app_pay")
    fun buyerBargainAppPay() = ApiUrlBuilder.url("/api/market/buyer_bargain/app_pay")

    // --- 商品订单 ---
    fun goodsBillOrder() = ApiUrlBuilder.url("/api/market/goods/bill_order")

    // --- CS:GO ---
    fun csgoTournamentData() = ApiUrlBuilder.url("/api/market/csgo_tournament_data")

    // --- 商店 ---
    fun shopSellOrders(userId: String) = ApiUrlBuilder.url("/api/market/shop/$userId/sell_order")
    /**
     * userId becomes the middle path segment, as in shopSellOrders. For userId 42, the path is
     * /api/market/shop/42/rent_order, and a / inside userId would add extra segments.
     */
    fun shopRentOrders(userId: String) = ApiUrlBuilder.url("/api/market/shop/$userId/rent_order");

    // 抽奖
    fun lotteryUrl() = ApiUrlBuilder.webUrl("/s/lottery.html")
    /**
     * The lottery record is an API path through url, while the lottery page above is an .html page
     * through webUrl.
     */
    fun lotteryRecord() = ApiUrlBuilder.url("/api/activity/lottery/record")

    // 点赞
    fun commentUp() = ApiUrlBuilder.url("/api/comment/up/")
    /**
     * The reply like path nests reply after up. Both comment like paths end in a slash.
     */
    fun commentReplyUp() = ApiUrlBuilder.url("/api/comment/up/reply/")

    // 构建 API 路径
    fun buildApiUrl(api: String): String = ApiUrlBuilder.url(api)

    // 推荐
    fun userCenterInvitePage() = ApiUrlBuilder.webUrl("/user-center/m/invite")
    /**
     * The invitation banner and create-with-code paths are API calls under /account/api, next to
     * the invite page that goes through webUrl.
     */
    fun invitationBanner() = ApiUrlBuilder.url("/account/api/invitation/banner")
    fun createInvitationWithCode() = ApiUrlBuilder.url("/account/api/create_invitation_with_code")

    // Steam 设置帮助
    fun helpSetting() = ApiUrlBuilder.webUrl("/m/help#N_steam_setting_new")

    // 解绑 Steam
    fun unbindSteamOpenidLogin(steamId: String) = ApiUrlBuilder.webUrl("/account/unbind_steam/openid_login?steamid=$steamId")

    // URS 账号
    fun ursUnbind() = ApiUrlBuilder.url("/account/api/urs/unbind")

    /**
     * The name carries no version, but the path ends in /change_preview/v2.
     */
    fun sellOrderChangePreview() = ApiUrlBuilder.url("/api/market/sell_order/change_preview/v2")

    /**
     * The bundle inventory sell preview sits beside the auto, manual and manual_plus v2 previews,
     * but has no version segment.
     */
    fun sellOrderPreviewBundleInventory() = ApiUrlBuilder.url("/api/market/sell_order/preview/bundle_inventory")

    /**
     * Both change and change/v2 are kept. The v2 entry only adds a /v2 segment to this path.
     */
    fun sellOrderChange() = ApiUrlBuilder.url("/api/market/sell_order/change")

    /**
     * This is the v2 form of the change path above.
     */
    fun sellOrderChangeV2() = ApiUrlBuilder.url("/api/market/sell_order/change/v2")

    /** What a scanned QR code's text stands for. */
    fun qrcodeParse() = ApiUrlBuilder.url("/api/qrcode/parse")

    /** A server-issued QR code was scanned. */
    fun qrcodeScan() = ApiUrlBuilder.url("/api/qrcode/scan")

    /** The user agreed to what a scanned server-issued QR code asks (a login, a gift card purchase). */
    fun qrcodeConfirm() = ApiUrlBuilder.url("/api/qrcode/confirm")

    /** A token to upload a picture to search goods by. */
    fun genSearchImageToken() = ApiUrlBuilder.url("/api/market/image_search/gen_token")

    /** Goods that look like an uploaded picture. */
    fun searchByImage() = ApiUrlBuilder.url("/api/market/image_search")
}
