package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.MarketGoodsSellOrderResponse
import http.NameValuePair
import order.OrderMode
import order.OrderType

/**
 * A page of the sell orders of one goods: fixed-price listings ([Type.SELLING]) or auctions
 * ([Type.URGENT_SELLING]), narrowed by [filters] and the goods page's tag filters. [sellOrderIds]
 * asks for those orders only; [orderBy] keeps the delivery modes given; [price] keeps orders at
 * or below it (batch buying).
 */
class MarketGoodsSellOrderRequest(
    game: String,
    goodsId: String,
    page: Int = 1,
    pageSize: Int = 20,
    filters: Map<String, String>? = null,
    sellOrderIds: List<String>? = null,
    includeReference: Boolean = false,
    orderType: OrderType? = null,
    includeRecommend: Boolean = false,
    orderBy: List<OrderMode>? = null,
    cooldownMode: CooldownMode? = null,
    price: Double? = null,
    extraTags: String? = null,
    wearlessSticker: String? = null,
    proPlayer: String? = null,
    tournamentTeam: String? = null,
    tournament: String? = null,
    detailed: Boolean = true,
    order: Type = Type.SELLING
) : GameApiRequest<MarketGoodsSellOrderResponse>(
    url = when (order) {
        Type.SELLING -> ApiEndpoints.goodsSellOrder()
        Type.URGENT_SELLING -> ApiEndpoints.auctionGoodsSellOrder()
        Type.PACKAGE_SELLING -> ApiEndpoints.goodsBundleSellOrder()
    },
    params = buildParams(
        goodsId, page, pageSize, filters, sellOrderIds, includeReference, orderType, includeRecommend, orderBy,
        cooldownMode, price, listOf("extra_tag_ids" to extraTags, "wearless_sticker" to wearlessSticker,
            "proplayer" to proPlayer, "tournamentteam" to tournamentTeam, "tournament" to tournament), detailed
    ),
    gameId = game
) {

    /**
     * The sell orders under the names the goods page's trade-up list (`SellOrderRequest`) gives them;
     * [fromCache] false: the page is always asked anew, as this request is.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        gameId: String, goodsId: String, pageNum: Int, pageSize: Int, filters: Map<String, String>?,
        extraTagIds: String?, wearlessSticker: String?, proplayer: String?, tournamentTeam: String?, tournament: String?,
        orderType: OrderType?, fromCache: Boolean
    ) : this(gameId, goodsId, pageNum, pageSize, filters, orderType = orderType, extraTags = extraTagIds,
        wearlessSticker = wearlessSticker, proPlayer = proplayer, tournamentTeam = tournamentTeam, tournament = tournament)

    /** Same as [fetch]. */
    suspend fun requestWithHttpSucceed() = fetch()

    /** Fixed-price listings, auctions of the goods, or the packages that hold it. */
    enum class Type {
        SELLING,
        URGENT_SELLING,
        PACKAGE_SELLING
    }

    /** Whether orders still in their trade cooldown are included ([ALLOW_CD]) or left out. */
    enum class CooldownMode(val value: String) {
        ALLOW_CD("1"),
        NO_CD("0")
    }

    companion object {
        private fun buildParams(
            goodsId: String,
            page: Int,
            pageSize: Int,
            filters: Map<String, String>?,
            sellOrderIds: List<String>?,
            includeReference: Boolean,
            orderType: OrderType?,
            includeRecommend: Boolean,
            orderBy: List<OrderMode>?,
            cooldownMode: CooldownMode?,
            price: Double?,
            tagFilters: List<Pair<String, String?>>,
            detailed: Boolean
        ): Array<NameValuePair> {
            val params = mutableListOf(
                NameValuePair("goods_id", goodsId),
                NameValuePair("page_num", page),
                NameValuePair("page_size", pageSize)
            )
            // Filters chosen on the page win over the same keys from the goods' tag filters.
            val keys = filters?.keys ?: emptySet()
            tagFilters.forEach { (key, value) ->
                if (!value.isNullOrEmpty() && key !in keys) {
                    params += NameValuePair(key, value)
                }
            }
            filters?.forEach { (key, value) -> params += NameValuePair(key, value) }
            if (!sellOrderIds.isNullOrEmpty()) {
                params += NameValuePair("sell_order_ids", sellOrderIds.joinToString(","))
            }
            if (includeReference) {
                params += NameValuePair("with_reference", "1")
            }
            orderType?.let { params += NameValuePair("order_type", it.value) }
            if (includeRecommend) {
                params += NameValuePair("with_recommend", "1")
            }
            if (!orderBy.isNullOrEmpty()) {
                params += NameValuePair("mode", orderBy.joinToString(",") { it.value })
            }
            cooldownMode?.let { params += NameValuePair("allow_tradable_cooldown", it.value) }
            price?.let { params += NameValuePair("max_price", it.toString()) }
            if (!detailed) {
                params += NameValuePair("simple", "1")
            }
            return params.toTypedArray()
        }
    }
}
