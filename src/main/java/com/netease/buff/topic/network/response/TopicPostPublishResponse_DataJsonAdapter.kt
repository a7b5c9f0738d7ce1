/*
 * Converts TopicPostPublishResponse.Data to and from JSON. fromJson collects the six keys into
 * locals and tracks in a bit mask which optional ones appeared. When all appeared it calls the
 * primary constructor directly; otherwise it calls Data's default-arguments constructor through
 * reflection so Kotlin fills in defaults for the missing ones. That reflective constructor is
 * looked up once and cached, and toJson writes all six keys in a fixed order.
 */
package com.netease.buff.topic.network.response

import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.topic.model.Topic
import com.netease.buff.topic.model.TopicPost
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class TopicPostPublishResponse_DataJsonAdapter(moshi: Moshi) :
    JsonAdapter<TopicPostPublishResponse.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("social_topic_infos", "items",
        "goods_infos", "user_infos", "sell_orders_info", "auction_sell_orders_info")

    /**
     * Keyed maps are read with parameterized types built by Types, so Moshi can pick the adapter
     * for the map values.
     */
    private val topicInfoAdapter: JsonAdapter<Map<String, Topic>> =
        moshi.adapter<Map<String, Topic>>(Types.newParameterizedType(Map::class.java, String::class.java,
            Topic::class.java), emptySet(), "topicInfo")

    private val itemsAdapter: JsonAdapter<List<TopicPost>> =
        moshi.adapter<List<TopicPost>>(Types.newParameterizedType(List::class.java, TopicPost::class.java),
            emptySet(), "items")

    private val goodsInfosAdapter: JsonAdapter<Map<String, Goods>> =
        moshi.adapter<Map<String, Goods>>(Types.newParameterizedType(Map::class.java, String::class.java,
            Goods::class.java), emptySet(), "goodsInfos")

    private val userInfosAdapter: JsonAdapter<Map<String, BasicUser>> =
        moshi.adapter<Map<String, BasicUser>>(Types.newParameterizedType(Map::class.java, String::class.java,
            BasicUser::class.java), emptySet(), "userInfos")

    /**
     * The same adapter also decodes auction_sell_orders_info, since both maps hold SellOrder
     * values.
     */
    private val sellOrderInfosAdapter: JsonAdapter<Map<String, SellOrder>> =
        moshi.adapter<Map<String, SellOrder>>(Types.newParameterizedType(Map::class.java, String::class.java,
            SellOrder::class.java), emptySet(), "sellOrderInfos")

    /**
     * Caches the reflective default-arguments constructor; if two threads miss at once, each looks
     * it up and stores the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<TopicPostPublishResponse.Data>? = null

    override fun fromJson(reader: JsonReader): TopicPostPublishResponse.Data {
        var topicInfo: Map<String, Topic>? = null
        var items: List<TopicPost>? = null
        var goodsInfos: Map<String, Goods>? = null
        var userInfos: Map<String, BasicUser>? = null
        var sellOrderInfos: Map<String, SellOrder>? = null
        var auctionOrderInfos: Map<String, SellOrder>? = null
        // Starts with all 32 bits set; each optional key that is read clears its bit (topicInfo
        // bit 0, goodsInfos bit 2, userInfos bit 3, sellOrderInfos bit 4, auctionOrderInfos bit
        // 5), while bit 1 for the required items is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    topicInfo = topicInfoAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("topicInfo", "social_topic_infos", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                // items has no default, so it takes no mask bit; a JSON null fails here, and a
                // missing key fails once the object is finished.
                1 -> items = itemsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
                    "items", reader)
                2 -> {
                    goodsInfos = goodsInfosAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("goodsInfos", "goods_infos", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    userInfos = userInfosAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("userInfos", "user_infos", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    sellOrderInfos = sellOrderInfosAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("sellOrderInfos", "sell_orders_info", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    auctionOrderInfos = sellOrderInfosAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("auctionOrderInfos", "auction_sell_orders_info", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffc2 is -1 with bits 0, 2, 3, 4 and 5 cleared, meaning every optional key was
        // present. If only goods_infos is missing, the mask is 0xffffffc6, bit 2 stays set, and
        // the else branch lets Data supply its default goodsInfos.
        return if (mask0 == 0xffffffc2.toInt()) {
            TopicPostPublishResponse.Data(
                topicInfo = topicInfo as MutableMap<String, Topic>,
                items = items ?: throw Util.missingProperty("items", "items", reader),
                goodsInfos = goodsInfos as MutableMap<String, Goods>,
                userInfos = userInfos as MutableMap<String, BasicUser>,
                sellOrderInfos = sellOrderInfos as MutableMap<String, SellOrder>,
                auctionOrderInfos = auctionOrderInfos as MutableMap<String, SellOrder>
            )
        } else {
            // The constructor takes the six properties, then the mask as an int and a trailing
            // marker parameter, which is why the call passes mask0 and a final null.
            val localConstructor: Constructor<TopicPostPublishResponse.Data> = this.constructorRef ?:
                TopicPostPublishResponse.Data::class.java.getDeclaredConstructor(Map::class.java,
                    List::class.java, Map::class.java, Map::class.java, Map::class.java, Map::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                }
            localConstructor.newInstance(
                topicInfo,
                items ?: throw Util.missingProperty("items", "items", reader),
                goodsInfos,
                userInfos,
                sellOrderInfos,
                auctionOrderInfos,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all six keys in the order of the options list; a null Data is refused unless the
     * adapter is wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: TopicPostPublishResponse.Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("social_topic_infos")
        topicInfoAdapter.toJson(writer, value_.topicInfo)
        writer.name("items")
        itemsAdapter.toJson(writer, value_.items)
        writer.name("goods_infos")
        goodsInfosAdapter.toJson(writer, value_.goodsInfos)
        writer.name("user_infos")
        userInfosAdapter.toJson(writer, value_.userInfos)
        writer.name("sell_orders_info")
        sellOrderInfosAdapter.toJson(writer, value_.sellOrderInfos)
        writer.name("auction_sell_orders_info")
        sellOrderInfosAdapter.toJson(writer, value_.auctionOrderInfos)
        writer.endObject()
    }

    /**
     * Capacity 51 matches the built string's length.
     */
    public override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("TopicPostPublishResponse.Data").append(')')
    }
}
