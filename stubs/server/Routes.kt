/*
 * Stand-in for the app's API server: the paths it answers (see app/endpoints/ApiEndpoints.kt),
 * grouped by area. Each answer is built from the ServerState.
 */
package server

import java.math.BigDecimal

object Routes {

    /** The full table. A new area adds an `install` function here. */
    fun standard(): RouteTable = RouteTable().also {
        installConfig(it)
        installAccount(it)
        installMarket(it)
        installWallet(it)
        installUpload(it)
        UserCenterRoutes.installUserCenter(it)
        CurrencyRoutes.installCurrency(it)
        CountryRoutes.installCountries(it)
        installWalletLog(it)
        PayRoutes.installPay(it)
        CheckoutRoutes.installCheckout(it)
        SocialRoutes.install(it)
        BuyerBargainRoutes.installBuyerBargains(it)
        BackpackRoutes.installBackpack(it)
        TradeRoutes.installTrades(it)
        ZoneRoutes.installZones(it)
        ShelfRoutes.installShelf(it)
        PurchaseRoutes.installPurchases(it)
        SellerBargainRoutes.installSellerBargains(it)
        UserMetaRoutes.installUserMeta(it)
        SteamInventoryRoutes.installSteamInventory(it)
        installMarketPages(it)
        installLoginDevices(it)
        installCoupons(it)
        installPushSettings(it)
        installSteamFriends(it)
        installRecharge(it)
        installDeposit(it)
        StoreStatsRoutes.installStoreStats(it)
        DeliveryRoutes.installDelivery(it)
        ListingRoutes.installListing(it)
        FeedbackRoutes.installFeedback(it)
        Dota2WikiRoutes.installDota2Wiki(it)
        SteamSettingsRoutes.installSteamSettings(it)
        ShopRoutes.installShop(it)
        PointsRoutes.installPoints(it)
        BankCardRoutes.installBankCards(it)
        AlipayRoutes.installAlipay(it)
        EjzbRoutes.installEjzb(it)
        WithdrawRoutes.installWithdraw(it)
        BargainSettingRoutes.installBargainSettings(it)
        FilterConfigRoutes.installFilterConfig(it)
        SplitPayRoutes.installSplitPay(it)
        BuyOrderRoutes.installBuyOrders(it)
        BuyOrderSupplyRoutes.installBuyOrderSupply(it)
        BuyOrderCreateRoutes.installBuyOrderCreate(it)
        RentOrderRoutes.installRentOrders(it)
        RentPayRoutes.installRentPay(it)
        GoodsRentRoutes.installGoodsRent(it)
        SellOrderCancelCheckRoutes.installSellOrderCancelCheck(it)
        ManualCertRoutes.installManualCert(it)
        QrCodeRoutes.installQrCodes(it)
        ImageSearchRoutes.installImageSearch(it)
        NewsRoutes.installNews(it)
        NewsAuthorRoutes.installNewsAuthor(it)
        AuctionZoneRoutes.installAuctionZone(it)
        AuctionHistoryRoutes.installAuctionHistory(it)
        GoodsTabsRoutes.installGoodsTabs(it)
        GoodsTabOrderRoutes.installGoodsTabOrder(it)
        PackageDealRoutes.installPackageDeals(it)
        TagRoutes.installTags(it)
        TradeUpContractRoutes.installTradeUpContracts(it)
        TradeUpContractEditRoutes.installTradeUpContractEdit(it)
        InventoryRoutes.installInventory(it)
        DirectPaymentRoutes.installDirectPayment(it)
        MatchRoutes.installMatches(it)
        BookmarkRoutes.installBookmarks(it)
        SocialActionRoutes.install(it)
        SellOrderEditRoutes.installSellOrderEdit(it)
        BrowseLogRoutes.installBrowseLog(it)
        FastSupplyRoutes.installFastSupply(it)
        ReportRoutes.installReports(it)
        SellOrderBargainChatRoutes.installSellOrderBargainChat(it)
        RemarkRoutes.installRemarks(it)
        AuctionListingRoutes.installAuctionListing(it)
        DealHistoryRoutes.installDealHistory(it)
        PreferenceRoutes.installPreferences(it)
        PriceHistoryRoutes.installPriceHistory(it)
        RentOutRoutes.installRentOut(it)
        FollowRoutes.installFollows(it)
        BargainChatRoutes.installBargainChats(it)
        TrendsRoutes.installTrends(it)
        TrendsV2Routes.installTrendsV2(it)
        PushDeviceRoutes.installPushDevices(it)
        InspectionRoutes.installInspections(it)
        CloudInspectRoutes.installCloudInspect(it)
        installAccountEmail(it)
        installInvitations(it)
        installLanguages(it)
        installInspectionBackgrounds(it)
        installAccountService(it)
        BenefitRoutes.installBenefits(it)
        CollectionSettingRoutes.installCollectionSettings(it)
        MessageRoutes.installMessages(it)
        ColumnRoutes.installColumns(it)
        UserShowListRoutes.installUserShowLists(it)
        EmojiRoutes.installEmojis(it)
        KycRoutes.installKyc(it)
        ManualConfirmRoutes.installManualConfirm(it)
        BargainPayRoutes.installBargainPay(it)
        AuctionBidRoutes.installAuctionBid(it)
        Audit18Routes.installAudit18(it)
        NoticeRoutes.installNotices(it)
        AvatarSyncRoutes.installAvatarSync(it)
        DiscoveryRoutes.installDiscovery(it)
        WalletPayRoutes.install(it)
        LotteryRoutes.installLottery(it)
        GoodsPageRoutes.installGoodsPage(it)
        OrderTradeRoutes.installOrderTrades(it)
        SellingPanelRoutes.installSellingPanel(it)
    }

    /** The launch config, with the text config inside it. */
    fun installConfig(table: RouteTable) {
        table.get("/account/api/app_launch_config") { _, state ->
            val config = state.launchConfig
            Answers.ok(linkedMapOf(
                "version" to linkedMapOf(
                    "version_code" to config.appVersionCode,
                    "version_name" to config.appVersionName,
                    "min_version_code" to config.minVersionCode,
                    "url" to config.updateUrl,
                ),
                "steam_blocked" to config.steamBlocked,
                "app_global_config" to linkedMapOf(
                    "version" to config.configVersion,
                    "market_homepage_games" to config.marketHomePageGames,
                    "bargainable_games_36" to config.bargainableGames,
                    "comment_text_limit_max" to config.commentTextLimitMax,
                    "friends_invite_enabled" to config.friendsInviteEnabled,
                    "leaderboard_for_guests" to config.trendsForGuests,
                    "leaderboard_v2_for_guests" to config.trendsV2ForGuests,
                    "text" to config.texts,
                    "notification_check_enabled" to config.notificationCheckEnabled,
                    "web" to mapOf("external_pay_paths" to config.externalPayPaths),
                    "inventory" to linkedMapOf("new_listing_page" to config.newListingPage, "new_change_price_page" to config.newChangePricePage),
                    "user_center_370" to StartConfig.userCenter(state),
                    "topic_config" to mapOf("enabled" to config.topicsEnabled),
                    "default_switches" to config.defaultSwitches,
                    "default_extra_switches" to config.defaultExtraSwitches,
                    "rent_config" to mapOf("card_mode_enabled" to config.rentCardModeEnabled),
                    "market_goods__delivery_mode_filtering_games_550" to config.deliveryModeFilteringGames,
                    "batch_buy" to mapOf("max_count" to config.batchBuyMaxCount),
                    "new_pay_flow_enable" to config.newPayFlowEnabled,
                    "fee_coupon_enabled" to config.feeCouponEnabled,
                    "feature_switches" to mapOf("gift_enabled" to config.giftEnabled),
                ),
                "notification" to config.notification,
            ))
        }
    }

    /** Login, logout, login status and the user's info. */
    fun installAccount(table: RouteTable) {
        table.post("/account/api/app/login") { call, state ->
            val mobile = call.param("mobile") ?: call.param("phone") ?: call.param("account")
            if (mobile.isNullOrBlank()) {
                return@post Answers.invalidArgument("mobile is required")
            }
            // The calling code the login form picked (PickCountryActivity): one of the supported countries.
            val country = call.param("country_code")
            if (country != null && country !in CountryRoutes.countries) {
                return@post Answers.invalidArgument("Mobile numbers of +$country are not supported")
            }
            val existing = state.userByMobile(mobile)
            val user = existing ?: state.addUser(call.param("nickname") ?: "User ${mobile.takeLast(4)}", mobile)
            val token = state.openSession(user)
            Answers.ok(
                linkedMapOf(
                    "user_id" to user.id,
                    "session_token" to token,
                    // A new account may name who invited it.
                    "need_fill_invite_code" to (existing == null),
                    "user" to Shapes.user(state, user),
                ),
                headers = listOf("Set-Cookie" to "${Call.SESSION_COOKIE}=$token; Path=/; HttpOnly"),
            )
        }
        table.post("/account/api/app/logout") { call, state ->
            state.closeSession(call.sessionToken)
            Answers.ok(null, headers = listOf("Set-Cookie" to "${Call.SESSION_COOKIE}=; Path=/; Max-Age=0"))
        }
        table.get("/account/api/login/status") { call, state ->
            val signedIn = state.userOfSession(call.sessionToken) != null
            Answers.ok(mapOf("state" to if (signedIn) "2" else "0"))
        }
        table.get("/account/api/user/info", signedIn { _, state, user -> Answers.ok(Shapes.user(state, user)) })
        // A nickname may change once per cooldown (User.nickname_remaining counts it down).
        table.post("/account/api/nickname", signedIn { call, state, user ->
            val nickname = call.param("nickname")?.trim()
            val remaining = state.nicknameRemaining(user)
            when {
                nickname.isNullOrEmpty() -> Answers.invalidArgument("nickname is required")
                nickname.length > 20 -> Answers.invalidArgument("A nickname has at most 20 characters")
                remaining > 0 -> Answers.error(Answers.RATE_LIMIT_EXCEEDED,
                    "The nickname can be changed again in ${(remaining + 3599) / 3600} hours")
                else -> {
                    user.nickname = nickname
                    user.nicknameChangedAt = ServerState.now()
                    Answers.ok(Shapes.user(state, user))
                }
            }
        })
    }

    /** The market home page, the goods list, a goods and its sell orders. */
    fun installMarket(table: RouteTable) {
        table.get("/api/index/m") { call, state ->
            val game = call.param("game") ?: "csgo"
            if (state.game(game) == null) {
                return@get Answers.invalidArgument("Unknown game $game")
            }
            val items = state.homeSections.filter { it.game == game }.map { section ->
                val zone = section.zoneApi?.let { Json.write(mapOf("style" to section.id, "api" to it, "type" to section.dataType, "name" to section.title)) }
                val entry = section.entryType?.let { mapOf("type" to it, "game" to game, "title" to section.title, "param" to zone) }
                val goodsOfGame = state.goods.values.filter { it.game == game }
                when (section.dataType) {
                    "sell_orders" -> {
                        val orders = state.sellOrders.values
                            .filter { it.state == ServerState.STATE_ON_SALE && state.goods[it.goodsId]?.game == game }
                            .sortedByDescending { it.createdAt }
                            .take(section.count)
                        linkedMapOf(
                            "id" to section.id, "title" to section.title, "data_type" to section.dataType,
                            "entry" to entry, "count" to section.count,
                            "sell_orders" to orders.map { Shapes.sellOrder(state, it) },
                            "goods_infos" to orders.map { it.goodsId }.distinct()
                                .associateWith { Shapes.goodsSummary(state, state.goods.getValue(it)) },
                        )
                    }
                    else -> linkedMapOf(
                        "id" to section.id, "title" to section.title, "data_type" to section.dataType,
                        "entry" to entry, "count" to section.count,
                        "goods" to goodsOfGame.sortedByDescending { state.onSale(it.id).size }.take(section.count)
                            .map { Shapes.marketGoods(state, it, state.userOfSession(call.sessionToken)?.id) },
                    )
                }
            }
            Answers.ok(mapOf("items" to items, "top_banners" to StartConfig.topBanners(state, game)))
        }
        table.get("/api/market/goods") { call, state ->
            val game = call.param("game") ?: "csgo"
            if (state.game(game) == null) {
                return@get Answers.invalidArgument("Unknown game $game")
            }
            val pageNum = call.intParam("page_num", 1)
            if (pageNum < 1) {
                return@get Answers.invalidArgument("page_num must be at least 1")
            }
            val search = call.param("search")?.trim()?.lowercase()
            val userId = state.userOfSession(call.sessionToken)?.id
            val found = state.goods.values.filter { goods ->
                goods.game == game && (search.isNullOrEmpty() || goods.name.lowercase().contains(search))
            }
            Answers.ok(Shapes.page(found, pageNum, call.intParam("page_size", 20)) { Shapes.marketGoods(state, it, userId) })
        }
        // The publish tool's goods picker lists the same goods as the market.
        table.get("/api/market/goods/all") { call, state -> table.find("GET", "/api/market/goods")!!.handler(call, state) }
        table.get("/api/market/goods/info") { call, state ->
            val goodsId = call.param("goods_id") ?: return@get Answers.invalidArgument("goods_id is required")
            val goods = state.goods[goodsId] ?: return@get Answers.error(Answers.NOT_FOUND, "No goods $goodsId")
            Answers.ok(Shapes.marketGoods(state, goods, state.userOfSession(call.sessionToken)?.id))
        }
        table.get("/api/market/goods/sell_order") { call, state ->
            val goodsId = call.param("goods_id") ?: return@get Answers.invalidArgument("goods_id is required")
            val goods = state.goods[goodsId] ?: return@get Answers.error(Answers.NOT_FOUND, "No goods $goodsId")
            val ids = call.param("sell_order_ids")?.split(',')
            val orders = state.onSale(goods.id).filter { FilterConfigRoutes.payable(it, call.param("pay_method")) }
                .filter { FilterConfigRoutes.carries(state, it, call.param(FilterConfigRoutes.EXTRA_TAG_KEY), call.param("name_tag")) }
                .filter { call.param("order_type") != "rent" || it.rent != null }.filter { ids == null || it.id in ids }.sortedBy { it.price.toBigDecimal() }
            val sellers = orders.map { it.sellerId }.distinct().mapNotNull { state.users[it] }
            Answers.ok(Shapes.page(orders, call.intParam("page_num", 1), call.intParam("page_size", 20), mapOf(
                "goods_infos" to mapOf(goods.id to Shapes.goodsSummary(state, goods)),
                "user_infos" to sellers.associate { it.id to ZoneRoutes.basicUser(it) },
            )) { Shapes.sellOrder(state, it) })
        }
    }

    /**
     * Image uploads: a signed-in user asks for a token, then sends images (base64 in the JSON
     * field `image`) with it and gets the URL each is served at; one token serves several images
     * (the real-name check sends both its pictures with one).
     */
    fun installUpload(table: RouteTable) {
        table.get("/api/feedback/gen_token", signedIn { _, state, _ ->
            val token = state.newId("T")
            state.uploadTokens += token
            Answers.ok(linkedMapOf("token" to token))
        })
        table.post("/api/upload/image") { call, state ->
            val token = call.param("token")
            val image = call.param("image")
            when {
                token == null || token !in state.uploadTokens -> Answers.invalidArgument("The upload token is not valid")
                image.isNullOrEmpty() -> Answers.invalidArgument("image is required")
                else -> {
                    val path = "/images/" + state.newId("I") + ".png"
                    state.images[path] = java.util.Base64.getDecoder().decode(image)
                    Answers.ok(linkedMapOf("url" to path))
                }
            }
        }
    }

    /** The wallet summary: the balance, what open purchases keep frozen, the Alipay balance, and whether large withdrawals are open. */
    fun installWallet(table: RouteTable) {
        table.get("/api/asset/get_brief_asset", signedIn { _, state, user ->
            val balance = state.wallets[user.id] ?: BigDecimal.ZERO
            val frozen = state.orders.values.filter { it.buyerId == user.id && it.state == ServerState.ORDER_PAID }
                .fold(BigDecimal.ZERO) { sum, order -> sum + order.price.toBigDecimal() }
            Answers.ok(linkedMapOf(
                "cash_amount" to balance.toPlainString(),
                "frozen_amount" to frozen.setScale(2).toPlainString(),
                "epay_amount" to balance.toPlainString(),
                "epay_frozen_amount" to frozen.setScale(2).toPlainString(),
                "epay_able_withdraw_amount" to balance.toPlainString(),
                "alipay_able_withdraw_amount" to balance.toPlainString(),
                "alipay_amount" to (state.alipayWallets[user.id] ?: BigDecimal.ZERO).toPlainString(),
                // Large withdrawals (to a card, above the everyday limit) are open once the user's name is verified.
                "allow_large_amount_withdraw_new" to (user.realName != null),
            ))
        })
    }
}
