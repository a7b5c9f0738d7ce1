package ui.dialog

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.lang.reflect.Type

/**
 * The app's JSON codec (Moshi). It writes request bodies, intent and saved-state extras and
 * stored settings, and reads them back. Models with a generated `*JsonAdapter` use it; the
 * others are read by reflection.
 *
 * Callers reach it under several names (`json()`, `converter`, `parser()`, `store`, ...): each
 * is this same codec.
 */
object FormEncoder {

    val moshi: Moshi = Moshi.Builder()
        // A goods-page tab id is its wire number; unknown numbers become Undefined.
        .add(com.netease.buff.market_goods.model.Tab.TabSealedId::class.java, object : JsonAdapter<com.netease.buff.market_goods.model.Tab.TabSealedId>() {
            override fun fromJson(reader: com.squareup.moshi.JsonReader) = reader.nextInt().let { id ->
                com.netease.buff.market_goods.model.Tab.TabSealedId::class.sealedSubclasses.mapNotNull { it.objectInstance }.firstOrNull { it.id == id }
                    ?: com.netease.buff.market_goods.model.Tab.TabSealedId.Undefined(id)
            }
            override fun toJson(writer: com.squareup.moshi.JsonWriter, value: com.netease.buff.market_goods.model.Tab.TabSealedId?) { writer.value(value?.id) }
        })
        // A user's activity level is its number; a number that is no level reads as none.
        .add(level.UserLevel::class.java, object : JsonAdapter<level.UserLevel>() {
            override fun fromJson(reader: com.squareup.moshi.JsonReader): level.UserLevel? =
                if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) reader.nextNull() else level.UserLevel.forNumber(reader.nextString())
            override fun toJson(writer: com.squareup.moshi.JsonWriter, value: level.UserLevel?) {
                if (value == null) writer.nullValue() else writer.value(value.id.toLong())
            }
        })
        .add(KotlinJsonAdapterFactory())
        .build()

    fun moshi(): Moshi = moshi

    /** Writes any value (model, map, list, string, number) as JSON text. */
    fun encode(value: Any?): String = moshi.adapter(Any::class.java).serializeNulls().toJson(value)

    fun toJson(value: Any?): String = encode(value)

    fun <T> toJson(value: T?, type: Type): String = moshi.adapter<T>(type).toJson(value)

    fun toJsonString(value: Any?): String = encode(value)

    /** This value as JSON. */
    @JvmName("toJsonExtension")
    fun Any.toJson(): String = encode(this)

    fun encodeOut(value: Any?): String = encode(value)

    fun toForm(value: Any?): String = encode(value)

    fun encodeForm(value: Any?): String = encode(value)

    fun json(value: Any?): String = encode(value)

    fun <T> serialize(value: T?, type: Class<T>): String = toJson(value, type)

    fun <T> adapter(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)

    /**
     * Reads [json] as [type]; null when the text is not valid JSON of that shape.
     * [lenient] accepts relaxed JSON; [failOnUnknown] rejects names the type does not know.
     */
    fun <T> fromJson(json: String, type: Class<T>, lenient: Boolean = false, failOnUnknown: Boolean = false): T? =
        read(moshi.adapter(type), json, lenient, failOnUnknown)

    fun fromJson(json: String, type: Type, lenient: Boolean = false, failOnUnknown: Boolean = false): Any? =
        read(moshi.adapter<Any>(type), json, lenient, failOnUnknown)

    inline fun <reified T> fromJson(json: String): T? = fromJson(json, T::class.java)

    fun <T> parse(json: String, type: Class<T>, lenient: Boolean = false, failOnUnknown: Boolean = false): T? =
        fromJson(json, type, lenient, failOnUnknown)

    fun <T> decode(json: String, type: Class<T>, lenient: Boolean = false, failOnUnknown: Boolean = false): T? =
        fromJson(json, type, lenient, failOnUnknown)

    inline fun <reified T> decodeIn(json: String): T? = fromJson(json, T::class.java)

    fun <T> decodeIn(json: String, type: Class<T>, lenient: Boolean = false, failOnUnknown: Boolean = false): T? =
        fromJson(json, type, lenient, failOnUnknown)

    fun <T> fromForm(json: String, type: Class<T>, lenient: Boolean = false, failOnUnknown: Boolean = false): T? =
        fromJson(json, type, lenient, failOnUnknown)

    fun <T> deserialize(json: String, type: Class<T>, lenient: Boolean = false, failOnUnknown: Boolean = false): T? =
        fromJson(json, type, lenient, failOnUnknown)

    private fun <T> read(adapter: JsonAdapter<T>, json: String, lenient: Boolean, failOnUnknown: Boolean): T? {
        var a = adapter
        if (lenient) a = a.lenient()
        if (failOnUnknown) a = a.failOnUnknown()
        return try {
            a.fromJson(json)
        } catch (e: IOException) {
            null
        } catch (e: RuntimeException) {
            null
        }
    }

    // The names callers use to reach this codec.
    val json: FormEncoder get() = this
    fun json(): FormEncoder = this
    val converter: FormEncoder get() = this
    fun converter(): FormEncoder = this
    val parser: FormEncoder get() = this
    fun parser(): FormEncoder = this
    val instance: FormEncoder @JvmName("instanceValue") get() = this
    fun instance(): FormEncoder = this
    fun getInstance(): FormEncoder = this
    fun getDefault(): FormEncoder = this
    val store: FormEncoder get() = this
    val serializer: FormEncoder get() = this
    val gson: FormEncoder get() = this
    fun gson(): FormEncoder = this
    fun decoder(): FormEncoder = this
    fun getJsonHelper(): FormEncoder = this
    fun jsonConverter(): FormEncoder = this
    fun jsonConfig(): FormEncoder = this
}
