/*
 * Converts MarketGoodsRouter.MarketGoodsActivityArg to and from JSON with Moshi. goodsId is
 * required, and the other five properties fall back to the class's default arguments when absent.
 * fromJson clears one bit in mask0 for each of those five properties it reads. If all five were
 * read, it calls the primary constructor directly. Otherwise it calls, through reflection, the
 * constructor Kotlin provides for default arguments, passing the mask so absent arguments get
 * their defaults. That reflective constructor is looked up once and cached. toJson always writes
 * all six names.
 */
package com.netease.buff.core.router

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MarketGoodsRouter_MarketGoodsActivityArgJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MarketGoodsRouter.MarketGoodsActivityArg>() {

    /**
     * The order here defines the selectName indices, 0 for goodsId through 5 for mode, and the
     * when branches in fromJson depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("goodsId",
            "headerData", "tab", "language", "marketFilterData", "mode")

    /**
     * One String adapter is shared by goodsId, headerData, language and marketFilterData. The
     * "goodsId" name only labels it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "goodsId")

    private val tabAdapter: JsonAdapter<MarketGoodsRouter.MarketGoodsTab> = moshi.adapter(MarketGoodsRouter.MarketGoodsTab::class.java,
            emptySet(), "tab")

    private val modeAdapter: JsonAdapter<MarketGoodsRouter.MarketGoodsMode> = moshi.adapter(MarketGoodsRouter.MarketGoodsMode::class.java,
            emptySet(), "mode")

    @Volatile
    private var constructorCache: Constructor<MarketGoodsRouter.MarketGoodsActivityArg>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"MarketGoodsRouter.MarketGoodsActivityArg"})"

    override fun fromJson(reader: JsonReader): MarketGoodsRouter.MarketGoodsActivityArg {
        var goodsId: String? = null
        var headerData: String? = null
        var tab: MarketGoodsRouter.MarketGoodsTab? = null
        var language: String? = null
        var marketFilterData: String? = null
        var mode: MarketGoodsRouter.MarketGoodsMode? = null
        // All bits start set. Bits 1 to 5 stand for headerData, tab, language, marketFilterData
        // and mode, and a bit still set means "use the default". Bit 0 stays set because goodsId
        // has no default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    goodsId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("goodsId", "goodsId", reader)
                1 -> {
                    headerData = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("headerData", "headerData", reader)
                    // 0xfffffffd clears only bit 1, so the read headerData is used instead of its
                    // default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    tab = tabAdapter.fromJson(reader)
                    // The bit is cleared even when tab is read as JSON null, so an explicit null
                    // is kept as null rather than replaced by the default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language", "language", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    marketFilterData = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("marketFilterData", "marketFilterData", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    mode = modeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "mode", reader)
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
        // 0xffffffc1 is -1 with bits 1 through 5 cleared, and mask0 reaches it only when all five
        // were read. For example, if mode was missing, bit 5 stays set, mask0 is 0xffffffe1, and
        // the reflective path fills in mode's default.
        if (mask0 == 0xffffffc1.toInt()) {
            // The non-null casts hold here because each of those properties was read, and each
            // read either assigned a non-null value or threw.
            return MarketGoodsRouter.MarketGoodsActivityArg(
                    goodsId = goodsId ?: throw Util.missingProperty("goodsId", "goodsId", reader),
                    headerData = headerData as String,
                    tab = tab,
                    language = language as String,
                    marketFilterData = marketFilterData as String,
                    mode = mode as MarketGoodsRouter.MarketGoodsMode
            )
        } else {
            // The parameter types must match the primary constructor's, followed by the Int mask
            // and the marker type. The first successful lookup is stored in constructorCache.
            val localConstructor = constructorCache ?: MarketGoodsRouter.MarketGoodsActivityArg::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, MarketGoodsRouter.MarketGoodsTab::class.java, String::class.java, String::class.java, MarketGoodsRouter.MarketGoodsMode::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorCache = it }
            // Absent properties are passed as null with their mask bit still set, and the trailing
            // null fills the marker parameter. A missing goodsId throws while the arguments are
            // built, before the constructor is invoked.
            return localConstructor.newInstance(
                    goodsId ?: throw Util.missingProperty("goodsId", "goodsId", reader),
                    headerData, tab, language, marketFilterData, mode, mask0, null)
        }
    }

    /**
     * A null value throws, so callers that need JSON null must wrap this adapter with nullSafe().
     * tab is passed to its adapter even when it is null.
     */
    override fun toJson(writer: JsonWriter, value_: MarketGoodsRouter.MarketGoodsActivityArg?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("goodsId")
        stringAdapter.toJson(writer, value_.goodsId)
        writer.name("headerData")
        stringAdapter.toJson(writer, value_.headerData)
        writer.name("tab")
        tabAdapter.toJson(writer, value_.tab)
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.name("marketFilterData")
        stringAdapter.toJson(writer, value_.marketFilterData)
        writer.name("mode")
        modeAdapter.toJson(writer, value_.mode)
        writer.endObject()
    }
}
