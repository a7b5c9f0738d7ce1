package com.netease.buff.core.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.BackpackItem
import com.netease.buff.market.model.Goods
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

import cw.JsonParser

import dm.FoldType
import dm.RankItemFolded
import dm.SourceType
import dm.MarketItem

import app.market.request.BackpackRequest
import jm.DealHistoryRequest
import jm.FoldDetailRequest
import jm.HomepageZoneRequest
import jm.InventoryRequest
import jm.MarketSellingRequest
import jm.ShelfFoldDetailRequest
import jm.ShelfRequest
import jm.UserPageRequest
import jm.WearRankRequest

import java.io.Serializable

import nv.ItemAdapter
import app.paging.PageInfo
import paging.list.PagedResult

import sv.ValueProvider
import extensions.exhaustive

import api.BaseResponse

import ut.BookmarkSellOrderRequest

import we.HelpUrls
import ue.UniqueIdentifiable

object GoodsDetailRouter {

    /**
     * This bundles the first page of results with the page type, so the detail screen can keep
     * fetching the same kind of list.
     */
    interface TransferredContract {
        val result: PagedResult<MarketItem>
        val page: GoodsPage
    }

    /**
     * @param onlyAutoAccept 只对[GoodsPage.FAST_SUPPLY]及fold_detail生效，其他值无效
     */
    fun <ITEM, RESP: BaseResponse> toPagedResult(originAdapter: ItemAdapter<ITEM, RESP>, page: GoodsPage, newFilters: Map<String, String>? = null, zoneStyle: String? = null, goods: String? = null, onlyAutoAccept: Boolean = false): PagedResult<MarketItem> {
        // Page counts and paging state are copied unchanged. Only the items are converted into
        // MarketItem.
        val source = originAdapter.currentResult()

        return PagedResult(
            page = source.page,
            pageSize = source.pageSize,
            totalCount = source.totalCount,
            totalPages = source.totalPages,
            hasMore = source.hasMore,
            sortType = source.sortType,
            filters = newFilters ?: source.filters,
            items = run {
                // Because of erasure, these list casts are unchecked. If the adapter holds another
                // element type, nothing fails until an element is used inside `map`.
                @Suppress("USELESS_CAST")
                when (page) {
                    GoodsPage.MARKET_SELLING -> {
                        (originAdapter.currentItems() as List<SellOrder>).map {
                            // The goods JSON is parsed again for every order. Each parse gets the
                            // same input, so every item receives an equal Goods.
                            val g: Goods? = JsonParser.gson().fromJson(goods ?: "", Goods::class.java, false, false)
                            MarketItem.fromSellOrder(sellOrder = it, goods = g, source = SourceType.SELLING_LIST)
                        }
                    }
                    GoodsPage.HOMEPAGE_ZONE -> {
                        (originAdapter.currentItems() as List<SellOrder>).map {
                            MarketItem.fromZoneSellOrder(sellOrder = it, source = SourceType.HOMEPAGE_ZONE, style = zoneStyle)
                        }
                    }
                    GoodsPage.WEAR_RANK -> {
                        // Wear-rank entries may expand into several items, so the list can be
                        // longer than the adapter's.
                        convertWearRank(originAdapter.currentItems() as List<RankItemFolded>)
                    }
                    GoodsPage.BOOKMARK_SELL_ORDER -> {
                        (originAdapter.currentItems() as List<SellOrder>).map { order ->
                            MarketItem.fromSellOrder(sellOrder = order, source = SourceType.BOOKMARK_SELL_ORDER)
                        }
                    }
                    GoodsPage.SHELF_AUTO -> {
                        (originAdapter.currentItems() as List<SellOrder>).map {
                            // SHELF_AUTO maps with autoAccept false and the SHELF_OTHERS pages
                            // with true. parseResult uses the same pairing, so the two must be
                            // changed together.
                            MarketItem.fromSellOrder(sellOrder = it, autoAccept = false, source = SourceType.STORE)
                        }
                    }
                    GoodsPage.SHELF_OTHERS, GoodsPage.SHELF_OTHERS_FOLD_DETAIL -> {
                        (originAdapter.currentItems() as List<SellOrder>).map {
                            MarketItem.fromSellOrder(sellOrder = it, autoAccept = true, source = SourceType.STORE)
                        }
                    }
                    GoodsPage.FAST_SUPPLY_FOLD_DETAIL,
                    GoodsPage.FAST_SUPPLY -> {
                        (originAdapter.currentItems() as List<Inventory>).map {
                            // onlyAutoAccept is forwarded only on this branch. parseResult always
                            // passes false for the same pages.
                            MarketItem.fromBrasaViaInventory(inventory = it, source = SourceType.INVENTORY, onlyAutoAccept = onlyAutoAccept)
                        }
                    }
                    GoodsPage.INVENTORY_FOLD_DETAIL,
                    GoodsPage.INVENTORY,
                    GoodsPage.TRADE_UP_CONTRACT_INVENTORY -> {
                        (originAdapter.currentItems()as List<Inventory>).map {
                            MarketItem.fromInventory(inventory = it, source = SourceType.INVENTORY)
                        }
                    }
                    GoodsPage.BACKPACK -> {
                        (originAdapter.currentItems()as List<BackpackItem>).map {
                            MarketItem.fromBackpackItem(backpackItem = it, source = SourceType.BACKPACK)
                        }
                    }
                    GoodsPage.USER_PAGE -> {
                        (originAdapter.currentItems()as List<SellOrder>).map {
                            MarketItem.fromSellOrder(sellOrder = it, source = SourceType.USER_PAGE)
                        }
                    }
                    GoodsPage.DEAL_HISTORY -> {
                        (originAdapter.currentItems() as List<MarketGoodsOrdersResponse.Data.Item>).map {
                            MarketItem.fromDealHistory(dealItem = it, source = SourceType.DEAL_HISTORY)
                        }
                    }
                }
            }.exhaustive ?: emptyList(),
            zoneStyle = zoneStyle,
            goods = goods
        )
    }

    /**
     * The Intent carries only GoodsDetailArgs, while the paged list travels through this object's
     * `pagedResult` field. A later launch overwrites the value an earlier one stored.
     */
    fun startGoodsDetailWithContract(launchable: ActivityLaunchable, requestCode: Int? = null, assetId: String, transferredContract: TransferredContract) {
        this.pagedResult = transferredContract.result
        val args = GoodsDetailArgs(assetId, paging = true, requestPage = transferredContract.page)
        val intent = Intent()
        // The activity is named by a string, so renaming or moving it breaks only at run time.
        intent.component = ComponentName(launchable.launchableContext, "com.netease.buff.goodsDetail.ui.GoodsDetailActivity")
        intent.putExtra("_arg", args)
        launchable.startLaunchableActivity(intent, requestCode)
    }

    fun startGoodsDetail(launchable: ActivityLaunchable, requestCode: Int? = null, assetId: String, items: List<MarketItem>) {
        // The list is handed over through this object, and the Intent holds only the asset id.
        this.items = items
        val args = GoodsDetailArgs(assetId, paging = false)
        val intent = Intent()
        intent.component = ComponentName(launchable.launchableContext, "com.netease.buff.goodsDetail.ui.GoodsDetailActivity")
        intent.putExtra("_arg", args)
        launchable.startLaunchableActivity(intent, requestCode)
    }

    /**
     * This sets `items` as a launch would, but returns the Intent without starting it.
     */
    fun createIntent(context: Context, assetId: String, items: List<MarketItem>): Intent {
        this.items = items
        val args = GoodsDetailArgs(assetId, paging = false)
        val intent = Intent()
        intent.component = ComponentName(context, "com.netease.buff.goodsDetail.ui.GoodsDetailActivity")
        intent.putExtra("_arg", args)
        return intent
    }

    /**
     * Each value is the wire string for the page. USER_PAGE maps to "store", not to its own name.
     * Adding a constant needs a branch in toPagedResult, fetchPage and parseResult.
     */
    enum class GoodsPage(override val value: String): ValueProvider {
        MARKET_SELLING("market_selling"),
        WEAR_RANK("wear_rank"),
        BOOKMARK_SELL_ORDER("bookmark_sell_order"),
        SHELF_OTHERS("shelf_others"),
        SHELF_AUTO("shelf_auto"),
        SHELF_OTHERS_FOLD_DETAIL("shelf_others_fold_detail"),
        INVENTORY("inventory"),
        INVENTORY_FOLD_DETAIL("inventory_fold_detail"),
        TRADE_UP_CONTRACT_INVENTORY("trade_up_contract_inventory"),
        BACKPACK("backpack"),
        USER_PAGE("store"),
        DEAL_HISTORY("deal_history"),
        HOMEPAGE_ZONE("homepage_zone"),
        FAST_SUPPLY("fast_supply"),
        FAST_SUPPLY_FOLD_DETAIL("fast_supply_fold_detail"),

        ;
    }

    suspend fun fetchPage(startPage: Int, pageSize: Int, force: Boolean, page: GoodsPage, filters: MutableMap<String, String>, searchText: String?): ValidatedResult<out BaseResponse> {

        val request: ApiRequest = when(page) {

            // Each request reads its keys from filters before the same map is stripped of them,
            // because named arguments run in the order written. Reversing the two would fail at
            // the `!!`. The caller's map is changed in place, so calling again with the same map
            // throws on the missing keys.
            GoodsPage.MARKET_SELLING -> MarketSellingRequest(
                game = filters["game"]!!,
                goodsId = filters["goods_id"]!!,
                page = startPage,
                pageSize = pageSize,
                extraTagsId = filters["extra_tags_id"],
                wearlessSticker = filters["wearless_sticker"],
                proplayer = filters["proplayer"],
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

            GoodsPage.HOMEPAGE_ZONE -> HomepageZoneRequest(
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
                // A missing rank_type fails at `!!`, and a non-numeric one throws
                // NumberFormatException.
                val rankType = filters["rank_type"]!!.toInt()
                val orderType = filters["order_type"]
                // 以上参数已单独传递，从filters中移除
                filters.remove("game")
                filters.remove("goods_id")
                filters.remove("rank_type")
                filters.remove("order_type")
                WearRankRequest(
                    page = startPage,
                    pageSize = pageSize,
                    game = game,
                    goodsId = goodsId,
                    type = rankType,
                    inventoryType = orderType,
                ).apply { this.enablePagination = true }
            }

            GoodsPage.BOOKMARK_SELL_ORDER -> BookmarkSellOrderRequest(
                game = filters["game"]!!,
                page = startPage,
                pageSize = pageSize,
                searchText = searchText,
                filters = filters.apply {
                    // game是自定义参数，进行请求前需要移除
                    remove("game")
                }
            )

            GoodsPage.SHELF_AUTO ->
                ShelfRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = searchText,
                    fold = filters["fold"] == FoldType.FOLD.value,
                    filters = filters.apply {
                        // fold是自定义状态字段，传递给api前要删掉
                        remove("fold")
                    },
                    onlyAutoAcceptOrders = true)

            GoodsPage.SHELF_OTHERS ->
                ShelfRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = searchText,
                    fold = filters["fold"] == FoldType.FOLD.value,
                    filters = filters.apply {
                        // fold是自定义状态字段，传递给api前要删掉
                        remove("fold")
                    },
                    onlyAutoAcceptOrders = false)

            GoodsPage.SHELF_OTHERS_FOLD_DETAIL -> {
                // fold_unique_id和search_text是自定义参数，要从filters中移除
                val foldUniqueId = filters["fold_unique_id"]!!
                filters.remove("fold_unique_id")
                val foldSearchText = filters["search_text"]!!
                filters.remove("search_text")
                ShelfFoldDetailRequest(
                    page = startPage,
                    pageSize = pageSize,
                    filters = filters,
                    searchText = foldSearchText,
                    foldUniqueId = foldUniqueId)
            }

            GoodsPage.FAST_SUPPLY_FOLD_DETAIL,
            GoodsPage.INVENTORY_FOLD_DETAIL -> {
                val foldUniqueId = filters["fold_unique_id"]!!
                filters.remove("fold_unique_id")
                val foldSearchText = filters["search_text"]!!
                filters.remove("search_text")
                FoldDetailRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = foldSearchText,
                    filters = filters,
                    foldUniqueId = foldUniqueId,
                    isBrasaViaFoldDetail = page == GoodsPage.FAST_SUPPLY_FOLD_DETAIL
                )
            }

            GoodsPage.FAST_SUPPLY ->
                // fold是自定义字段，要移除
                InventoryRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = searchText,
                    fold = filters["fold"] == FoldType.FOLD.value,
                    filters = filters.apply { remove("fold") },
                    relaxAutoPaging = force,
                    loadFastShipFlag = true,
                    useDefaultSort = true
                )

            GoodsPage.INVENTORY ->
                InventoryRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = searchText,
                    fold = filters["fold"] == FoldType.FOLD.value,
                    filters = filters.apply { remove("fold") },
                    relaxAutoPaging = force)

            GoodsPage.TRADE_UP_CONTRACT_INVENTORY -> {
                // forceUpdateWear是自定义字段，要移除
                val forceUpdateWear = filters["forceUpdateWear"]!!.toBoolean()
                InventoryRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = searchText,
                    filters = filters.apply { remove("forceUpdateWear") },
                    relaxAutoPaging = force,
                    customizedAppId = "730",
                    customizedGame = "csgo",
                    requestWithWear = forceUpdateWear).apply {
                    // A cached result is bypassed only when wear is requested.
                    if (forceUpdateWear) forceRefresh()
                }
            }

            GoodsPage.BACKPACK ->
                BackpackRequest(
                    page = startPage,
                    pageSize = pageSize,
                    searchText = searchText,
                    filters = filters,
                    needUpdateToken = false)

            GoodsPage.USER_PAGE ->
                UserPageRequest(
                    searchText = searchText,
                    game = filters["game"]!!,
                    userId = filters["user_id"]!!,
                    page = startPage,
                    pageSize = pageSize,
                    filters = filters.apply {
                        remove("game")
                        remove("user_id")
                    }
                )

            GoodsPage.DEAL_HISTORY ->
                DealHistoryRequest(
                    game = filters["game"]!!,
                    goodsId = filters["goods_id"]!!,
                    filters = filters.apply {
                        remove("game")
                        remove("goods_id")
                    })
        }
        return request.execute()
    }

    /**
     * 与[fetchPage]对应
     */
    @Suppress("USELESS_CAST")
    fun parseResult(result: UniqueIdentifiable<out BaseResponse>, page: GoodsPage, goods: String?, zoneStyle: String?): Pair<PageInfo, List<MarketItem>> {
        return when(page) {
            GoodsPage.MARKET_SELLING -> {
                val r = (result.data as MarketGoodsSellOrderResponse).page
                Pair(r.pageInfo, r.items.map {
                    // As in toPagedResult, goods is parsed once per order.
                    val g: Goods? = JsonParser.gson().fromJson(goods ?: "", Goods::class.java, false, false)
                    MarketItem.fromSellOrder(sellOrder = it, goods = g, source = SourceType.SELLING_LIST)
                })
            }
            GoodsPage.HOMEPAGE_ZONE -> {
                val r = (result.data as SellingOrdersResponse).page
                Pair(r.pageInfo, r.items.map { MarketItem.fromZoneSellOrder(it, SourceType.HOMEPAGE_ZONE, zoneStyle) })
            }
            GoodsPage.WEAR_RANK -> {
                val x = (result.data as PaintWearRankResponse)
                val list = x.items
                Pair(x.page.pageInfo, convertWearRank(list))
            }
            GoodsPage.BOOKMARK_SELL_ORDER -> {
                val r = (result.data as BookmarkedSellOrdersResponse).page
                Pair(r.pageInfo, r.items.map { MarketItem.fromSellOrder(sellOrder = it, source = SourceType.BOOKMARK_SELL_ORDER) })
            }
            GoodsPage.SHELF_AUTO -> {
                val r = (result.data as SellingOrdersResponse).page
                Pair(r.pageInfo, r.items.map { MarketItem.fromSellOrder(sellOrder = it, autoAccept = false, source = SourceType.STORE) })
            }
            GoodsPage.SHELF_OTHERS,
            GoodsPage.SHELF_OTHERS_FOLD_DETAIL -> {
                val r = (result.data as SellingOrdersResponse).page
                Pair(r.pageInfo, r.items.map { MarketItem.fromSellOrder(sellOrder = it, autoAccept = true, source = SourceType.STORE) })
            }
            GoodsPage.FAST_SUPPLY_FOLD_DETAIL,
            GoodsPage.FAST_SUPPLY -> {
                val r = (result.data as InventoryResponse).page
                Pair(r.pageInfo, r.items.map { MarketItem.fromBrasaViaInventory(it, SourceType.INVENTORY, onlyAutoAccept = false) })
            }
            GoodsPage.INVENTORY_FOLD_DETAIL,
            GoodsPage.INVENTORY,
            GoodsPage.TRADE_UP_CONTRACT_INVENTORY ->{
                val r = (result.data as InventoryResponse).page
                Pair(r.pageInfo, r.items.map { MarketItem.fromInventory(it, SourceType.INVENTORY) })
            }
            GoodsPage.BACKPACK ->{
                val r = (result.data as BackpackResponse).page
                Pair(r.pageInfo, r.items.map { MarketItem.fromBackpackItem(it, SourceType.BACKPACK) })
            }
            GoodsPage.USER_PAGE ->{
                val r = (result.data as ShopSellingOrderResponse).page
                Pair(r.pageInfo, r.items.map { MarketItem.fromSellOrder(it, source = SourceType.USER_PAGE) })
            }
            GoodsPage.DEAL_HISTORY -> {
                val r = result.data as MarketGoodsOrdersResponse
                // Deal history keeps pageInfo at the top of the response, not under `page`.
                Pair(r.pageInfo, r.data.items.map { MarketItem.fromDealHistory(it, SourceType.DEAL_HISTORY) })
            }
        }.exhaustive
    }

    fun convertWearRank(rankItemFoldedList: List<RankItemFolded>): List<MarketItem> {
        val ret = mutableListOf<MarketItem>()
        rankItemFoldedList.forEach {
            val i: RankItem = it.rankItem
            // 未折叠且有分组时，逐个展开分组内的物品
            if (i.detail.fold == false && !i.detail.groupItems.isNullOrEmpty()) {
                it.foldedItems.forEach { folded ->
                    val item = MarketItem.fromRankItem(
                        rankItem = folded.rankedItem,
                        rankStatMerged = i.mergedStat,
                        rankStatItemId = folded.detail,
                        rankStat = folded.detail.rankStat,
                        source = SourceType.WEAR_RANK
                    )
                    ret.add(item)
                }
            } else ret.add(MarketItem.fromRankItem(
                rankItem = i.rankedItem,
                rankStatMerged = i.mergedStat,
                rankStatItemId = i.detail,
                rankStat = i.detail.rankStat,
                source = SourceType.WEAR_RANK
            ))
        }
        // The result keeps input order, with expanded group items in place of their entry.
        return ret
    }

    var items: List<MarketItem>? = null

    var pagedResult: PagedResult<MarketItem>? = null

    /**
     * Serializable so it can travel as an Intent extra. requestPage is set only when paging is
     * true.
     */
    data class GoodsDetailArgs(val assetId: String, val paging: Boolean, val requestPage: GoodsPage? = null): Serializable

    /**
     * The JSON names equal the property names, and Moshi generates the adapter.
     */
    @JsonClass(generateAdapter = true)
    data class BrasaViaBottomBarData(
        @Json(name = "previewRequestAssetInfo")
        val previewRequestAssetInfo: ListingPreviewRequestAssetInfo,

        @Json(name = "buyMaxPrice")
        val buyMaxPrice: String,

        @Json(name = "onlyAutoAccept")
        val onlyAutoAccept: Boolean,
    )
}
