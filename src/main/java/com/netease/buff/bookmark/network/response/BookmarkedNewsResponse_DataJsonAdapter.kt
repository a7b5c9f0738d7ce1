/*
 * Converts BookmarkedNewsResponse.Data to and from JSON with Moshi. fromJson walks the object
 * once, decoding each of the five known keys into a nullable local, and only after endObject
 * checks that all five were seen. Every field is required, so a JSON null throws while the value
 * is read, and a missing key throws when Data is constructed. toJson emits the same five keys in a
 * fixed order.
 */
package com.netease.buff.bookmark.network.response

import com.netease.buff.bookmark.model.BookmarkedNews
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BookmarkedNewsResponse_DataJsonAdapter(
        moshi: Moshi
) : JsonAdapter<BookmarkedNewsResponse.Data>() {
    /**
     * Indices 0 to 4 of this list are the values that the when in fromJson matches on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("items", "page_num",
            "page_size", "total_count", "total_page")

    /**
     * The adapter is built for the parameterized type List<BookmarkedNews>, so decoding each
     * element is left to the adapter Moshi resolves for BookmarkedNews.
     */
    private val itemsAdapter: JsonAdapter<List<BookmarkedNews>> =
            moshi.adapter<List<BookmarkedNews>>(Types.newParameterizedType(List::class.java,
            BookmarkedNews::class.java), emptySet(), "items")

    /**
     * A single Int adapter is shared by all four paging counters.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
            "pageNum")

    override fun fromJson(reader: JsonReader): BookmarkedNewsResponse.Data {
        var items: List<BookmarkedNews>? = null
        var pageNum: Int? = null
        var pageSize: Int? = null
        var totalCount: Int? = null
        var totalPage: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    items = itemsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
                            "items", reader)
                }
                1 -> {
                    pageNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageNum",
                            "page_num", reader)
                }
                2 -> {
                    pageSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageSize",
                            "page_size", reader)
                }
                3 -> {
                    totalCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "totalCount", "total_count", reader)
                }
                4 -> {
                    totalPage = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "totalPage", "total_page", reader)
                }
                -1 -> {
                    // Unrecognised keys are consumed and dropped, so extra fields sent by the
                    // server are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"items":[],"page_num":1,"page_size":20,"total_count":0} lacks total_page, so
        // construction throws a missing-property error for totalPage even though the other four
        // fields parsed.
        return BookmarkedNewsResponse.Data(
                items = items ?: throw Util.missingProperty("items", "items", reader),
                pageNum = pageNum ?: throw Util.missingProperty("pageNum", "page_num", reader),
                pageSize = pageSize ?: throw Util.missingProperty("pageSize", "page_size", reader),
                totalCount = totalCount ?: throw Util.missingProperty("totalCount", "total_count",
                        reader),
                totalPage = totalPage ?: throw Util.missingProperty("totalPage", "total_page",
                        reader)
        )
    }

    /**
     * Only a null Data object is rejected; every field is non-null, so all five keys are always
     * written.
     */
    override fun toJson(writer: JsonWriter, value_: BookmarkedNewsResponse.Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("items")
        itemsAdapter.toJson(writer, value_.items)
        writer.name("page_num")
        intAdapter.toJson(writer, value_.pageNum)
        writer.name("page_size")
        intAdapter.toJson(writer, value_.pageSize)
        writer.name("total_count")
        intAdapter.toJson(writer, value_.totalCount)
        writer.name("total_page")
        intAdapter.toJson(writer, value_.totalPage)
        writer.endObject()
    }

    /**
     * The capacity of 49 is the exact length of the text: 21 characters for the prefix, 27 for
     * "BookmarkedNewsResponse.Data" and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("BookmarkedNewsResponse.Data").append(')')
    }
}
