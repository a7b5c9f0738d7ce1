/*
 * Reads and writes ReplyEditor as JSON objects keyed by the names in options. fromJson walks the
 * object once and stores each known key in a local. For each constructor parameter that has a
 * default, it clears a bit in mask0 when that key is read. If every defaulted value was seen, it
 * calls the full constructor. Otherwise it calls a reflective defaults constructor with the mask,
 * so absent parameters get their declared defaults. posted is not a constructor argument and is
 * assigned after construction, while toJson writes every key in a fixed order.
 */
package com.netease.buff.comment_reply.model

import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReplyEditorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReplyEditor>() {

    /**
     * The order here sets the index that selectName returns, which the when branches in fromJson
     * match. Adding or moving a key means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "content",
        "pictures",
        "allow_add_sell_order",
        "sell_orders",
        "target_type",
        "target_id",
        "commentId",
        "toUser",
        "replyId",
        "origin_poster_id",
        "posted"
    )

    /**
     * Shared by content, target_type, target_id and commentId. A null from it for any of these
     * keys throws.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "content"
    )

    private val picturesAdapter: JsonAdapter<List<CommentPicture>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            CommentPicture::class.java
        ),
        emptySet(),
        "pictures"
    )

    private val allowAddSellOrderAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "allowAddSellOrder"
    )

    private val sellOrdersAdapter: JsonAdapter<List<SellOrder>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            SellOrder::class.java
        ),
        emptySet(),
        "sellOrders"
    )

    private val toUserAdapter: JsonAdapter<BasicUser> = moshi.adapter(
        BasicUser::class.java,
        emptySet(),
        "toUser"
    )

    /**
     * Also used for origin_poster_id. Unlike the other string keys, a JSON null is kept as null
     * here.
     */
    private val replyIdAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "replyId"
    )

    private val displayAdapter: JsonAdapter<ReplyDisplay> = moshi.adapter(
        ReplyDisplay::class.java,
        emptySet(),
        "posted"
    )

    @Volatile
    private var constructor: Constructor<ReplyEditor>? = null

    override fun fromJson(reader: JsonReader): ReplyEditor {
        // All bits start set, meaning "use the default". Bit n is cleared when constructor
        // parameter n is read, and only parameters 1, 2, 3, 7, 8 and 9 have defaults, so those are
        // the only bits that change.
        var mask0: Int = -1

        reader.beginObject()

        var content: String? = null
        var pictures: List<CommentPicture>? = null
        // This is only a placeholder: if the key is absent, its bit stays set and the constructor
        // replaces this value with the declared default.
        var allowAddSellOrder: Boolean = false
        var sellOrders: List<SellOrder>? = null
        var targetType: String? = null
        var targetId: String? = null
        var commentId: String? = null
        var toUser: BasicUser? = null
        var replyId: String? = null
        var originPosterId: String? = null

        // Tracks whether the key appeared, so an explicit null can be told apart from absence.
        var postedSet: Boolean = false
        var posted: ReplyDisplay? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // content has no default and no mask bit, and its presence is checked after
                    // the loop. A JSON null fails here at once.
                    content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "content",
                        "content",
                        reader
                    )
                }

                1 -> {
                    pictures = picturesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "pictures",
                        "pictures",
                        reader
                    )
                    // Clears bit 1, the pictures parameter.
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    allowAddSellOrder = allowAddSellOrderAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "allowAddSellOrder",
                        "allow_add_sell_order",
                        reader
                    )
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    sellOrders = sellOrdersAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "sellOrders",
                        "sell_orders",
                        reader
                    )
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }

                4 -> {
                    targetType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "targetType",
                        "target_type",
                        reader
                    )
                }

                5 -> {
                    targetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "targetId",
                        "target_id",
                        reader
                    )
                }

                6 -> {
                    commentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "commentId",
                        "commentId",
                        reader
                    )
                }

                7 -> {
                    // A JSON null is accepted here and still clears bit 7, so null is passed as
                    // given rather than defaulted.
                    toUser = toUserAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }

                8 -> {
                    replyId = replyIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }

                9 -> {
                    originPosterId = replyIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFDFF.toInt()
                }

                10 -> {
                    posted = displayAdapter.fromJson(reader)
                    postedSet = true
                }
            }
        }

        reader.endObject()

        val result: ReplyEditor
        // Every parameter with a default value was present in the JSON
        if (mask0 == 0xFFFFFC71.toInt()) {
            // Required keys without defaults are checked in both branches. A missing one throws
            // with both the Kotlin name and the JSON key.
            if (content == null) throw Util.missingProperty(
                "content",
                "content",
                reader
            )
            if (targetType == null) throw Util.missingProperty(
                "targetType",
                "target_type",
                reader
            )
            if (targetId == null) throw Util.missingProperty(
                "targetId",
                "target_id",
                reader
            )
            if (commentId == null) throw Util.missingProperty(
                "commentId",
                "commentId",
                reader
            )
            result = ReplyEditor(
                content,
                pictures as List<CommentPicture>,
                allowAddSellOrder,
                sellOrders as List<SellOrder>,
                targetType,
                targetId,
                commentId,
                toUser,
                replyId,
                originPosterId
            )
        } else {
            // The parameter list mirrors the primary constructor, followed by an Int for the mask
            // and the marker type. The types must match exactly or the lookup fails.
            val localConstructor = this.constructor
                ?: ReplyEditor::class.java.getDeclaredConstructor(
                    String::class.java,
                    List::class.java,
                    Boolean::class.javaPrimitiveType,
                    List::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    BasicUser::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructor = it }
            if (content == null) throw Util.missingProperty(
                "content",
                "content",
                reader
            )
            if (targetType == null) throw Util.missingProperty(
                "targetType",
                "target_type",
                reader
            )
            if (targetId == null) throw Util.missingProperty(
                "targetId",
                "target_id",
                reader
            )
            if (commentId == null) throw Util.missingProperty(
                "commentId",
                "commentId",
                reader
            )
            // Passing mask0 makes the constructor use defaults for every parameter whose bit is
            // still set, ignoring the null or false placeholders passed for them. The final null
            // fills the marker slot.
            result = localConstructor.newInstance(
                content,
                pictures,
                allowAddSellOrder,
                sellOrders,
                targetType,
                targetId,
                commentId,
                toUser,
                replyId,
                originPosterId,
                mask0,
                null
            ) as ReplyEditor
        }

        // Assigned only when the key was present, so an absent key leaves the property's own
        // initial value.
        if (postedSet) {
            result.posted = posted
        }

        return result
    }

    override fun toJson(writer: JsonWriter, value_: ReplyEditor?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Writes every property, posted included, in the same order as options.
        writer.beginObject()

        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.name("pictures")
        picturesAdapter.toJson(writer, value_.pictures)
        writer.name("allow_add_sell_order")
        allowAddSellOrderAdapter.toJson(writer, value_.allowAddSellOrder)
        writer.name("sell_orders")
        sellOrdersAdapter.toJson(writer, value_.sellOrders)
        writer.name("target_type")
        stringAdapter.toJson(writer, value_.targetType)
        writer.name("target_id")
        stringAdapter.toJson(writer, value_.targetId)
        writer.name("commentId")
        stringAdapter.toJson(writer, value_.commentId)
        writer.name("toUser")
        toUserAdapter.toJson(writer, value_.toUser)
        writer.name("replyId")
        replyIdAdapter.toJson(writer, value_.replyId)
        writer.name("origin_poster_id")
        replyIdAdapter.toJson(writer, value_.originPosterId)
        writer.name("posted")
        displayAdapter.toJson(writer, value_.posted)

        writer.endObject()
    }

    /**
     * 33 is the exact length of the resulting text, so the builder never has to grow.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(")
        append("ReplyEditor")
        append(')')
    }
}
