/*
 * Builds the launch parameters for the goods detail page from the many kinds of rows that can open
 * it: sell orders, inventory, listings, rankings, backpack items and market orders. Each companion
 * factory decides which buttons, prices and tabs the page shows, usually by whether the current
 * user owns the listing. It decides ownership either by comparing PersistentConfig.user's id with
 * the order's sellerUid or by reading the order's isMine. The constructor's init* values only seed
 * the mutable sellOrder, goods and bottomBarTabType, and the page may replace those later. The
 * getters at the end (hasSellOrderId, hasActiveRent, uniqueId, rentOrder, isOwnerListingVisible)
 * are recomputed from that current state on every read.
 */
package com.netease.buff.market.model

import app.game.GameConfig
import app.paging.UniqueIdProvider
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.buff.market.network.response.MarketGoodsOrdersResponse
import sb.BottomBarTabType
import order.OrderMode
import origin.OriginPage
import sb.RentedStateData
import app.sell2.InventoryItem
import app.sell2.ListingItem

/**
 * 商品详情页面载入所需的参数
 *
 * @param goodsId 商品 ID
 * @param assetInfo 资产信息
 * @param showMarket 是否显示市场信息
 * @param showBargainButton 是否显示 “还价” 按钮
 * @param showBuyButton 是否显示 “购买” 按钮
 * @param showChangePriceButton 是否显示 “改价” 按钮
 * @param showCancelOrderButton 是否显示 “取消订单” 按钮
 * @param showBookmark 是否显示收藏图标
 * @param inspection 是否可检视
 * @param originPage 商品详情从哪个页面打开
 * @param sellOrderId 在售订单 ID
 * @param itemDetailOrigin 物品详情来源
 * @param initBottomBarTabType 初始底部栏模式，控制购买/出售/租赁
 * @param showPurchasePrice 显示 purchase price
 * @param showRemark 显示 remark
 * @param showPackage 打包出售的订单打开它的包（包内各件饰品），而不是单件饰品
 * @param showSellButton 显示 “出售” 按钮（用户自己的饰品）
 * @param sellPriceEnabled 没有在售订单时，以商品的最低在售价作为出售参考价显示
 */
data class GoodsDetailItem(
    val goodsId: String,
    val assetInfo: AssetInfo,
    val originPage: OriginPage,
    val itemDetailOrigin: String? = originPage.value,
    val sellOrderId: String? = null,
    val sellOrderIdForItemDetails: String? = sellOrderId,
    val showMarket: Boolean = true,
    val showPurchasePrice: Boolean = true,
    val showBargainButton: Boolean = false,
    val showBuyButton: Boolean = false,
    val showChangePriceButton: Boolean = false,
    val showCancelOrderButton: Boolean = false,
    val showRemark: Boolean = false,
    val showBookmark: Boolean = true,
    val inspection: Boolean = true,
    val initSellOrder: SellOrder? = null,
    private val initGoods: Goods? = null,
    val initPrice: String? = null,
    val marketDefaultTab: MarketGoodsRouter.MarketGoodsTab? = null,
    val brasaViaBottomBarData: GoodsDetailRouter.BrasaViaBottomBarData? = null,
    val showBrasaViaSellButton: Boolean = false,
    val showBrasaViaEstimatedPrice: Boolean = false,
    val showDiscountCouponTag: Boolean = true,
    private val forceNotUploadBrowse: Boolean = initSellOrder?.isOnSale == false,
    val showRentButton: Boolean = false,
    val showRentPrice: Boolean = true,
    private val initRentOrder: RentOrder? = null,
    val initBottomBarTabType: BottomBarTabType = BottomBarTabType.SELL,
    val rentedStateData: RentedStateData? = null,
    val isSellForAuction: Boolean = false,
    val showAuctionBottom: Boolean = false,
    val steamId: String? = null,
    val showPackage: Boolean = false,
    val showSellButton: Boolean = false,
    val sellPriceEnabled: Boolean = false,
) : UniqueIdProvider {

    /**
     * An item opened from a row that knows its [goods], shown until the page loads its own. [id]
     * names the sell order when [sellOrderId] is not given; an item [fromBargain] (the seller's
     * listing opened from its bargains) offers the owner's change-price and cancel actions; an
     * [isPackage] item is kept out of the browse history, and with [showPackage] it opens its
     * package (see [GoodsDetailRouter.open]).
     */
    constructor(
        goodsId: String,
        assetInfo: AssetInfo,
        originPage: OriginPage,
        sellOrderId: String? = null,
        id: String? = null,
        isPackage: Boolean = false,
        showPackage: Boolean = false,
        fromBargain: Boolean = false,
        goods: Goods?
    ) : this(
        goodsId, assetInfo, originPage, sellOrderId = sellOrderId ?: id,
        showChangePriceButton = fromBargain, showCancelOrderButton = fromBargain,
        initGoods = goods, forceNotUploadBrowse = isPackage, showPackage = showPackage
    )

    // Every factory below leaves unnamed parameters at the primary constructor's defaults. So
    // sellOrderIdForItemDetails follows sellOrderId and itemDetailOrigin follows originPage.value
    // unless they are passed explicitly. forceNotUploadBrowse is true only when an initial sell
    // order exists and is not on sale.
    companion object {
        // Builds the item for an asset that may or may not be listed. The owner-only actions and
        // the buyer-only actions are each switched on only when ownership is actually known.
        fun fromAssetInfo(assetInfo: AssetInfo, goods: Goods?, sellOrder: SellOrder?, originPage: OriginPage): GoodsDetailItem {
            val ownerSteamId = sellOrder?.sellerUid
            // This is a tri-state value: null when there is no order or no sellerUid, otherwise
            // whether the logged-in user is the seller. For example, with no sell order the value
            // is null, so bargain, buy, change-price and cancel are all false, while the rent
            // button (!= true) stays shown.
            val isOwnerListing = ownerSteamId?.let { PersistentConfig.user?.id == it }
            // The item is kept out of the browse history only for package-mode orders. The forced
            // flag replaces the default, so a non-package order that is off sale is still
            // uploaded.
            return GoodsDetailItem(
                goodsId = assetInfo.goodsId,
                assetInfo = assetInfo,
                originPage = originPage,
                sellOrderId = sellOrder?.id,
                showBargainButton = isOwnerListing == false,
                showBuyButton = isOwnerListing == false,
                showChangePriceButton = isOwnerListing == true,
                showCancelOrderButton = isOwnerListing == true,
                initSellOrder = sellOrder,
                initGoods = goods,
                forceNotUploadBrowse = sellOrder?.orderMode == OrderMode.PACKAGE,
                showRentButton = isOwnerListing != true
            )
        }

        // Works like fromAssetInfo but hides market info and takes the goods id from initGoods. If
        // initGoods is null, goodsId becomes an empty string. Any sellOrderId passed here is used
        // even if it differs from initSellOrder's id.
        fun create(initSellOrder: SellOrder?, initGoods: Goods?, assetInfo: AssetInfo, sellOrderId: String?, inspection: Boolean = true, originPage: OriginPage): GoodsDetailItem {
            val ownerSteamId = initSellOrder?.sellerUid
            // This uses the same null/true/false ownership rule as fromAssetInfo, so the rent
            // button shows whenever the user is not known to be the seller.
            val isOwnerListing = ownerSteamId?.let { PersistentConfig.user?.id == it }
            return GoodsDetailItem(
                sellOrderId = sellOrderId,
                goodsId = initGoods?.id ?: "",
                assetInfo = assetInfo,
                inspection = inspection,
                initSellOrder = initSellOrder,
                initGoods = initGoods,
                originPage = originPage,
                showMarket = false,
                showBargainButton = isOwnerListing == false,
                showBuyButton = isOwnerListing == false,
                showChangePriceButton = isOwnerListing == true,
                showCancelOrderButton = isOwnerListing == true,
                showRentButton = isOwnerListing != true
            )
        }

        // Builds the auction view of a sell order. Purchase price, coupon tag and rent price are
        // hidden. The auction bottom bar appears only for other users' orders, and the seller's
        // Steam id is carried along.
        fun fromSellOrder(sellOrder: SellOrder, originPage: OriginPage, showMarket: Boolean = true): GoodsDetailItem {
            return GoodsDetailItem(
                sellOrderId = sellOrder.id,
                assetInfo = sellOrder.assetInfo.copy(),
                goodsId = sellOrder.goodsId,
                originPage = originPage,
                showPurchasePrice = false,
                showDiscountCouponTag = false,
                showMarket = showMarket,
                initSellOrder = sellOrder.copy(),
                initGoods = sellOrder.goods?.copy(),
                showRentPrice = false,
                isSellForAuction = true,
                showAuctionBottom = !sellOrder.isMine,
                steamId = sellOrder.userSteamid,
            )
        }

        // Chooses the button set according to the page the order was opened from. showRemark is
        // read only by the STORE branch, where null means true. showBookmark is read only by the
        // bookmark and browse branches. Every other value of originPage falls through to the bare
        // default item.
        fun fromSellOrderByPage(
            sellOrder: SellOrder,
            goods: Goods? = null,
            showRemark: Boolean? = null,
            showBookmark: Boolean = true,
            originPage: OriginPage,
            itemDetailOrigin: String? = originPage.value
        ): GoodsDetailItem {
            return when (originPage) {
                // The homepage zone treats a missing allowBargain as true, so the bargain flow is
                // offered unless the order explicitly refuses it. The rent button needs both rent
                // support and an order the user does not own.
                OriginPage.HOMEPAGE_ZONE -> {
                    GoodsDetailItem(
                        sellOrderId = sellOrder.id,
                        assetInfo = sellOrder.assetInfo.copy(),
                        goodsId = sellOrder.goodsId,
                        initGoods = sellOrder.goods?.copy(),
                        initSellOrder = sellOrder.copy(allowBargain = sellOrder.allowBargain ?: true),
                        originPage = originPage,
                        itemDetailOrigin = itemDetailOrigin,
                        showBargainButton = !sellOrder.isMine,
                        showBuyButton = !sellOrder.isMine,
                        showChangePriceButton = sellOrder.isMine,
                        showCancelOrderButton = sellOrder.isMine,
                        showRentButton = sellOrder.supportsRent && !sellOrder.isMine,
                        showRentPrice = sellOrder.supportsRent,
                    )
                }
                // The selling list prefers the goods the caller passed and falls back to the
                // order's own goods. Market info is hidden here.
                OriginPage.SELLING_LIST -> {
                    GoodsDetailItem(
                        sellOrderId = sellOrder.id,
                        initGoods = (goods ?: sellOrder.goods)?.copy(),
                        assetInfo = sellOrder.assetInfo.copy(),
                        goodsId = sellOrder.goodsId,
                        showMarket = false,
                        initSellOrder = sellOrder.copy(),
                        originPage = originPage,
                        itemDetailOrigin = itemDetailOrigin,
                        showBargainButton = !sellOrder.isMine,
                        showBuyButton = !sellOrder.isMine,
                        showChangePriceButton = sellOrder.isMine,
                        showCancelOrderButton = sellOrder.isMine,
                        showRentButton = sellOrder.supportsRent && !sellOrder.isMine,
                        showRentPrice = sellOrder.supportsRent,
                    )
                }
                // The user page uses the same ownership split as the homepage zone but keeps
                // allowBargain exactly as the order gives it.
                OriginPage.USER_PAGE -> {
                    GoodsDetailItem(
                        sellOrderId = sellOrder.id,
                        initGoods = sellOrder.goods?.copy(),
                        assetInfo = sellOrder.assetInfo.copy(),
                        goodsId = sellOrder.goodsId,
                        initSellOrder = sellOrder.copy(),
                        originPage = originPage,
                        itemDetailOrigin = itemDetailOrigin,
                        showBargainButton = !sellOrder.isMine,
                        showBuyButton = !sellOrder.isMine,
                        showChangePriceButton = sellOrder.isMine,
                        showCancelOrderButton = sellOrder.isMine,
                        showRentButton = sellOrder.supportsRent && !sellOrder.isMine,
                        showRentPrice = sellOrder.supportsRent,
                    )
                }
                // In a topic post, every trade action also requires the order to be on sale. An
                // order that was sold since the post was made therefore shows no buttons and no
                // purchase price. Its rent price still shows if it supports rent.
                OriginPage.DISCOVERY_TOPIC_POST -> {
                    GoodsDetailItem(
                        sellOrderId = sellOrder.id,
                        initGoods = sellOrder.goods?.copy(),
                        assetInfo = sellOrder.assetInfo.copy(),
                        goodsId = sellOrder.goodsId,
                        showPurchasePrice = sellOrder.isOnSale,
                        initSellOrder = sellOrder.copy(),
                        originPage = originPage,
                        itemDetailOrigin = itemDetailOrigin,
                        showBargainButton = sellOrder.isOnSale && !sellOrder.isMine,
                        showBuyButton = sellOrder.isOnSale && !sellOrder.isMine,
                        showChangePriceButton = sellOrder.isOnSale && sellOrder.isMine,
                        showCancelOrderButton = sellOrder.isOnSale && sellOrder.isMine,
                        showRentButton = sellOrder.supportsRent && !sellOrder.isMine && sellOrder.isOnSale,
                        showRentPrice = sellOrder.supportsRent,
                    )
                }
                // A bookmarked order shows buy and bargain only while it is purchasable and not
                // the user's own. Change-price and cancel stay at their default of false. The rent
                // button and rent price depend on rent support, rent availability and on-sale
                // state.
                OriginPage.BOOKMARK_SELL_ORDER -> {
                    GoodsDetailItem(
                        sellOrderId = sellOrder.id,
                        initGoods = sellOrder.goods?.copy(),
                        assetInfo = sellOrder.assetInfo.copy(),
                        goodsId = sellOrder.goodsId,
                        showPurchasePrice = sellOrder.isPurchasable,
                        initSellOrder = sellOrder.copy(),
                        originPage = originPage,
                        itemDetailOrigin = itemDetailOrigin,
                        showBargainButton = sellOrder.isPurchasable && !sellOrder.isMine,
                        showBuyButton = sellOrder.isPurchasable && !sellOrder.isMine,
                        showRentButton = sellOrder.supportsRent && sellOrder.isRentAvailable && sellOrder.isOnSale,
                        showRentPrice = sellOrder.supportsRent && sellOrder.isOnSale,
                        showBookmark = showBookmark
                    )
                }
                // For browse history, the owner can still change or cancel while the order is
                // purchasable or rentable. sellOrderIdForItemDetails is null once the order is off
                // sale, so item details are not fetched by a stale order id.
                OriginPage.BROWSE_SELL_ORDER -> {
                    GoodsDetailItem(
                        sellOrderId = sellOrder.id,
                        initGoods = sellOrder.goods?.copy(),
                        assetInfo = sellOrder.assetInfo.copy(),
                        goodsId = sellOrder.goodsId,
                        showPurchasePrice = sellOrder.isPurchasable,
                        initSellOrder = sellOrder.copy(),
                        originPage = originPage,
                        itemDetailOrigin = itemDetailOrigin,
                        showBargainButton = sellOrder.isPurchasable && !sellOrder.isMine,
                        showBuyButton = sellOrder.isPurchasable && !sellOrder.isMine,
                        showChangePriceButton = sellOrder.isMine && (sellOrder.isPurchasable || sellOrder.isRentAvailable),
                        showCancelOrderButton = sellOrder.isMine && (sellOrder.isPurchasable || sellOrder.isRentAvailable),
                        showRentButton = sellOrder.supportsRent && sellOrder.isRentAvailable && !sellOrder.isMine && sellOrder.isOnSale,
                        showRentPrice = sellOrder.supportsRent && sellOrder.isOnSale,
                        sellOrderIdForItemDetails = if (sellOrder.isOnSale) sellOrder.id else null,
                        showBookmark = showBookmark,
                    )
                }
                // The store shows change-price and cancel unconditionally and the remark by
                // default. Bargain, buy and rent buttons are left off.
                OriginPage.STORE -> {
                    GoodsDetailItem(
                        sellOrderId = sellOrder.id,
                        initGoods = sellOrder.goods?.copy(),
                        assetInfo = sellOrder.assetInfo.copy(),
                        goodsId = sellOrder.goodsId,
                        showRemark = showRemark ?: true,
                        originPage = originPage,
                        itemDetailOrigin = itemDetailOrigin,
                        showChangePriceButton = true,
                        showCancelOrderButton = true,
                        initSellOrder = sellOrder.copy(),
                        showRentPrice = sellOrder.supportsRent,
                    )
                }
                else -> {
                    // Any other page gets only the default flags: market info and purchase price
                    // are shown, and every trade button is hidden.
                    GoodsDetailItem(
                        sellOrderId = sellOrder.id,
                        initGoods = sellOrder.goods?.copy(),
                        assetInfo = sellOrder.assetInfo.copy(),
                        goodsId = sellOrder.goodsId,
                        originPage = originPage,
                        itemDetailOrigin = itemDetailOrigin,
                        initSellOrder = sellOrder.copy(),
                    )
                }
            }
        }

        // Builds the item for a sell order opened from a user's listings. Ownership always
        // resolves to true or false here, so a missing user or a missing sellerUid counts as not
        // the owner, unless both are null.
        fun fromSellOrderForUser(sellOrder: SellOrder, originPage: OriginPage, itemDetailOrigin: String?): GoodsDetailItem {
            // This compares two nullable ids, so null == null evaluates to true. For example, when
            // nobody is logged in and the order has no sellerUid, the listing is treated as the
            // user's own.
            val isOwnerListing = PersistentConfig.user?.id == (sellOrder.sellerUid)
            // The rent price and the rent button depend on the order being a rent-type trade
            // rather than on supportsRent.
            val isRentForSell = sellOrder.tradeType == SellOrder.TradeType.RENT
            return GoodsDetailItem(
                sellOrderId = sellOrder.id,
                initGoods = sellOrder.goods?.copy(),
                assetInfo = sellOrder.assetInfo.copy(),
                goodsId = sellOrder.goodsId,
                initSellOrder = sellOrder.copy(allowBargain = sellOrder.allowBargain ?: true),
                originPage = originPage,
                itemDetailOrigin = itemDetailOrigin,
                showBargainButton = !isOwnerListing,
                showBuyButton = !isOwnerListing,
                showChangePriceButton = isOwnerListing,
                showCancelOrderButton = isOwnerListing,
                showRentButton = isRentForSell && !isOwnerListing,
                showRentPrice = isRentForSell,
            )
        }

        // Builds the item for a detail entry that has no sell order. It is always kept out of the
        // browse history and hides the purchase price. Because sellOrderId is null, the
        // item-details order id must be passed in rather than defaulting.
        fun fromMelnoTecDetail(item: MelnoTecDetailItem, originPage: OriginPage, itemDetailOrigin: String?, sellOrderIdForItemDetails: String?): GoodsDetailItem {
            return GoodsDetailItem(
                sellOrderId = null,
                initGoods = item.goods.copy(),
                assetInfo = item.assetInfo.copy(),
                goodsId = item.goods.id,
                showPurchasePrice = false,
                forceNotUploadBrowse = true,
                initSellOrder = null,
                originPage = originPage,
                itemDetailOrigin = itemDetailOrigin,
                showMarket = true,
                sellOrderIdForItemDetails = sellOrderIdForItemDetails
            )
        }

        // Builds the item for an inventory entry with no order attached. It is kept out of the
        // browse history, inspection is allowed and market info is shown.
        fun fromInventoryItem(item: InventoryItem, originPage: OriginPage): GoodsDetailItem {
            return GoodsDetailItem(
                sellOrderId = null,
                initGoods = item.inventory.goodsInfo.goods.copy(),
                assetInfo = item.inventory.assetInfo.copy(),
                goodsId = item.inventory.goodsInfo.goodsId,
                inspection = true,
                forceNotUploadBrowse = true,
                initSellOrder = null,
                originPage = originPage,
                showMarket = true
            )
        }

        // The inventory entry's own sell order, if any, supplies both the initial order and the
        // order id. The remark is shown for every order mode except automatic.
        fun fromInventoryItemWithOrderMode(item: InventoryItem, originPage: OriginPage, orderMode: OrderMode, marketDefaultTab: MarketGoodsRouter.MarketGoodsTab? = null): GoodsDetailItem {
            return GoodsDetailItem(
                goodsId = item.inventory.goodsInfo.goodsId,
                assetInfo = item.inventory.assetInfo.copy(),
                originPage = originPage,
                initGoods = item.inventory.goodsInfo.goods.copy(),
                initSellOrder = item.inventory.sellOrder?.copy(),
                sellOrderId = item.inventory.sellOrder?.id,
                marketDefaultTab = marketDefaultTab,
                showRemark = orderMode != OrderMode.AUTO
            )
        }

        // Builds the item for a ranking row, whose goods and sell order are both optional. A row
        // without goods gets an empty goodsId. Market info is hidden.
        fun fromRankItem(rankItem: RankItem, inspection: Boolean, originPage: OriginPage): GoodsDetailItem {
            val orderSteamId = rankItem.sellOrder?.sellerUid
            // isOwnerListing is null unless the row has an order with a sellerUid, which gives the
            // same tri-state outcome as fromAssetInfo.
            val isOwnerListing = if (rankItem.sellOrder != null && orderSteamId != null) {
                PersistentConfig.user?.id == orderSteamId
            } else {
                null
            }
            return GoodsDetailItem(
                goodsId = rankItem.goods?.id ?: "",
                assetInfo = rankItem.assetInfo.copy(),
                originPage = originPage,
                initGoods = rankItem.goods?.copy(),
                initSellOrder = rankItem.sellOrder?.copy(),
                sellOrderId = rankItem.sellOrder?.id,
                showMarket = false,
                showBargainButton = isOwnerListing == false,
                showBuyButton = isOwnerListing == false,
                showChangePriceButton = isOwnerListing == true,
                showCancelOrderButton = isOwnerListing == true,
                showRentButton = isOwnerListing != true,
                inspection = inspection
            )
        }

        // Builds the item for a listing row. The rent price is shown only when the row can be
        // rented. No trade buttons are set, so they all stay hidden.
        fun fromMarketItem(item: ListingItem, originPage: OriginPage, marketDefaultTab: MarketGoodsRouter.MarketGoodsTab? = null, showRemark: Boolean = false): GoodsDetailItem {
            return GoodsDetailItem(
                goodsId = item.listing.goodsInfo.goodsId,
                assetInfo = item.listing.assetInfo.copy(),
                originPage = originPage,
                initGoods = item.listing.goodsInfo.goods.copy(),
                initSellOrder = item.listing.sellOrder?.copy(),
                sellOrderId = item.listing.sellOrder?.id,
                marketDefaultTab = marketDefaultTab,
                showRemark = showRemark,
                showRentPrice = item.canRent
            )
        }

        /**
         * The detail of an item of the listing page's list step; with [isGraffitiActionEnabled]
         * the detail acts on the asset (its remark) too.
         */
        fun fromListingItem(item: ListingItem, originPage: OriginPage, isGraffitiActionEnabled: Boolean): GoodsDetailItem =
            fromMarketItem(item, originPage, showRemark = isGraffitiActionEnabled)

        /**
         * The detail of an item of the selling panel's list, from [originPage]; outside automatic
         * orders ([orderMode]) the detail acts on the asset (its remark) too.
         */
        fun from(item: sellingmodel.SellingItem, originPage: OriginPage, orderMode: OrderMode): GoodsDetailItem =
            GoodsDetailItem(
                goodsId = item.data.goods.id,
                assetInfo = item.data.assetInfo.copy(),
                originPage = originPage,
                initSellOrder = item.data.sellOrder?.copy(),
                sellOrderId = item.data.sellOrder?.id,
                showRemark = orderMode != OrderMode.AUTO
            )

        // Builds the item for a rent order, opening on the rent tab of both the market and the
        // bottom bar. Unlike SELLING_LIST, this prefers the order's own goods over the caller's
        // goods. initRentOrder seeds rentOrder for as long as the current sell order carries none.
        fun fromRentSellOrder(sellOrder: SellOrder, goods: Goods? = null, originPage: OriginPage, showRemark: Boolean = false, showMarket: Boolean = true): GoodsDetailItem {
            return GoodsDetailItem(
                sellOrderId = sellOrder.id,
                initGoods = (sellOrder.goods ?: goods)?.copy(),
                assetInfo = sellOrder.assetInfo.copy(),
                goodsId = sellOrder.goodsId,
                originPage = originPage,
                itemDetailOrigin = originPage.value,
                inspection = true,
                initSellOrder = sellOrder.copy(),
                marketDefaultTab = MarketGoodsRouter.MarketGoodsTab.RENT,
                showBargainButton = !sellOrder.isMine,
                showBuyButton = !sellOrder.isMine,
                showChangePriceButton = sellOrder.isMine,
                showCancelOrderButton = sellOrder.isMine,
                showRentButton = !sellOrder.isMine,
                showRentPrice = sellOrder.supportsRent,
                showRemark = showRemark,
                showMarket = showMarket,
                initBottomBarTabType = BottomBarTabType.RENT,
                initRentOrder = sellOrder.rentOrder
            )
        }

        // Builds the item for a market order row, which carries no goods object. The page gets
        // only the row's price through initPrice, and the numeric goods id is turned into a
        // string.
        fun fromOrdersItem(item: MarketGoodsOrdersResponse.Data.Item, originPage: OriginPage): GoodsDetailItem {
            return GoodsDetailItem(
                goodsId = item.goodsId.toString(),
                assetInfo = item.assetInfo.copy(),
                originPage = originPage,
                showMarket = false,
                showPurchasePrice = true,
                initPrice = item.price
            )
        }

        // Builds the plainest variant, for a backpack item: goods and asset only, with every flag
        // at its default.
        fun fromBackpackItem(backpackItem: BackpackItem, originPage: OriginPage): GoodsDetailItem {
            return GoodsDetailItem(
                goodsId = backpackItem.goodsId,
                assetInfo = backpackItem.assetInfo.copy(),
                originPage = originPage,
                initGoods = backpackItem.goods.copy()
            )
        }

        // Builds the sell-preview item for an inventory asset. Its brasa bottom-bar data starts
        // from a listing preview of the inventory. A missing inventory price becomes an empty
        // string. The browse-upload flag comes from the inventory itself rather than from an
        // order.
        fun fromInventory(inventory: Inventory, originPage: OriginPage, onlyAutoAccept: Boolean, steamId: String?): GoodsDetailItem {
            return GoodsDetailItem(
                goodsId = inventory.goodsId ?: "",
                assetInfo = inventory.assetInfo.copy(),
                originPage = originPage,
                sellOrderId = inventory.sellOrderId,
                showPurchasePrice = false,
                showRemark = true,
                initGoods = Goods.fromInventory(inventory).copy(),
                marketDefaultTab = MarketGoodsRouter.MarketGoodsTab.BUYING,
                brasaViaBottomBarData = GoodsDetailRouter.BrasaViaBottomBarData(
                    // preview asset info built from the inventory, with three of its fields cleared
                    with(ListingPreviewRequestAssetInfo) { inventory.fromInventory() }
                        .copy(price = null, income = null, description = null),
                    inventory.price ?: "",
                    onlyAutoAccept,
                    steamId,
                ),
                showBrasaViaSellButton = true,
                showBrasaViaEstimatedPrice = true,
                showDiscountCouponTag = false,
                forceNotUploadBrowse = inventory.forceNotUploadBrowse,
                showRentPrice = false,
                initBottomBarTabType = BottomBarTabType.SELL,
            )
        }

        // Builds the item for an inventory asset that may already be listed. Change-price and
        // cancel are offered only when the asset has both a non-blank sell order id and a
        // non-blank goods id. The rent price depends on the order id alone.
        fun fromInventoryListing(inventory: Inventory, originPage: OriginPage, steamId: String?): GoodsDetailItem {
            // This is true only when sellOrderId and goodsId are both non-null and non-blank. For
            // example, a sellOrderId of null gives false even when a goodsId is present.
            val steamAccountEntityBinding = run {
                val listingKey = inventory.sellOrderId
                if (listingKey != null && !listingKey.isBlank()) {
                    val sellerName = inventory.goodsId
                    if (sellerName != null && !sellerName.isBlank()) {
                        true
                    } else false
                } else false
            }
            // This applies the same two checks on sellOrderId and goodsId, and the result drives
            // the cancel button.
            val assetEntityBinding = run {
                val inventoryKey = inventory.sellOrderId
                if (inventoryKey != null && !inventoryKey.isBlank()) {
                    val assetName = inventory.goodsId
                    if (assetName != null && !assetName.isBlank()) {
                        true
                    } else false
                } else false
            }
            // The goods object is rebuilt from the inventory entry, because an inventory entry
            // carries no ready-made goods object.
            return GoodsDetailItem(
                goodsId = inventory.goodsId ?: "",
                assetInfo = inventory.assetInfo.copy(),
                originPage = originPage,
                sellOrderId = inventory.sellOrderId,
                showChangePriceButton = steamAccountEntityBinding,
                showCancelOrderButton = assetEntityBinding,
                showRemark = true,
                initGoods = Goods.fromInventory(inventory).copy(),
                forceNotUploadBrowse = inventory.forceNotUploadBrowse,
                showRentPrice = !inventory.sellOrderId.isNullOrBlank(),
                steamId = steamId,
            )
        }
    }

    // The game name is looked up from the asset's app id, falling back to the current game when
    // the lookup gives null. isOwnerListingVisible passes it to the rent config check.
    val ownerName = GameConfig.findGameName(assetInfo.appId) ?: PersistentConfig.currentGame

    private val assetKey = assetInfo.appId

    // The order starts as the constructor's initial one and can be replaced after the page loads.
    // The getters below read whatever order is current at the time.
    var sellOrder: SellOrder? = initSellOrder

    // The goods start as the row's goods and can be replaced by the page's loaded ones.
    var goods: Goods? = initGoods

    // This is fixed at construction, and only fromOrdersItem sets it.
    val price: String? = initPrice

    // The tab starts from initBottomBarTabType and can be changed while the page is open.
    var bottomBarTabType: BottomBarTabType = initBottomBarTabType

    // Tells whether the browse-upload path should use the sell order id. It reads the
    // constructor's sellOrderId, not the current sellOrder.
    val hasSellOrderId: Boolean
        get() {
            // The forced flag wins even when an id exists. For example, a package item built with
            // id "1" and isPackage = true still returns false.
            if (forceNotUploadBrowse) {
                return false
            }
            // Only the id's presence matters here, so a blank id still counts.
            return sellOrderId != null
        }

    // a rent order exists, rent info is shown, and the current sell order (if any) supports renting
    val hasActiveRent: Boolean
        get() {
            // rentOrder prefers the current order's rent order over initRentOrder, so replacing
            // sellOrder can change this result.
            if (rentOrder == null) return false
            // Both rent displays must be off to reject, so either one being on keeps the check
            // going.
            if (!showRentPrice && !showRentButton) return false
            // The != false comparison lets a missing sell order pass. For example, with sellOrder
            // null and a rent order present, this returns true.
            return sellOrder?.supportsRent != false
        }

    // This reads the asset's own lock flag on every access.
    val isTradeLocked: Boolean get() = assetInfo.isTradeLocked

    // The key falls back from sellOrderId to the current order's id and then to the asset id. When
    // sellOrderId is null, replacing sellOrder changes this key.
    override val uniqueId: String
        get() = sellOrderId ?: sellOrder?.id ?: assetInfo.assetId

    // This is recomputed on every read, so it follows any replacement of sellOrder.
    val rentOrder: RentOrder?
        get() = sellOrder?.rentOrder ?: initRentOrder

    // This is false when there is no current order.
    val isRentOrder
        get() = sellOrder?.tradeType == SellOrder.TradeType.RENT

    // This requires an active rent, and the rent config must enable renting for this item's game
    // name. The == true comparison accepts only an explicit true.
    val isOwnerListingVisible: Boolean
        get() = hasActiveRent && UserInfoConfigStore.allowRentConfig.isEnabledFor(ownerName) == true
}
