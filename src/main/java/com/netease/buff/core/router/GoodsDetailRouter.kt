/*
 * Connects list screens to the goods detail screen. It turns a list's paged state into
 * GoodsDetailItem entries, hands them over through two shared properties, and later fetches and
 * converts more pages of the same list. A list calls createTransferState, and open stores the
 * result in pendingPage before starting the detail activity. The path without a list stores its
 * items in pendingGoods through createIntent. For later pages, fetchPage turns a GoodsPage and its
 * filter map into a request, and parseResult casts the answer by the same GoodsPage, so both calls
 * must use the same page. Custom keys such as steam_id, fold and game are taken out of the map
 * before a request is built.
 */
package com.netease.buff.core.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.BackpackItem
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.Inventory
import com.netease.buff.market.model.RankItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.buff.market.network.response.BackpackResponse
import com.netease.buff.market.network.response.InventoryResponse
import com.netease.buff.market.network.response.MarketGoodsOrdersResponse
import com.netease.buff.market.network.response.MarketGoodsSellOrderResponse
import com.netease.buff.market.network.response.PaintWearRankResponse
import com.netease.buff.market.network.response.SellingOrdersResponse
import com.netease.buff.market.network.response.ShopSellingOrderResponse
import com.netease.buff.userCenter.network.response.BookmarkedSellOrdersResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import ui.dialog.FormEncoder as JsonParser

import origin.OriginPage
import router.BundleRouter
import order.OrderType

import app.market.request.BackpackRequest
import app.market.request.FilteredInventoryRequest
import app.market.request.FoldedInventoryRequest
import app.market.request.MarketGoodsOrdersRequest
import app.market.request.MarketGoodsSellOrderRequest
import app.market.request.PaintWearRankRequest
import app.market.request.SellingOrdersFoldRequest
import app.market.request.SellingOrdersModeRequest
import app.market.request.SellingOrdersPagedRequest
import app.market.request.SellingOrdersRequest
import app.market.request.ShopSellingOrdersRequest
import app.userCenter.request.BookmarkedSellOrdersRequest

import java.io.Serializable

import app.paging.PageInfo
import app.paging.PagingAdapter
import app.paging.TransferState

import sv.ValueProvider
import extensions.exhaustive

import api.BaseResponse

import we.HelpUrls

/**
 * Being an object, it makes pendingGoods and pendingPage single values shared by every caller in
 * the process, so two launches in a row share one slot each.
 */
object GoodsDetailRouter {

    /**
     * A list screen that opens the detail pager hands over its loaded items with the page type,
     * so the detail screen can keep fetching the same kind of list.
     */
    interface TransferContract {
        /**
         * Becomes Args.sortType in open, and that value is the only thing in the Intent that ties
         * the items to a fetchPage and parseResult branch.
         */
        val page: GoodsPage
        /**
         * Holds items that are already converted, in the form createTransferState returns.
         */
        val transferState: TransferState<GoodsDetailItem>
    }

    /** Filter key that carries the Steam account a list was loaded for; [fetchPage] removes it. */
    private const val KEY_STEAM_ID = "steam_id"

    /**
     * @param onlyAutoAccept 只对[GoodsPage.FAST_SUPPLY]及fold_detail生效，其他值无效
     */
    fun <ITEM : Any, RESP : BaseResponse> createTransferState(originAdapter: PagingAdapter<ITEM, RESP>, page: GoodsPage, newFilters: Map<String, String>? = null, zoneStyle: String? = null, goods: String? = null, onlyAutoAccept: Boolean = false, steamId: String? = null): TransferState<GoodsDetailItem> {
        // Page counts and paging state are copied unchanged. Only the items are converted into
        // GoodsDetailItem.
        val source = originAdapter.saveState()
        // newFilters replaces the saved filters as a whole and is not merged with them. For
        // example, saved {game=a} with newFilters {goods_id=5} gives {goods_id=5}. toMutableMap
        // works on a copy, so the adapter's own map is not changed when steam_id is added.
        val filters = (newFilters ?: source.searchFilters).toMutableMap()
        // When steamId is null, the key is left out, and fetchPage then passes a null steamId to
        // the requests that take one.
        steamId?.let { filters[KEY_STEAM_ID] = it }

        return TransferState(
            extras = source.extras,
            existingItems = source.existingItems,
            page = source.page,
            listEnded = source.listEnded,
            pageInfo = source.pageInfo,
            searchText = source.searchText,
            searchFilters = filters,
            items = run {
                // Each cast only checks that the saved list is a List. An element of the wrong
                // type throws ClassCastException when map reaches it, while an empty list passes
                // for any page. The branch must therefore match the item type of the adapter the
                // list used.
                @Suppress("UNCHECKED_CAST")
                when (page) {
                    // The goods text is parsed into a Goods for every order and attached to each
                    // converted item. Only this branch and MARKET_RENT_OUT use it.
                    GoodsPage.MARKET_SELLING -> {
                        (source.items as List<SellOrder>).map {
                            val g: Goods? = JsonParser.json().fromJson(goods ?: "", Goods::class.java, lenient = false, failOnUnknown = false)
                            GoodsDetailItem.fromSellOrderByPage(sellOrder = it, goods = g, originPage = OriginPage.SELLING_LIST)
                        }
                    }
                    GoodsPage.MARKET_URGENT_SELLING -> {
                        (source.items as List<SellOrder>).map {
                            // Auction orders get no goods and are built with showMarket = false.
                            GoodsDetailItem.fromSellOrder(sellOrder = it, originPage = OriginPage.SELLING_LIST, showMarket = false)
                        }
                    }
                    GoodsPage.MARKET_RENT_OUT -> {
                        (source.items as List<SellOrder>).map {
                            val g: Goods? = JsonParser.json().fromJson(goods ?: "", Goods::class.java, lenient = false, failOnUnknown = false)
                            GoodsDetailItem.fromRentSellOrder(sellOrder = it, goods = g, originPage = OriginPage.MARKET_RENT_OUT, showMarket = false)
                        }
                    }
                    GoodsPage.HOMEPAGE_ZONE -> {
                        (source.items as List<SellOrder>).map {
                            GoodsDetailItem.fromSellOrderByPage(sellOrder = it, originPage = OriginPage.HOMEPAGE_ZONE)
                        }
                    }
                    GoodsPage.WEAR_RANK -> {
                        // convertWearRank flattens unfolded groups, so one rank row can become
                        // several items.
                        convertWearRank(source.items as List<RankItem>)
                    }
                    GoodsPage.BOOKMARK_SELL_ORDER -> {
                        (source.items as List<SellOrder>).map { order ->
                            GoodsDetailItem.fromSellOrderByPage(sellOrder = order, originPage = OriginPage.BOOKMARK_SELL_ORDER)
                        }
                    }
                    // All three shelf lists share one conversion with origin STORE. Only the lease
                    // shelf below uses the rent conversion.
                    GoodsPage.SHELF_AUTO, GoodsPage.SHELF_OTHERS, GoodsPage.SHELF_OTHERS_FOLD_DETAIL -> {
                        (source.items as List<SellOrder>).map {
                            GoodsDetailItem.fromSellOrderByPage(sellOrder = it, originPage = OriginPage.STORE)
                        }
                    }
                    GoodsPage.SHELF_LEASE -> {
                        (source.items as List<SellOrder>).map {
                            GoodsDetailItem.fromRentSellOrder(sellOrder = it, originPage = OriginPage.STORE)
                        }
                    }
                    GoodsPage.FAST_SUPPLY_FOLD_DETAIL,
                    GoodsPage.FAST_SUPPLY -> {
                        (source.items as List<Inventory>).map {
                            // onlyAutoAccept reaches only these two fast supply pages. The
                            // inventory branches below take steamId but not onlyAutoAccept.
                            GoodsDetailItem.fromInventory(inventory = it, originPage = OriginPage.INVENTORY, onlyAutoAccept = onlyAutoAccept, steamId = steamId)
                        }
                    }
                    GoodsPage.INVENTORY_FOLD_DETAIL,
                    GoodsPage.INVENTORY,
                    GoodsPage.TRADE_UP_CONTRACT_INVENTORY -> {
                        (source.items as List<Inventory>).map {
                            GoodsDetailItem.fromInventoryListing(inventory = it, originPage = OriginPage.INVENTORY, steamId = steamId)
                        }
                    }
                    GoodsPage.BACKPACK -> {
                        (source.items as List<BackpackItem>).map {
                            GoodsDetailItem.fromBackpackItem(backpackItem = it, originPage = OriginPage.BACKPACK)
                        }
                    }
                    GoodsPage.USER_PAGE -> {
                        (source.items as List<SellOrder>).map {
                            GoodsDetailItem.fromSellOrderByPage(sellOrder = it, originPage = OriginPage.USER_PAGE)
                        }
                    }
                    GoodsPage.DEAL_HISTORY -> {
                        (source.items as List<MarketGoodsOrdersResponse.Data.Item>).map {
                            GoodsDetailItem.fromOrdersItem(item = it, originPage = OriginPage.DEAL_HISTORY)
                        }
                    }
                }
            }.exhaustive,
            zoneStyle = zoneStyle,
            goods = goods
        )
    }

    /**
     * The Intent carries only [Args], while the paged list travels through [pendingPage]. A later
     * launch overwrites the value an earlier one stored.
     */
    fun open(launchable: ActivityLaunchable, assetId: String, transferContract: TransferContract, requestCode: Int? = null, gameId: String? = null, pageTitle: String? = null) {
        // Set before the start call, so the state is already stored by the time the started screen
        // can read it.
        this.pendingPage = transferContract.transferState
        // isSwipe = true marks the pager launch. sortType carries the GoodsPage that chooses the
        // fetchPage branch for these items.
        val args = Args(assetId, isSwipe = true, sortType = transferContract.page, gameId = gameId, pageTitle = pageTitle)
        val intent = Intent()
        // The activity is named by a string, so a renamed or moved activity class shows up only as
        // a failed launch at runtime.
        intent.component = ComponentName(launchable.launchableContext, "com.netease.buff.goodsDetail.ui.GoodsDetailActivity")
        // The "_arg" key is the same one createIntent uses. Args is Serializable, so putExtra
        // accepts it.
        intent.putExtra("_arg", args)
        launchable.startLaunchableActivity(intent, requestCode)
    }

    fun open(launchable: ActivityLaunchable, assetId: String?, items: List<GoodsDetailItem>, requestCode: Int? = null, gameId: String? = null) {
        // An item that shows its package (a package's sell order) opens the package's page instead.
        val shown = items.firstOrNull { it.assetInfo.assetId == assetId } ?: items.firstOrNull()
        // The sell order id serves as the package id only when the item has showPackage set.
        val packageId = shown?.takeIf { it.showPackage }?.sellOrderId
        if (shown != null && packageId != null) {
            // A missing goods name is sent as an empty string. For example, an item with
            // showPackage true and sellOrderId "p1" opens the bundle "p1" and returns before
            // createIntent, so pendingGoods keeps its earlier value.
            BundleRouter.openBundle(launchable, packageId, shown.assetInfo.game, shown.assetInfo.appId, shown.goods?.name ?: "", shown.originPage)
            return
        }
        // createIntent stores the items in pendingGoods before this start call runs.
        launchable.startLaunchableActivity(createIntent(launchable.launchableContext, assetId, items, gameId), requestCode)
    }

    /**
     * This sets [pendingGoods] as a launch would, but returns the Intent without starting it.
     */
    fun createIntent(context: Context, assetId: String?, items: List<GoodsDetailItem>, gameId: String? = null): Intent {
        // Set even when the caller never starts the returned Intent.
        this.pendingGoods = items
        // assetId falls back to the first item's asset id, then to an empty string. Null with [x,
        // y] gives x's id, and null with an empty list gives "". isSwipe is false here, so
        // sortType stays null.
        val args = Args(assetId ?: items.firstOrNull()?.assetInfo?.assetId ?: "", isSwipe = false, gameId = gameId)
        val intent = Intent()
        intent.component = ComponentName(context, "com.netease.buff.goodsDetail.ui.GoodsDetailActivity")
        intent.putExtra("_arg", args)
        return intent
    }

    /**
     * Each value is the wire string for the page. USER_PAGE maps to "store", not to its own name.
     * Adding a constant needs a branch in createTransferState, fetchPage and parseResult.
     */
    enum class GoodsPage(override val value: String): ValueProvider {
        /**
         * Its page requires game and goods_id in the filters. The extra tag, sticker, player, team
         * and tournament keys are optional.
         */
        MARKET_SELLING("market_selling"),
        MARKET_URGENT_SELLING("market_urgent_selling"),
        MARKET_RENT_OUT("market_rent_out"),
        /**
         * Its page requires game, goods_id and rank_type in the filters, while order_type is
         * optional.
         */
        WEAR_RANK("wear_rank"),
        BOOKMARK_SELL_ORDER("bookmark_sell_order"),
        /**
         * fetchPage treats SHELF_OTHERS and SHELF_AUTO alike except for the autoMode flag.
         */
        SHELF_OTHERS("shelf_others"),
        SHELF_AUTO("shelf_auto"),
        SHELF_LEASE("shelf_lease"),
        SHELF_OTHERS_FOLD_DETAIL("shelf_others_fold_detail"),
        INVENTORY("inventory"),
        INVENTORY_FOLD_DETAIL("inventory_fold_detail"),
        TRADE_UP_CONTRACT_INVENTORY("trade_up_contract_inventory"),
        BACKPACK("backpack"),
        USER_PAGE("store"),
        /**
         * Its page requires game and goods_id in the filters.
         */
        DEAL_HISTORY("deal_history"),
        HOMEPAGE_ZONE("homepage_zone"),
        /**
         * Both fast supply pages send brasaVia = true, which the inventory pages do not.
         */
        FAST_SUPPLY("fast_supply"),
        FAST_SUPPLY_FOLD_DETAIL("fast_supply_fold_detail"),

        ;
    }

    /**
     * Builds one request for the page and runs it. filters is changed in place: custom keys, and
     * keys passed as separate arguments, are removed, so the map a request receives holds only the
     * rest. A key read with !! is required for its page, and when it is missing
     * NullPointerException is thrown before any request is made. Because of the removals, each
     * call needs a map that still holds those keys. startPage and pageSize reach every request
     * except DEAL_HISTORY's.
     */
    suspend fun fetchPage(startPage: Int, pageSize: Int, force: Boolean, page: GoodsPage, filters: MutableMap<String, String>, searchText: String?): ValidatedResult<out BaseResponse> {

        // The Steam account is a custom key of the transferred filters, never sent as a filter.
        val steamId = filters.remove(KEY_STEAM_ID)
        // Set when a cached answer must not be used.
        var bypassCache = false

        val request: ApiRequest<*> = when(page) {

            // Arguments are evaluated in the order they are written, so every lookup above filters
            // runs before apply removes those keys. Placing filters first would make the !!
            // lookups fail.
            GoodsPage.MARKET_SELLING -> MarketGoodsSellOrderRequest(
                game = filters["game"]!!,
                goodsId = filters["goods_id"]!!,
                page = startPage,
                pageSize = pageSize,
                extraTags = filters["extra_tags_id"],
                wearlessSticker = filters["wearless_sticker"],
                proPlayer = filters["proplayer"],
                tournamentTeam = filters["tournamentteam"],
                tournament = filters["tournament"],
                filters = filters.apply {
                    // 以上参数已单独传递，从filters中移除
                    remove("game")
                    remove("goods_id")
                    remove("extra_tags_id")
                    remove("wearless_sticker")
                    remove("proplayer")
                    remove("tournamentteam")
                    remove("tournament")
                })

            // The auction and rent lists of a goods take the same keys as its sell orders.
            GoodsPage.MARKET_URGENT_SELLING, GoodsPage.MARKET_RENT_OUT -> MarketGoodsSellOrderRequest(
                game = filters["game"]!!,
                goodsId = filters["goods_id"]!!,
                page = startPage,
                pageSize = pageSize,
                extraTags = filters["extra_tags_id"],
                wearlessSticker = filters["wearless_sticker"],
                proPlayer = filters["proplayer"],
                tournamentTeam = filters["tournamentteam"],
                tournament = filters["tournament"],
                orderType = if (page == GoodsPage.MARKET_RENT_OUT) OrderType.RENT else null,
                order = if (page == GoodsPage.MARKET_URGENT_SELLING) MarketGoodsSellOrderRequest.Type.URGENT_SELLING else MarketGoodsSellOrderRequest.Type.SELLING,
                filters = filters.apply {
                    remove("game")
                    remove("goods_id")
                    remove("extra_tags_id")
                    remove("wearless_sticker")
                    remove("proplayer")
                    remove("tournamentteam")
                    remove("tournament")
                })

            // When the map has no api key, HelpUrls.zoneSellOrdersUrl() is used.
            GoodsPage.HOMEPAGE_ZONE -> SellingOrdersRequest(
                api = filters["api"] ?: HelpUrls.zoneSellOrdersUrl(),
                game = filters["game"]!!,
                page = startPage,
                pageSize = pageSize,
                searchText = searchText,
                filters = filters.apply {
                    // api和game已单独传递，从filters中移除
                    remove("api")
                    remove("game")
                }
            )

            GoodsPage.WEAR_RANK -> {
                val game = filters["game"]!!
                val goodsId = filters["goods_id"]!!
                // rank_type must be an integer string. A missing key throws NullPointerException,
                // and a value such as "abc" throws NumberFormatException.
                val rankType = filters["rank_type"]!!.toInt()
                val orderType = filters["order_type"]
                // 以上参数已单独传递，从filters中移除
                filters.remove("game")
                filters.remove("goods_id")
                filters.remove("rank_type")
                filters.remove("order_type")
                // Keys left in filters after the four removals are not passed on, because this
                // request takes only the named values.
                PaintWearRankRequest(
                    page = startPage,
                    pageSize = pageSize,
                    game = game,
                    goodsId = goodsId,
                    rankType = rankType,
                    orderType = orderType,
                )
            }

            // A null searchText is sent as an empty search string.
            GoodsPage.BOOKMARK_SELL_ORDER -> BookmarkedSellOrdersRequest(
                game = filters["game"]!!,
                page = startPage,
                pageSize = pageSize,
                search = searchText ?: "",
                filters = filters.apply {
                    // game是自定义参数，进行请求前需要移除
                    remove("game")
                }
            )

            // fold is true only for exactly FOLD ("1"): "1" gives true, while "0" or a missing key
            // gives false. The apply that removes the key runs after this comparison.
            GoodsPage.SHELF_AUTO ->
                SellingOrdersModeRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = searchText,
                    fold = filters["fold"] == FOLD,
                    filters = filters.apply {
                        // fold是自定义状态字段，传递给api前要删掉
                        remove("fold")
                    },
                    autoMode = true,
                    steamId = steamId)

            // Identical to SHELF_AUTO except for autoMode = false.
            GoodsPage.SHELF_OTHERS ->
                SellingOrdersModeRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = searchText,
                    fold = filters["fold"] == FOLD,
                    filters = filters.apply {
                        // fold是自定义状态字段，传递给api前要删掉
                        remove("fold")
                    },
                    autoMode = false,
                    steamId = steamId)

            // fold is removed from the map, but this request takes no fold argument.
            GoodsPage.SHELF_LEASE ->
                SellingOrdersPagedRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = searchText,
                    filters = filters.apply { remove("fold") },
                    steamId = steamId)

            // fold_unique_id and search_text are both required. Here the search text comes from
            // the filters, and the searchText parameter is not used.
            GoodsPage.SHELF_OTHERS_FOLD_DETAIL -> {
                // fold_unique_id和search_text是自定义参数，要从filters中移除
                val foldUniqueId = filters["fold_unique_id"]!!
                filters.remove("fold_unique_id")
                val foldSearchText = filters["search_text"]!!
                filters.remove("search_text")
                SellingOrdersFoldRequest(
                    page = startPage,
                    pageSize = pageSize,
                    filters = filters,
                    searchText = foldSearchText,
                    foldUniqueId = foldUniqueId,
                    steamId = steamId)
            }

            // The fold details of fast supply and inventory share one request, and brasaVia is
            // true only for the fast supply one. force is not passed here.
            GoodsPage.FAST_SUPPLY_FOLD_DETAIL,
            GoodsPage.INVENTORY_FOLD_DETAIL -> {
                val foldUniqueId = filters["fold_unique_id"]!!
                filters.remove("fold_unique_id")
                val foldSearchText = filters["search_text"]!!
                filters.remove("search_text")
                FoldedInventoryRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = foldSearchText,
                    filters = filters,
                    foldUniqueId = foldUniqueId,
                    brasaVia = page == GoodsPage.FAST_SUPPLY_FOLD_DETAIL,
                    steamId = steamId
                )
            }

            // force reaches only the three FilteredInventoryRequest pages.
            GoodsPage.FAST_SUPPLY ->
                // fold是自定义字段，要移除
                FilteredInventoryRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = searchText,
                    fold = filters["fold"] == FOLD,
                    filters = filters.apply { remove("fold") },
                    force = force,
                    brasaVia = true,
                    steamId = steamId
                )

            GoodsPage.INVENTORY ->
                FilteredInventoryRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = searchText,
                    fold = filters["fold"] == FOLD,
                    filters = filters.apply { remove("fold") },
                    force = force,
                    steamId = steamId)

            GoodsPage.TRADE_UP_CONTRACT_INVENTORY -> {
                // forceUpdateWear是自定义字段，要移除
                val forceUpdateWear = filters["forceUpdateWear"]!!.toBoolean()
                bypassCache = forceUpdateWear
                FilteredInventoryRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = searchText,
                    filters = filters.apply { remove("forceUpdateWear") },
                    force = force,
                    appId = "730",
                    gameId = "csgo",
                    forceUpdateWear = forceUpdateWear)
            }

            // The map is passed on unchanged apart from the steam_id removal above, and
            // keepNotification is always true.
            GoodsPage.BACKPACK ->
                BackpackRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = searchText,
                    filters = filters,
                    keepNotification = true)

            // game and user_id are required, and orderTypeForSellAndRent is fixed to
            // OrderType.SELL.
            GoodsPage.USER_PAGE ->
                ShopSellingOrdersRequest(
                    searchText = searchText,
                    game = filters["game"]!!,
                    userId = filters["user_id"]!!,
                    page = startPage,
                    pageSize = pageSize,
                    filters = filters.apply {
                        remove("game")
                        remove("user_id")
                    },
                    orderTypeForSellAndRent = OrderType.SELL
                )

            // Neither startPage, pageSize nor searchText is passed to this request.
            GoodsPage.DEAL_HISTORY ->
                MarketGoodsOrdersRequest(
                    gameId = filters["game"]!!,
                    goodsId = filters["goods_id"]!!,
                    filters = filters.apply {
                        remove("game")
                        remove("goods_id")
                    })
        }
        // The limit becomes 0 only on the trade-up page with forceUpdateWear true, and every other
        // page uses the request's own cacheMaxAgeMillis. For example, forceUpdateWear "TRUE" sets
        // bypassCache and calls execute(0L).
        return request.execute(if (bypassCache) 0L else request.cacheMaxAgeMillis)
    }

    /** The `fold` filter value of a folded list. */
    private const val FOLD = "1"

    /**
     * 与[fetchPage]对应
     */
    fun parseResult(result: OkResult<out BaseResponse>, page: GoodsPage, goods: String?, zoneStyle: String?, steamId: String? = null): Pair<PageInfo, List<GoodsDetailItem>> {
        // Casts result.data to the response type of the request fetchPage builds for the same
        // page, so passing a different page throws ClassCastException. The zone, shelf and
        // inventory pages build PageInfo from totalCount, pageNum and pageCount. The other pages
        // take the response's own pageInfo.
        return when(page) {
            GoodsPage.MARKET_SELLING -> {
                val r = (result.data as MarketGoodsSellOrderResponse).page
                Pair(r.pageInfo, r.items.map {
                    // As in createTransferState, goods is parsed once per order.
                    val g: Goods? = JsonParser.json().fromJson(goods ?: "", Goods::class.java, lenient = false, failOnUnknown = false)
                    GoodsDetailItem.fromSellOrderByPage(sellOrder = it, goods = g, originPage = OriginPage.SELLING_LIST)
                })
            }
            GoodsPage.MARKET_URGENT_SELLING -> {
                val r = (result.data as MarketGoodsSellOrderResponse).page
                Pair(r.pageInfo, r.items.map { GoodsDetailItem.fromSellOrder(sellOrder = it, originPage = OriginPage.SELLING_LIST, showMarket = false) })
            }
            GoodsPage.MARKET_RENT_OUT -> {
                val r = (result.data as MarketGoodsSellOrderResponse).page
                // Parsed once here and shared by every item of the page.
                val g: Goods? = JsonParser.json().fromJson(goods ?: "", Goods::class.java, lenient = false, failOnUnknown = false)
                Pair(r.pageInfo, r.items.map { GoodsDetailItem.fromRentSellOrder(sellOrder = it, goods = g, originPage = OriginPage.MARKET_RENT_OUT, showMarket = false) })
            }
            GoodsPage.HOMEPAGE_ZONE -> {
                val r = (result.data as SellingOrdersResponse).ordersPage
                Pair(PageInfo(r.totalCount, r.pageNum, r.pageCount), r.items.map { GoodsDetailItem.fromSellOrderByPage(it, originPage = OriginPage.HOMEPAGE_ZONE) })
            }
            GoodsPage.WEAR_RANK -> {
                val x = (result.data as PaintWearRankResponse)
                val list = x.items
                // Unfolded groups are flattened as in createTransferState, so the returned list
                // can be longer than the response's items.
                Pair(x.pageInfo, convertWearRank(list))
            }
            GoodsPage.BOOKMARK_SELL_ORDER -> {
                val r = (result.data as BookmarkedSellOrdersResponse).page
                Pair(r.pageInfo, r.items.map { GoodsDetailItem.fromSellOrderByPage(sellOrder = it, originPage = OriginPage.BOOKMARK_SELL_ORDER) })
            }
            GoodsPage.SHELF_AUTO,
            GoodsPage.SHELF_OTHERS,
            GoodsPage.SHELF_OTHERS_FOLD_DETAIL -> {
                val r = (result.data as SellingOrdersResponse).ordersPage
                // Origin STORE for all three shelf pages, matching createTransferState.
                Pair(PageInfo(r.totalCount, r.pageNum, r.pageCount), r.items.map { GoodsDetailItem.fromSellOrderByPage(sellOrder = it, originPage = OriginPage.STORE) })
            }
            GoodsPage.SHELF_LEASE -> {
                val r = (result.data as SellingOrdersResponse).ordersPage
                Pair(PageInfo(r.totalCount, r.pageNum, r.pageCount), r.items.map { GoodsDetailItem.fromRentSellOrder(sellOrder = it, originPage = OriginPage.STORE) })
            }
            GoodsPage.FAST_SUPPLY_FOLD_DETAIL,
            GoodsPage.FAST_SUPPLY -> {
                val r = (result.data as InventoryResponse).inventoryPage
                // steamId comes from the caller, because fetchPage already removed it from the
                // filters.
                Pair(PageInfo(r.totalCount, r.pageNum, r.pageCount), r.items.map { GoodsDetailItem.fromInventory(it, OriginPage.INVENTORY, onlyAutoAccept = false, steamId = steamId) })
            }
            GoodsPage.INVENTORY_FOLD_DETAIL,
            GoodsPage.INVENTORY,
            GoodsPage.TRADE_UP_CONTRACT_INVENTORY ->{
                val r = (result.data as InventoryResponse).inventoryPage
                Pair(PageInfo(r.totalCount, r.pageNum, r.pageCount), r.items.map { GoodsDetailItem.fromInventoryListing(it, OriginPage.INVENTORY, steamId) })
            }
            GoodsPage.BACKPACK ->{
                val r = (result.data as BackpackResponse)
                Pair(r.pageInfo, r.items.map { GoodsDetailItem.fromBackpackItem(it, OriginPage.BACKPACK) })
            }
            GoodsPage.USER_PAGE ->{
                val r = (result.data as ShopSellingOrderResponse)
                Pair(r.pageInfo, r.items.map { GoodsDetailItem.fromSellOrderByPage(it, originPage = OriginPage.USER_PAGE) })
            }
            GoodsPage.DEAL_HISTORY -> {
                val r = result.data as MarketGoodsOrdersResponse
                // The deal items sit one level deeper, under data.items, while pageInfo is on the
                // response itself.
                Pair(r.pageInfo, r.data.items.map { GoodsDetailItem.fromOrdersItem(it, OriginPage.DEAL_HISTORY) })
            }
        }.exhaustive
    }

    /**
     * Returns one item per row, except that a row with fold == false and a non-empty groupItems is
     * replaced by its group members in order. A null fold is not expanded. For example,
     * [A(fold=false, group=[a1,a2]), B(fold=true, group=[b1]), C(fold=false, group=[])] gives [a1,
     * a2, B, C]. Every item is built with inspection = true and origin WEAR_RANK.
     */
    fun convertWearRank(rankItemFoldedList: List<RankItem>): List<GoodsDetailItem> {
        val ret = mutableListOf<GoodsDetailItem>()
        rankItemFoldedList.forEach { item ->
            // 未折叠且有分组时，逐个展开分组内的物品
            if (item.fold == false && !item.groupItems.isNullOrEmpty()) {
                item.groupItems.forEach { folded ->
                    ret.add(GoodsDetailItem.fromRankItem(rankItem = folded, inspection = true, originPage = OriginPage.WEAR_RANK))
                }
            } else ret.add(GoodsDetailItem.fromRankItem(rankItem = item, inspection = true, originPage = OriginPage.WEAR_RANK))
        }
        return ret
    }

    /** The items of the next list-less detail screen; it takes them once and clears this. */
    var pendingGoods: List<GoodsDetailItem>? = null

    /** The paged list of the next detail pager; it takes it once and clears this. */
    var pendingPage: TransferState<GoodsDetailItem>? = null

    /**
     * Serializable so it can travel as an Intent extra. [sortType] is set only when [isSwipe] is
     * true.
     */
    data class Args(val assetId: String, val isSwipe: Boolean, val sortType: GoodsPage? = null, val gameId: String? = null, val pageTitle: String? = null): Serializable

    /**
     * Moshi generates the adapter for this class, and each JSON name equals its property name.
     * steamId takes its default of null when the key is absent, while the other three fields are
     * required.
     */
    @JsonClass(generateAdapter = true)
    data class BrasaViaBottomBarData(
        @Json(name = "previewRequestAssetInfo")
        val previewRequestAssetInfo: ListingPreviewRequestAssetInfo,

        @Json(name = "buyMaxPrice")
        val buyMaxPrice: String,

        @Json(name = "onlyAutoAccept")
        val onlyAutoAccept: Boolean,

        @Json(name = "steamId")
        val steamId: String? = null,
    ) {
        /** Same as [previewRequestAssetInfo]: the item the fast supply sells. */
        val assetInfo: ListingPreviewRequestAssetInfo get() = previewRequestAssetInfo

        /** The sell order the item is listed under: an item of the inventory has none. */
        val fromSellOrder: com.netease.buff.market.model.SellOrder? get() = null

        /** Same as [steamId]: the Steam account whose item is sold. */
        val product: String? get() = steamId
    }
}
