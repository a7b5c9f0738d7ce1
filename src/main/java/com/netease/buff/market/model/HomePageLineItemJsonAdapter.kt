/*
 * Converts HomePageLineItem objects to and from JSON objects with Moshi, using one field adapter
 * per property, each obtained once from the Moshi instance when the adapter is built. fromJson
 * matches each key against a fixed name table and stores the decoded value in a local. For every
 * property that has a Kotlin default, it also clears a bit in a mask. When all seven defaulted
 * properties were read, it calls the constructor directly; otherwise it calls the defaults
 * constructor through reflection, passing the mask so missing properties take their defaults.
 * toJson writes all nine properties in the table's order.
 */
package com.netease.buff.market.model

import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.network.response.HomePageResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomePageLineItemJsonAdapter(moshi: Moshi) : JsonAdapter<HomePageLineItem>() {

    /**
     * Name table for selectName; a key's index here is the branch taken in fromJson and also the
     * constructor parameter position whose mask bit that branch clears.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "type", "title", "entry", "sellOrders", "marketGoods", "topBanners", "homePageItem", "headerPosition")

    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val typeAdapter: JsonAdapter<HomePageLineItem.LineType> =
        moshi.adapter(HomePageLineItem.LineType::class.java, emptySet(), "type")

    private val titleAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

    private val entryAdapter: JsonAdapter<Entry?> = moshi.adapter(Entry::class.java, emptySet(), "entry")

    private val sellOrdersAdapter: JsonAdapter<List<SellOrder>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SellOrder::class.java), emptySet(), "sellOrders")

    private val marketGoodsAdapter: JsonAdapter<List<MarketGoods>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MarketGoods::class.java), emptySet(), "marketGoods")

    private val topBannersAdapter: JsonAdapter<List<HomePageResponse.TopBanner>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HomePageResponse.TopBanner::class.java), emptySet(), "topBanners")

    private val homePageItemAdapter: JsonAdapter<HomePageItem?> = moshi.adapter(HomePageItem::class.java, emptySet(), "homePageItem")

    private val headerPositionAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "headerPosition")

    /**
     * Defaults constructor, looked up on the first object that lacks a defaulted key and reused
     * afterwards; volatile so a reference written by one thread is seen by others, and concurrent
     * first lookups each store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<HomePageLineItem>? = null

    override fun fromJson(reader: JsonReader): HomePageLineItem {
        var id: String? = null
        var type: HomePageLineItem.LineType? = null
        var title: String? = null
        var entry: Entry? = null
        var sellOrders: List<SellOrder>? = null
        var marketGoods: List<MarketGoods>? = null
        var topBanners: List<HomePageResponse.TopBanner>? = null
        var homePageItem: HomePageItem? = null
        // Starts at 0 rather than null; when the key is absent this placeholder is passed to the
        // defaults constructor, whose set mask bit makes it use the declared default instead.
        var headerPosition: Int? = 0

        // All bits set means every defaulted parameter is still missing; bits 2 to 8 are cleared
        // as title through headerPosition are read, while bits 0 and 1 (id, type) are never
        // cleared because those parameters have no default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returns -1 for a key not in the table without consuming it, so
                    // the name must be skipped before its value.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for id or type fails here at once, while an absent key fails only
                // after the object ends, through missingProperty.
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                2 -> {
                    title = titleAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    entry = entryAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    // The three list properties reject an explicit null value, unlike title, entry
                    // and homePageItem, which accept null and still count as read.
                    sellOrders = sellOrdersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sellOrders", "sellOrders", reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    marketGoods = marketGoodsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("marketGoods", "marketGoods", reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    topBanners = topBannersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topBanners", "topBanners", reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    homePageItem = homePageItemAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    headerPosition = headerPositionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("headerPosition", "headerPosition", reader)
                    mask = mask and 0xfffffeff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffe03 leaves only bits 0, 1 and 9 upward set, so it matches exactly when bits 2 to
        // 8 were all cleared, that is, when every defaulted key appeared. Example: an object
        // missing only entry keeps bit 3 set, gives 0xfffffe0b and takes the reflective branch.
        if (mask == 0xfffffe03.toInt()) {

            // Every defaulted key was read, so the lists and headerPosition are non-null here and
            // the plain constructor is called without reflection.
            return HomePageLineItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                title = title,
                entry = entry,
                sellOrders = sellOrders as MutableList<SellOrder>,
                marketGoods = marketGoods as MutableList<MarketGoods>,
                topBanners = topBanners as MutableList<HomePageResponse.TopBanner>,
                homePageItem = homePageItem,
                headerPosition = headerPosition!!
            )
        } else {

            // Parameter types mirror the primary constructor, followed by the Int mask and the
            // marker type that together identify the Kotlin defaults constructor.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<HomePageLineItem> =
                this.constructorRef ?: HomePageLineItem::class.java.getDeclaredConstructor(
                    String::class.java,
                    HomePageLineItem.LineType::class.java,
                    String::class.java,
                    Entry::class.java,
                    List::class.java,
                    List::class.java,
                    List::class.java,
                    HomePageItem::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The mask decides which of these arguments are ignored in favour of defaults; the
            // trailing null fills the marker parameter.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                title,
                entry,
                sellOrders,
                marketGoods,
                topBanners,
                homePageItem,
                headerPosition,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: HomePageLineItem?) {
        if (value_ == null) {
            // Null is rejected here; as the message says, nullable values need a wrapper around
            // this adapter.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Writes every property, nullable ones included, under the same names fromJson reads, so
        // this adapter can read its own output back.
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("type")
        typeAdapter.toJson(writer, value_.type)
        writer.name("title")
        titleAdapter.toJson(writer, value_.title)
        writer.name("entry")
        entryAdapter.toJson(writer, value_.entry)
        writer.name("sellOrders")
        sellOrdersAdapter.toJson(writer, value_.sellOrders)
        writer.name("marketGoods")
        marketGoodsAdapter.toJson(writer, value_.marketGoods)
        writer.name("topBanners")
        topBannersAdapter.toJson(writer, value_.topBanners)
        writer.name("homePageItem")
        homePageItemAdapter.toJson(writer, value_.homePageItem)
        writer.name("headerPosition")
        headerPositionAdapter.toJson(writer, value_.headerPosition)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"HomePageLineItem"})"
}
