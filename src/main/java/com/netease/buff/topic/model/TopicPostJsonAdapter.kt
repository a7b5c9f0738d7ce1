/*
 * Converts TopicPost to and from JSON with Moshi, mapping snake_case keys such as "ups_num" and
 * "comment_state" onto the Kotlin properties. fromJson reads each key into a local variable
 * through one of the per-type delegate adapters and records in a bit mask which defaulted
 * parameters were seen. It then builds the object either through the primary constructor or
 * through a reflectively found default-arguments constructor cached in constructorRef. toJson
 * writes every property back under the same keys. The options list, the when branch numbers and
 * the mask bits share index positions, so they must change together.
 */
package com.netease.buff.topic.model

import com.netease.buff.core.model.ShareData
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.netease.buff.news.model.NewsPicture
import com.netease.buff.vote.network.model.Vote
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Delegate adapters are taken from the supplied Moshi once, at construction; apart from the cached
 * constructor an instance keeps no state between calls.
 */
class TopicPostJsonAdapter(moshi: Moshi) : JsonAdapter<TopicPost>() {
    /**
     * Order matters: selectName returns the position of the matched key, e.g. "social_topic_id" is
     * 13, fromJson's branches are numbered to match, and branch i clears mask bit i.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "author_id", "bookmarked",
            "comment_state", "content", "forwards", "goods_list", "sell_orders", "auction_sell_orders", "liked", "pictures",
            "top", "ups_num", "social_topic_id", "publish_time", "share_data", "replies", "vote", "state",
            "last_comment_time", "recommend", "has_followed", "browse_time")

    /**
     * One non-null String delegate serves id, author_id and social_topic_id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Shared by bookmarked, comment_state and recommend, the Boolean keys whose null is rejected
     * in fromJson.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "bookmarked")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "content")

    /**
     * Boxed Long, so a JSON null comes back as null; shared by forwards, publish_time, replies,
     * last_comment_time and browse_time.
     */
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "forwardsCount")

    private val relatedGoodsAdapter: JsonAdapter<List<MarketGoodsPreviewItem>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, MarketGoodsPreviewItem::class.java), emptySet(),
            "relatedGoods")

    /**
     * The same List<String> delegate also reads and writes auction_sell_orders.
     */
    private val relatedSellOrderIdsAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "relatedSellOrderIds")

    /**
     * Boxed Boolean for liked, top and has_followed, which may be null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "liked")

    private val picturesAdapter: JsonAdapter<List<NewsPicture>?> = moshi.adapter(Types.newParameterizedType(List::class.java, NewsPicture::class.java), emptySet(), "pictures")

    /**
     * Primitive Long for ups_num, unlike longAdapter; fromJson treats a null here as an error.
     */
    private val totalLikeCountAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "totalLikeCount")

    private val shareDataAdapter: JsonAdapter<ShareData?> = moshi.adapter(ShareData::class.java, emptySet(), "shareData")

    private val voteAdapter: JsonAdapter<Vote?> = moshi.adapter(Vote::class.java, emptySet(), "vote")

    @Volatile
    private var constructorRef: Constructor<TopicPost>? = null

    override fun toString(): String {
        // 31 is the exact length of the result: 21 characters of prefix, 9 of class name and the
        // closing parenthesis.
        return buildString(31) {
            append("GeneratedJsonAdapter(")
            append("TopicPost")
            append(')')
        }
    }

    /**
     * Throws on an explicit JSON null for id, author_id, bookmarked, comment_state, ups_num,
     * social_topic_id or recommend, and throws if author_id or social_topic_id is absent; every
     * other key may be null or missing. A repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): TopicPost {
        var content: String? = null
        var forwardsCount: Long? = null
        var relatedGoods: List<MarketGoodsPreviewItem>? = null
        var relatedSellOrderIds: List<String>? = null
        var relatedAuctionSellOrderIds: List<String>? = null
        var liked: Boolean? = null
        var pictures: List<NewsPicture>? = null
        var onTop: Boolean? = null
        var state: String? = null
        var lastReplyTime: Long? = null
        var hasFollowed: Boolean? = null
        var browseTimeSeconds: Long? = null
        var id: String? = null
        var authorId: String? = null
        // Placeholders only: if the key is missing its mask bit stays set and the constructor's
        // own default replaces the value passed in.
        var bookmarked: Boolean? = false
        var commentable: Boolean? = false
        var totalLikeCount: Long? = 0L
        var topicId: String? = null
        var publishTimeSeconds: Long? = null
        var shareData: ShareData? = null
        var rawTotalCommentCount: Long? = null
        var vote: Vote? = null
        var recommend: Boolean? = false
        // All 32 bits start set; each defaulted key clears its bit, e.g. "forwards" (index 5)
        // clears 32. Bits still set at the end tell the default-arguments constructor which
        // defaults to apply.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("id", "id", reader)
                    // The null check above means a cleared bit always pairs with a real value.
                    mask0 = mask0 and 1.inv()
                }

                // No mask bit is cleared here, so bit 1 stays set and a missing author_id is
                // caught after the loop as a missing property.
                1 -> authorId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("authorId", "author_id", reader)

                2 -> {
                    bookmarked = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("bookmarked", "bookmarked", reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    commentable = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("commentable", "comment_state", reader)
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    content = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }

                5 -> {
                    forwardsCount = longAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }

                6 -> {
                    relatedGoods = relatedGoodsAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }

                7 -> {
                    relatedSellOrderIds = relatedSellOrderIdsAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }

                8 -> {
                    relatedAuctionSellOrderIds = relatedSellOrderIdsAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }

                9 -> {
                    liked = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }

                10 -> {
                    pictures = picturesAdapter.fromJson(reader)
                    mask0 = mask0 and 1024.inv()
                }

                11 -> {
                    onTop = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 2048.inv()
                }

                12 -> {
                    totalLikeCount = totalLikeCountAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("totalLikeCount", "ups_num", reader)
                    mask0 = mask0 and 4096.inv()
                }

                // Like author_id, no mask bit: bit 13 (8192) stays set and absence is checked
                // after the loop.
                13 -> topicId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("topicId", "social_topic_id", reader)

                14 -> {
                    publishTimeSeconds = longAdapter.fromJson(reader)
                    mask0 = mask0 and 16384.inv()
                }

                15 -> {
                    shareData = shareDataAdapter.fromJson(reader)
                    // From index 15 on the mask is written in hex; 0xffff7fff clears bit 15
                    // (32768) just as the decimal forms clear lower bits.
                    mask0 = mask0 and 0xffff7fff.toInt()
                }

                16 -> {
                    rawTotalCommentCount = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }

                17 -> {
                    vote = voteAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }

                18 -> {
                    state = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }

                19 -> {
                    lastReplyTime = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }

                20 -> {
                    recommend = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("recommend", "recommend", reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }

                21 -> {
                    hasFollowed = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }

                22 -> {
                    browseTimeSeconds = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed: the name and its whole value, even a nested object,
                    // are consumed so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        // Any keys still unread would make this throw.
        reader.endObject()

        // When every defaulted key was seen, only the bits of authorId (2) and topicId (8192) plus
        // the unused bits 23 to 31 (0xff800000) remain, giving 0xff802002. The as casts cannot
        // fail then, since each of those variables was assigned a non-null value.
        if (mask0 == 0xff802002.toInt()) {
            // Every parameter with a default value was read, so the primary constructor is called directly
            return TopicPost(
                id = id as String,
                authorId = authorId ?: throw Util.missingProperty("authorId", "author_id", reader),
                bookmarked = bookmarked as Boolean,
                commentable = commentable as Boolean,
                content = content,
                forwardsCount = forwardsCount,
                relatedGoods = relatedGoods,
                relatedSellOrderIds = relatedSellOrderIds,
                relatedAuctionSellOrderIds = relatedAuctionSellOrderIds,
                liked = liked,
                pictures = pictures,
                onTop = onTop,
                totalLikeCount = totalLikeCount as Long,
                topicId = topicId ?: throw Util.missingProperty("topicId", "social_topic_id", reader),
                publishTimeSeconds = publishTimeSeconds,
                shareData = shareData,
                rawTotalCommentCount = rawTotalCommentCount,
                vote = vote,
                state = state,
                lastReplyTime = lastReplyTime,
                recommend = recommend as Boolean,
                hasFollowed = hasFollowed,
                browseTimeSeconds = browseTimeSeconds
            )
        }
        // Reflectively invoke the synthetic constructor that fills in the missing default values
        val constructorRef_ = this.constructorRef ?: TopicPost::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java, Long::class.javaObjectType, List::class.java, List::class.java, List::class.java, Boolean::class.javaObjectType, List::class.java, Boolean::class.javaObjectType, Long::class.javaPrimitiveType, String::class.java, Long::class.javaObjectType, ShareData::class.java, Long::class.javaObjectType, Vote::class.java, String::class.java, Long::class.javaObjectType, Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType, Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
        // Arguments follow the parameter types given to getDeclaredConstructor; the last two are
        // the mask and the marker slot the default-arguments constructor expects. Example: a
        // payload with only id, author_id and social_topic_id leaves the bookmarked, ups_num and
        // other defaulted bits set, so those take TopicPost's defaults.
        return constructorRef_.newInstance(id,
                authorId ?: throw Util.missingProperty("authorId", "author_id", reader), bookmarked, commentable,
                content, forwardsCount, relatedGoods, relatedSellOrderIds,
                relatedAuctionSellOrderIds, liked, pictures, onTop, totalLikeCount,
                topicId ?: throw Util.missingProperty("topicId", "social_topic_id", reader),
                publishTimeSeconds, shareData, rawTotalCommentCount, vote, state, lastReplyTime,
                recommend, hasFollowed, browseTimeSeconds, mask0, null)
    }

    /**
     * Writes all 23 keys in the same order as options; null-valued ones are written or dropped
     * according to the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: TopicPost?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("author_id")
        stringAdapter.toJson(writer, value_.authorId)
        writer.name("bookmarked")
        booleanAdapter.toJson(writer, value_.bookmarked)
        writer.name("comment_state")
        booleanAdapter.toJson(writer, value_.commentable)
        writer.name("content")
        nullableStringAdapter.toJson(writer, value_.content)
        writer.name("forwards")
        longAdapter.toJson(writer, value_.forwardsCount)
        writer.name("goods_list")
        relatedGoodsAdapter.toJson(writer, value_.relatedGoods)
        writer.name("sell_orders")
        relatedSellOrderIdsAdapter.toJson(writer, value_.relatedSellOrderIds)
        writer.name("auction_sell_orders")
        relatedSellOrderIdsAdapter.toJson(writer, value_.relatedAuctionSellOrderIds)
        writer.name("liked")
        nullableBooleanAdapter.toJson(writer, value_.liked)
        writer.name("pictures")
        picturesAdapter.toJson(writer, value_.pictures)
        writer.name("top")
        nullableBooleanAdapter.toJson(writer, value_.onTop)
        writer.name("ups_num")
        totalLikeCountAdapter.toJson(writer, value_.totalLikeCount)
        writer.name("social_topic_id")
        stringAdapter.toJson(writer, value_.topicId)
        writer.name("publish_time")
        longAdapter.toJson(writer, value_.publishTimeSeconds)
        writer.name("share_data")
        shareDataAdapter.toJson(writer, value_.shareData)
        writer.name("replies")
        longAdapter.toJson(writer, value_.rawTotalCommentCount)
        writer.name("vote")
        voteAdapter.toJson(writer, value_.vote)
        writer.name("state")
        nullableStringAdapter.toJson(writer, value_.state)
        writer.name("last_comment_time")
        longAdapter.toJson(writer, value_.lastReplyTime)
        writer.name("recommend")
        booleanAdapter.toJson(writer, value_.recommend)
        writer.name("has_followed")
        nullableBooleanAdapter.toJson(writer, value_.hasFollowed)
        writer.name("browse_time")
        longAdapter.toJson(writer, value_.browseTimeSeconds)
        writer.endObject()
    }
}
