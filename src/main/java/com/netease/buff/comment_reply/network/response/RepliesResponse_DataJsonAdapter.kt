/*
 * Reads and writes RepliesResponse.Data as a JSON object with Moshi, mapping snake_case keys such
 * as goods_infos and comment_target_author_id onto the Data properties. fromJson reads keys in any
 * order into locals, records in a bit mask which defaulted constructor parameters were seen, then
 * builds the object either through the primary constructor, when all of them were present, or
 * through the reflected defaults constructor cached in constructorRef. The four paging numbers are
 * not constructor parameters and are assigned after construction. toJson writes the fourteen keys
 * in the order of options.
 */
package com.netease.buff.comment_reply.network.response

import com.netease.buff.comment_reply.model.Comment
import com.netease.buff.comment_reply.model.CommentRelatedRatingInfo
import com.netease.buff.comment_reply.model.Reply
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.search.model.CommentSupportTeamInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RepliesResponse_DataJsonAdapter(moshi: Moshi) : JsonAdapter<RepliesResponse.Data>() {
    /**
     * The position of each name is the index selectName returns, so the when branches in fromJson
     * must follow this order; a name not listed here yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("items", "comment", "comment_state", "goods_infos", "sell_orders_info", "auction_sell_orders_info", "comment_target_author_id", "rating_info", "support_team_info", "comment_related_rating_info", "page_num", "page_size", "total_count", "total_page")
    private val itemsAdapter: JsonAdapter<List<Reply>> = moshi.adapter<List<Reply>>(Types.newParameterizedType(List::class.java, Reply::class.java), emptySet(), "items")
    private val commentAdapter: JsonAdapter<Comment> = moshi.adapter<Comment>(Comment::class.java, emptySet(), "comment")
    private val commentStateAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "commentState")
    private val goodsInfosAdapter: JsonAdapter<Map<String, Goods>> = moshi.adapter<Map<String, Goods>>(Types.newParameterizedType(Map::class.java, String::class.java, Goods::class.java), emptySet(), "goodsInfos")
    private val sellOrdersInfoAdapter: JsonAdapter<Map<String, SellOrder>> = moshi.adapter<Map<String, SellOrder>>(Types.newParameterizedType(Map::class.java, String::class.java, SellOrder::class.java), emptySet(), "sellOrdersInfo")
    private val originPosterIdAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "originPosterId")
    private val userRatingsAdapter: JsonAdapter<Map<String, Int>> = moshi.adapter<Map<String, Int>>(Types.newParameterizedType(Map::class.java, String::class.java, Int::class.javaObjectType), emptySet(), "userRatings")
    private val supportTeamInfoAdapter: JsonAdapter<Map<String, CommentSupportTeamInfo>> = moshi.adapter<Map<String, CommentSupportTeamInfo>>(Types.newParameterizedType(Map::class.java, String::class.java, CommentSupportTeamInfo::class.java), emptySet(), "supportTeamInfo")
    private val commentRelatedRatingInfoAdapter: JsonAdapter<Map<String, CommentRelatedRatingInfo>> = moshi.adapter<Map<String, CommentRelatedRatingInfo>>(Types.newParameterizedType(Map::class.java, String::class.java, CommentRelatedRatingInfo::class.java), emptySet(), "commentRelatedRatingInfo")
    /**
     * One Int adapter serves all four paging fields, since they share a type.
     */
    private val pageNumAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "pageNum")

    @Volatile
    private var constructorRef: Constructor<RepliesResponse.Data>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RepliesResponse.Data").append(')')
    }

    override fun fromJson(reader: JsonReader): RepliesResponse.Data {
        var items: List<Reply>? = null
        var comment: Comment? = null
        // Starts as false rather than null because in the reflective call it goes to a primitive
        // boolean parameter, which cannot take null; while bit 0x4 stays set, the constructor's
        // own default replaces this value.
        var commentState: Boolean? = false
        var goodsInfos: Map<String, Goods>? = null
        var sellOrdersInfo: Map<String, SellOrder>? = null
        var auctionOrderInfos: Map<String, SellOrder>? = null
        var originPosterId: String? = null
        var userRatings: Map<String, Int>? = null
        var supportTeamInfo: Map<String, CommentSupportTeamInfo>? = null
        var commentRelatedRatingInfo: Map<String, CommentRelatedRatingInfo>? = null
        var pageNum: Int? = null
        var pageSize: Int? = null
        var totalCount: Int? = null
        var totalPage: Int? = null
        // A cleared bit marks a parameter with a default value that was read from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // items and comment have no defaults, so they clear no mask bit; an explicit JSON
                // null throws unexpectedNull here, and an absent key throws missingProperty when
                // the object is built.
                0 -> items = itemsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items", "items", reader)
                1 -> comment = commentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comment", "comment", reader)
                2 -> {
                    commentState = commentStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("commentState", "comment_state", reader)
                    // Each bit is 1 shifted left by the parameter's position in the constructor:
                    // comment_state is parameter 2, so its bit is 0x4.
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    goodsInfos = goodsInfosAdapter.fromJson(reader) ?: throw Util.unexpectedNull("goodsInfos", "goods_infos", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    sellOrdersInfo = sellOrdersInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sellOrdersInfo", "sell_orders_info", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    // Auction orders have the same map type as sell orders, so the sell-order
                    // adapter is reused; this is parameter 5, bit 0x20.
                    auctionOrderInfos = sellOrdersInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("auctionOrderInfos", "auction_sell_orders_info", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    // The only defaulted field where a JSON null is accepted: null is stored and
                    // the bit is still cleared, so the constructor default is not applied.
                    originPosterId = originPosterIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    userRatings = userRatingsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userRatings", "rating_info", reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    supportTeamInfo = supportTeamInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("supportTeamInfo", "support_team_info", reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    commentRelatedRatingInfo = commentRelatedRatingInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("commentRelatedRatingInfo", "comment_related_rating_info", reader)
                    mask0 = mask0 and 0x200.inv()
                }
                // Paging fields clear no bit because they are not constructor parameters; the
                // apply block at the end assigns them.
                10 -> pageNum = pageNumAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageNum", "page_num", reader)
                11 -> pageSize = pageNumAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageSize", "page_size", reader)
                12 -> totalCount = pageNumAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalCount", "total_count", reader)
                13 -> totalPage = pageNumAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalPage", "total_page", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result: RepliesResponse.Data
        // The eight default bits 0x4 through 0x200 sum to 0x3fc, and -1 with those cleared is
        // 0xfffffc03; bits 0 and 1, for items and comment, stay set because nothing clears them.
        // If comment_state were missing, bit 0x4 would remain, mask0 would be 0xfffffc07 and the
        // else branch would run. The casts in the direct branch cannot meet null, because each of
        // these bits is cleared only after a non-null read, except originPosterId, which is passed
        // as nullable.
        if (mask0 == 0xfffffc03.toInt()) {
            // Every parameter with a default value was present, so the constructor is called directly.
            @Suppress("UNCHECKED_CAST")
            result = RepliesResponse.Data(
                items = items ?: throw Util.missingProperty("items", "items", reader),
                comment = comment ?: throw Util.missingProperty("comment", "comment", reader),
                commentState = commentState as Boolean,
                goodsInfos = goodsInfos as MutableMap<String, Goods>,
                sellOrdersInfo = sellOrdersInfo as MutableMap<String, SellOrder>,
                auctionOrderInfos = auctionOrderInfos as MutableMap<String, SellOrder>,
                originPosterId = originPosterId,
                userRatings = userRatings as Map<String, Int>,
                supportTeamInfo = supportTeamInfo as Map<String, CommentSupportTeamInfo>,
                commentRelatedRatingInfo = commentRelatedRatingInfo as Map<String, CommentRelatedRatingInfo>
            )
        } else {
            // The synthetic defaults constructor fills in the parameters whose bits are still set.
            val localConstructor: Constructor<RepliesResponse.Data> = this.constructorRef
                ?: RepliesResponse.Data::class.java.getDeclaredConstructor(
                    List::class.java, Comment::class.java, Boolean::class.javaPrimitiveType, Map::class.java,
                    Map::class.java, Map::class.java, String::class.java, Map::class.java, Map::class.java,
                    Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Arguments follow the constructor's parameter order, then mask0 so the constructor
            // knows which defaults to apply, then null for the marker parameter that only sets
            // this constructor's signature apart. Maps that were never read go in as null and are
            // replaced by their defaults because their bits are still set.
            result = localConstructor.newInstance(
                items ?: throw Util.missingProperty("items", "items", reader),
                comment ?: throw Util.missingProperty("comment", "comment", reader),
                commentState,
                goodsInfos,
                sellOrdersInfo,
                auctionOrderInfos,
                originPosterId,
                userRatings,
                supportTeamInfo,
                commentRelatedRatingInfo,
                mask0,
                null
            )
        }
        // A paging key that was absent from the JSON leaves whatever value the new instance
        // already holds.
        return result.apply {
            this.pageNum = pageNum ?: this.pageNum
            this.pageSize = pageSize ?: this.pageSize
            this.totalCount = totalCount ?: this.totalCount
            this.totalPage = totalPage ?: this.totalPage
        }
    }

    override fun toJson(writer: JsonWriter, value: RepliesResponse.Data?) {
        // This adapter cannot write a null Data; wrapping it with nullSafe() writes a JSON null
        // instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in the same order and with the same adapters used for reading; auction
        // orders go under auction_sell_orders_info through the sell-order adapter.
        writer.name("items")
        itemsAdapter.toJson(writer, value.items)
        writer.name("comment")
        commentAdapter.toJson(writer, value.comment)
        writer.name("comment_state")
        commentStateAdapter.toJson(writer, value.commentState)
        writer.name("goods_infos")
        goodsInfosAdapter.toJson(writer, value.goodsInfos)
        writer.name("sell_orders_info")
        sellOrdersInfoAdapter.toJson(writer, value.sellOrdersInfo)
        writer.name("auction_sell_orders_info")
        sellOrdersInfoAdapter.toJson(writer, value.auctionOrderInfos)
        writer.name("comment_target_author_id")
        originPosterIdAdapter.toJson(writer, value.originPosterId)
        writer.name("rating_info")
        userRatingsAdapter.toJson(writer, value.userRatings)
        writer.name("support_team_info")
        supportTeamInfoAdapter.toJson(writer, value.supportTeamInfo)
        writer.name("comment_related_rating_info")
        commentRelatedRatingInfoAdapter.toJson(writer, value.commentRelatedRatingInfo)
        writer.name("page_num")
        pageNumAdapter.toJson(writer, value.pageNum)
        writer.name("page_size")
        pageNumAdapter.toJson(writer, value.pageSize)
        writer.name("total_count")
        pageNumAdapter.toJson(writer, value.totalCount)
        writer.name("total_page")
        pageNumAdapter.toJson(writer, value.totalPage)
        writer.endObject()
    }
}
