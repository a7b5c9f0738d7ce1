/*
 * Models a JSON-serializable picture entry for a publish draft, tagged by a type string and
 * carrying at most one of three optional payloads: a local file URI, a remote URL, or emoji data.
 * itemType maps the stored string to Type, and localFile resolves the URI through FileUtils only
 * for LOCAL items. isValid combines both to reject unknown types, items with no payload, and local
 * items whose file is unresolved or no longer exists.
 */
package com.netease.buff.discovery.publish.tool.model

import android.net.Uri
import files.FileUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.File
import java.util.UUID
import sv.ValueProvider
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class PublishPicItem(
    @Json(name = "id")
    val id: String,
    @Json(name = "type")
    val typeValue: String,

    @Json(name = "local_data")
    val localData: LocalData? = null,
    @Json(name = "url_data")
    val urlData: UrlData? = null,
    @Json(name = "emoji")
    val emoji: EmojiData? = null
) : UniqueIdentifiable {

    /**
     * Each value is compared exactly against typeValue, so an unrecognised or differently cased
     * string yields a null type.
     */
    enum class Type(override val value: String) : ValueProvider {
        LOCAL("local"),
        URL("url"),
        EMOJI("emoji")
    }

    @JsonClass(generateAdapter = true)
    data class LocalData(
        @Json(name = "file_uri_str")
        val fileUriStr: String? = null
    )

    @JsonClass(generateAdapter = true)
    data class UrlData(
        @Json(name = "url")
        val url: String,
        @Json(name = "static")
        val static: Boolean
    )

    @JsonClass(generateAdapter = true)
    data class EmojiData(
        @Json(name = "url")
        val url: String,
        @Json(name = "static")
        val staticImage: Boolean?,
        @Json(name = "is_emoji")
        val isEmoji: Boolean?,
        /** The emoji is shown blurred, or is not safe for work: a draft shows its placeholder instead. */
        @Json(name = "is_blurred")
        val isBlurred: Boolean = false,
        @Json(name = "is_nsfw")
        val isNsfw: Boolean = false
    ) {
        // Flags derived once from the nullable JSON values
        val isEmojiTrue = isEmoji == true
        /**
         * True only when static is explicitly false; a null value counts as not false.
         */
        val isStaticFalse = staticImage == false
    }

    override fun isValid(): Boolean {
            val itemType = itemType()
            if (itemType == null) {
                return false
            }
            if (localData == null && urlData == null && emoji == null) {
                return false
            }
            // Example: type "local" with only urlData set passes the payload check, but localFile
            // returns null, so the item is invalid; type "url" skips the file check entirely.
            if (itemType() == Type.LOCAL) {
                val file = localFile()
                if (file == null || !file.exists()) {
                    return false
                }
            }
            return true
        }

    /** [itemType] as a property. */
    val type: Type? get() = itemType()

    /** [localFile] as a property. */
    val file: File? get() = localFile()

    /** The [emoji] data. */
    val emojiData: EmojiData? get() = emoji

    fun itemType(): Type? {
        val typeValue = this.typeValue
        return Type.values().firstOrNull { it.value == typeValue }
    }

    fun localFile(): File? {
        if (itemType() == Type.LOCAL) {
            // A missing localData or a null URI string returns null before any parsing.
            val uriStr = localData?.fileUriStr ?: return null
            return FileUtils.uriToFile(Uri.parse(uriStr))
        }
        return null
    }

    companion object {
        /**
         * Returns a fresh random UUID string on each call, suitable for a new item's id.
         */
        fun randomId(): String {
            return UUID.randomUUID().toString()
        }
    }
}
