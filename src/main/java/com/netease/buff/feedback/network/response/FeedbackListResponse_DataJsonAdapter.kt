/*
 * Converts the feedback-list JSON object to and from FeedbackListResponse.Data using Moshi.
 * fromJson matches each key to its index in options. It reads each value through an adapter shared
 * by all fields of the same type, and records in mask0 which defaulted fields appeared. After the
 * loop it either calls the Kotlin constructor directly or, when some defaulted field was absent,
 * calls a reflective defaults constructor cached in constructorCache. toJson writes the same ten
 * keys in the order of options.
 */
package com.netease.buff.feedback.network.response

import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.feedback.model.FeedbackEntry
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FeedbackListResponse_DataJsonAdapter(moshi: Moshi) : JsonAdapter<FeedbackListResponse.Data>() {
    /**
     * The position of each name here is the index selectName returns, so reordering this list
     * means renumbering the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("items",
            "page_num", "page_size", "total_count", "total_page", "announcement",
            "announcement_entry", "end_text", "empty_text", "has_unreplay")

    private val itemsAdapter: JsonAdapter<List<FeedbackEntry>> = moshi.adapter(Types.newParameterizedType(List::class.java, FeedbackEntry::class.java), emptySet(), "items")

    /**
     * One Int adapter is shared by the four paging fields, and one String adapter by announcement,
     * end_text and empty_text.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "pageNum")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "announcement")

    private val entryAdapter: JsonAdapter<Entry> = moshi.adapter(Entry::class.java, emptySet(), "announcementEntry")

    /**
     * Boolean is requested as the boxed type so has_unreplay can hold null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasPendingFeedback")

    @Volatile
    private var constructorCache: Constructor<FeedbackListResponse.Data>? = null

    override fun fromJson(reader: JsonReader): FeedbackListResponse.Data {
        var items: List<FeedbackEntry>? = null
        var pageNum: Int? = null
        var pageSize: Int? = null
        var totalCount: Int? = null
        var totalPage: Int? = null
        var announcement: String? = null
        var announcementEntry: Entry? = null
        var endText: String? = null
        var emptyText: String? = null
        var hasPendingFeedback: Boolean? = null
        // Each set bit tells the defaults constructor to use that parameter's default. Starting
        // from -1, all bits are set, and reading a field clears its bit: 32 for announcement, 128
        // for endText, 256 for emptyText and 512 for hasPendingFeedback.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Required field: an explicit JSON null fails here with unexpectedNull, while
                    // a missing key is only caught after the loop by missingProperty.
                    items = itemsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items", "items", reader)
                }
                1 -> {
                    pageNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageNum", "page_num", reader)
                }
                2 -> {
                    pageSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageSize", "page_size", reader)
                }
                3 -> {
                    totalCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalCount", "total_count", reader)
                }
                4 -> {
                    totalPage = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalPage", "total_page", reader)
                }
                5 -> {
                    // A JSON null is stored and still clears the bit, so an explicit null replaces
                    // the default instead of falling back to it.
                    announcement = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    // No mask bit is cleared for announcement_entry, so it is always passed as
                    // read, or as null when the key is absent.
                    announcementEntry = entryAdapter.fromJson(reader)
                }
                7 -> {
                    endText = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    emptyText = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    hasPendingFeedback = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFC5F is -1 with bits 32, 128, 256 and 512 cleared (sum 0x3A0), which happens only
        // when all four defaulted fields were present. For example, a missing end_text leaves 128
        // set, giving 0xFFFFFCDF and the reflective path.
        if (mask0 == 0xFFFFFC5F.toInt()) {
            // All parameters present, invoke constructor directly.
            return FeedbackListResponse.Data(
                    items = items ?: throw Util.missingProperty("items", "items", reader),
                    pageNum = pageNum ?: throw Util.missingProperty("pageNum", "page_num", reader),
                    pageSize = pageSize ?: throw Util.missingProperty("pageSize", "page_size", reader),
                    totalCount = totalCount ?: throw Util.missingProperty("totalCount",
                            "total_count", reader),
                    totalPage = totalPage ?: throw Util.missingProperty("totalPage", "total_page",
                            reader),
                    announcement = announcement,
                    announcementEntry = announcementEntry,
                    endText = endText,
                    emptyText = emptyText,
                    hasPendingFeedback = hasPendingFeedback
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<FeedbackListResponse.Data> = constructorCache
                    ?: FeedbackListResponse.Data::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, Entry::class.java, String::class.java, String::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
            // Arguments follow the declared parameter order, then mask0, then null in the
            // DEFAULT_CONSTRUCTOR_MARKER slot; required fields are still checked for absence
            // first.
            return localConstructor.newInstance(
                    items ?: throw Util.missingProperty("items", "items", reader),
                    pageNum ?: throw Util.missingProperty("pageNum", "page_num", reader),
                    pageSize ?: throw Util.missingProperty("pageSize", "page_size", reader),
                    totalCount ?: throw Util.missingProperty("totalCount", "total_count", reader),
                    totalPage ?: throw Util.missingProperty("totalPage", "total_page", reader),
                    announcement, announcementEntry, endText, emptyText, hasPendingFeedback,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FeedbackListResponse.Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in options order using the JSON names, not the Kotlin property names.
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
        writer.name("announcement")
        stringAdapter.toJson(writer, value_.announcement)
        writer.name("announcement_entry")
        entryAdapter.toJson(writer, value_.announcementEntry)
        writer.name("end_text")
        stringAdapter.toJson(writer, value_.endText)
        writer.name("empty_text")
        stringAdapter.toJson(writer, value_.emptyText)
        writer.name("has_unreplay")
        booleanAdapter.toJson(writer, value_.hasPendingFeedback)
        writer.endObject()
    }

    override fun toString(): String {
        // 47 is only the builder's initial capacity; the result names just the target type.
        return buildString(47) {
            append("GeneratedJsonAdapter(")
            append("FeedbackListResponse.Data")
            append(')')
        }
    }
}
