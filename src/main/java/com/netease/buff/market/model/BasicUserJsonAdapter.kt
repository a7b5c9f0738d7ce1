/*
 * Reads and writes BasicUser as a JSON object with Moshi, mapping eleven wire keys to its
 * properties. fromJson collects each key into a local and records in mask0 which of the eight
 * constructor parameters appeared. If all eight appeared it calls the constructor directly;
 * otherwise it calls a defaults constructor found by reflection and cached in constructorRef.
 * storeEnabled, remark and tag are then assigned on the built object. toJson writes the same keys
 * back in the order of options, reusing the same field adapters.
 */
package com.netease.buff.market.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import level.UserLevel

class BasicUserJsonAdapter(moshi: Moshi) : JsonAdapter<BasicUser>() {
    /**
     * selectName returns the position of a key in this list, so this order fixes the numbers in
     * the when of fromJson; a key not in the list gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("user_id", "avatar",
            "avatar_safe", "ip_location", "nickname", "v_types", "is_auto_accept",
            "active_level", "__androidLocal__storeEnabled", "remark", "tag")

    /**
     * Non-null String adapter shared by user_id and nickname; a JSON null for either makes
     * fromJson throw through the unexpectedNull check after the read.
     */
    private val idAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "id")

    /**
     * Shared by avatar, avatar_safe, ip_location, remark and tag, which all take a nullable String.
     */
    private val avatarRawAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "avatarRaw")

    private val vipTypesAdapter: JsonAdapter<List<String>?> = moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "vipTypes")

    private val isAutoAcceptAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isAutoAccept")

    private val levelAdapter: JsonAdapter<UserLevel?> = moshi.adapter<UserLevel?>(UserLevel::class.java,
            emptySet(), "level")

    /**
     * Boolean::class.java is the primitive type here, unlike the boxed javaObjectType used for
     * is_auto_accept.
     */
    private val storeEnabledAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "storeEnabled")

    // Cached synthetic constructor that fills in defaults for absent properties
    @Volatile
    private var constructorRef: Constructor<BasicUser>? = null

    public override fun fromJson(reader: JsonReader): BasicUser {
        var id: String? = null
        var avatarRaw: String? = null
        var avatarSafe: String? = null
        var ipLocation: String? = null
        var nickname: String? = null
        var vipTypes: List<String>? = null
        var isAutoAccept: Boolean? = null
        var level: UserLevel? = null
        var storeEnabled: Boolean? = null
        var remark: String? = null
        // remarkRead and tagRead tell a key sent as null apart from an absent key, so only a key
        // that was present overwrites the value BasicUser already holds.
        var remarkRead = false
        var tag: String? = null
        var tagRead = false
        // Bit n is cleared once the n-th constructor parameter has been read
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "user_id",
                            reader)
                    // Clears bit 0; the cases for keys 1 to 7 clear bits 1 to 7 the same way, each
                    // bit matching the position of its parameter in the constructor.
                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    avatarRaw = avatarRawAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }

                2 -> {
                    avatarSafe = avatarRawAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }

                3 -> {
                    ipLocation = avatarRawAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }

                4 -> {
                    nickname = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nickname",
                            "nickname", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }

                5 -> {
                    vipTypes = vipTypesAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }

                6 -> {
                    isAutoAccept = isAutoAcceptAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }

                7 -> {
                    level = levelAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }

                // storeEnabled has no mask bit because it is set after construction; an explicit
                // null throws, while an absent key leaves the local null so the later assignment
                // keeps the object's own value.
                8 -> storeEnabled = storeEnabledAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("storeEnabled", "__androidLocal__storeEnabled", reader)
                // remark and tag are not constructor parameters either.
                9 -> {
                    remark = avatarRawAdapter.fromJson(reader)
                    remarkRead = true
                }
                10 -> {
                    tag = avatarRawAdapter.fromJson(reader)
                    tagRead = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val basicUser: BasicUser

        // Equal only when bits 0 to 7 are all cleared, that is, when all eight constructor keys
        // were present. For example, a payload that lacks only v_types leaves mask0 at 0xffffff20
        // and takes the else branch. Cases 0 and 4 throw on null, so id and nickname cannot be
        // null when this branch runs.
        if (mask0 == 0xffffff00.toInt()) {
            val defaultsInstance = BasicUser.defaults
            basicUser = BasicUser(
                id = id as String,
                avatarRaw = avatarRaw,
                avatarSafe = avatarSafe,
                ipLocation = ipLocation,
                nickname = nickname as String,
                vipTypes = vipTypes,
                isAutoAccept = isAutoAccept,
                level = level
            )
        } else {
            // Looked up on first use and stored in the @Volatile field; two threads that both
            // arrive first may each look it up, and either result works. The trailing Int and
            // marker parameter types match the mask0 and null passed below.
            val localConstructor: Constructor<BasicUser> = this.constructorRef
                    ?: BasicUser::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, String::class.java, String::class.java,
                            String::class.java, List::class.java, Boolean::class.javaObjectType,
                            UserLevel::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

            // mask0 goes in unchanged: its set bits mark the parameters whose keys were absent,
            // and for those the constructor takes BasicUser's defaults instead of the nulls passed
            // here.
            basicUser = localConstructor.newInstance(
                id,
                avatarRaw,
                avatarSafe,
                ipLocation,
                nickname,
                vipTypes,
                isAutoAccept,
                level,
                mask0,
                null)
        }

        // Falls back to the value the new object already holds when __androidLocal__storeEnabled
        // was absent.
        basicUser.storeEnabled = storeEnabled ?: basicUser.storeEnabled
        if (remarkRead) basicUser.remark = remark
        if (tagRead) basicUser.tag = tag
        return basicUser
    }

    /**
     * Writes all eleven keys in a fixed order, storeEnabled, remark and tag included, so fromJson can
     * restore them.
     */
    public override fun toJson(writer: JsonWriter, value_: BasicUser?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each nullable property is handed to its adapter even when it is null, so how that null
        // is written is left to the adapter and the writer.
        writer.beginObject()
        writer.name("user_id")
        idAdapter.toJson(writer, value_.id)
        writer.name("avatar")
        avatarRawAdapter.toJson(writer, value_.avatarRaw)
        writer.name("avatar_safe")
        avatarRawAdapter.toJson(writer, value_.avatarSafe)
        writer.name("ip_location")
        avatarRawAdapter.toJson(writer, value_.ipLocation)
        writer.name("nickname")
        idAdapter.toJson(writer, value_.nickname)
        writer.name("v_types")
        vipTypesAdapter.toJson(writer, value_.vipTypes)
        writer.name("is_auto_accept")
        isAutoAcceptAdapter.toJson(writer, value_.isAutoAccept)
        writer.name("active_level")
        levelAdapter.toJson(writer, value_.level)
        writer.name("__androidLocal__storeEnabled")
        storeEnabledAdapter.toJson(writer, value_.storeEnabled)
        writer.name("remark")
        avatarRawAdapter.toJson(writer, value_.remark)
        writer.name("tag")
        avatarRawAdapter.toJson(writer, value_.tag)
        writer.endObject()
    }

    public override fun toString(): String {
        return "GeneratedJsonAdapter(BasicUser)"
    }
}
