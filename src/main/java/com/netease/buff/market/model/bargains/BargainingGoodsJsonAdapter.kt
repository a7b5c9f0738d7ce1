/*
 * Turns one JSON object into a BargainingGoods and back, using Moshi adapters built once per field
 * in the constructor. fromJson reads keys in any order into local nullable variables, matching
 * each name against a fixed option list by index. It records which of four defaultable fields were
 * present in a bit mask, then either calls the primary constructor directly or a reflective
 * defaults constructor that fills in the absent ones. The goods field is not a constructor
 * parameter; it is assigned afterwards, and only when its key was seen. toJson writes every field
 * under the same JSON names, including goods under "__android_goods".
 */
package com.netease.buff.market.model.bargains

import com.netease.buff.market.model.AssetExtraRemark
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.Goods
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BargainingGoodsJsonAdapter(moshi: Moshi) : JsonAdapter<BargainingGoods>() {
   /**
    * The order of names here fixes the index that selectName returns in fromJson, so index 0 is
    * "appid" and index 16 is "__android_goods"; reordering this list without reordering the when
    * branches would send values to the wrong fields.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("appid", "allow_bargain",
      "asset_info", "asset_extra", "bargains", "created_at", "fee", "game", "goods_id",
      "id", "mode", "price", "history_highest_bargain_price", "state_text", "coupon_infos",
      "user_steamid", "__android_goods")

   private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "appId")

   /**
    * Uses the boxed Boolean type so that a JSON null or a missing "allow_bargain" key stays null
    * instead of failing.
    */
   private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "allowBargainRaw")

   private val assetInfoAdapter: JsonAdapter<AssetInfo> = moshi.adapter(AssetInfo::class.java,
      emptySet(), "assetInfo")

   private val assetExtraRemarkAdapter: JsonAdapter<AssetExtraRemark?> = moshi.adapter(AssetExtraRemark::class.java,
      emptySet(), "assetExtraRemark")

   private val bargainsAdapter: JsonAdapter<List<Bargain>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Bargain::class.java), emptySet(), "bargains")

   /**
    * Built from the primitive long type; fromJson still turns a null result into an unexpectedNull
    * error for "created_at".
    */
   private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "createdAtSeconds")

   private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "historyHighestBargainPrice")

   private val couponInfosAdapter: JsonAdapter<List<Map<String, Any>>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)),
      emptySet(), "couponInfos")

   private val goodsAdapter: JsonAdapter<Goods?> = moshi.adapter(Goods::class.java, emptySet(),
      "goods")

   @Volatile
   private var constructorRef: Constructor<BargainingGoods>? = null

   override fun toString(): String {
      // A capacity of 37 matches the exact length of "GeneratedJsonAdapter(BargainingGoods)".
      val sb = StringBuilder(37)
      sb.append("GeneratedJsonAdapter(").append("BargainingGoods").append(')')
      return sb.toString()
   }

   override fun fromJson(reader: JsonReader): BargainingGoods {
      var appId: String? = null
      var allowBargainRaw: Boolean? = null
      var assetInfo: AssetInfo? = null
      var assetExtraRemark: AssetExtraRemark? = null
      var bargains: List<Bargain>? = null
      var createdAtSeconds: Long? = null
      var fee: String? = null
      var game: String? = null
      var goodsId: String? = null
      var id: String? = null
      var mode: String? = null
      var price: String? = null
      var historyHighestBargainPrice: String? = null
      var stateText: String? = null
      var couponInfos: List<Map<String, Any>>? = null
      var userSteamId: String? = null
      var goods: Goods? = null
      // Every bit starts set, meaning "use the constructor default"; a branch clears the bit of a
      // defaultable parameter once its key is read, even when the value is null.
      var mask0 = -1
      // Separate from mask0 because goods is not a constructor parameter; bit 0 only records that
      // "__android_goods" appeared.
      var mask1 = 0

      reader.beginObject()
      while (reader.hasNext()) {
         // Keys can arrive in any order and each one overwrites the earlier value, so a duplicate
         // key keeps its last value.
         when (reader.selectName(options)) {
            -1 -> {
               // Unknown keys are skipped along with their whole value, so extra server fields do
               // not break parsing.
               reader.skipName()
               reader.skipValue()
            }
            // A required field given as JSON null fails here at once; a required field that is
            // simply absent fails later through missingProperty.
            0 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId",
               "appid", reader)
            1 -> allowBargainRaw = booleanAdapter.fromJson(reader)
            2 -> assetInfo = assetInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetInfo",
               "asset_info", reader)
            3 -> {
               assetExtraRemark = assetExtraRemarkAdapter.fromJson(reader)
               // Clears bit 3, the fourth constructor parameter, so an explicit null is passed
               // through rather than replaced by the default.
               mask0 = mask0 and 0xfffffff7.toInt()
            }
            4 -> bargains = bargainsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bargains",
               "bargains", reader)
            5 -> createdAtSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAtSeconds",
               "created_at", reader)
            6 -> fee = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fee", "fee",
               reader)
            7 -> game = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("game", "game",
               reader)
            8 -> goodsId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("goodsId",
               "goods_id", reader)
            9 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
               reader)
            10 -> mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode",
               "mode", reader)
            11 -> price = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price",
               "price", reader)
            12 -> {
               historyHighestBargainPrice = nullableStringAdapter.fromJson(reader)
               // Clears bit 12, the parameter for historyHighestBargainPrice; couponInfos and
               // userSteamId below clear bits 14 and 15 in the same way.
               mask0 = mask0 and 0xffffefff.toInt()
            }
            13 -> stateText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stateText",
               "state_text", reader)
            14 -> {
               couponInfos = couponInfosAdapter.fromJson(reader)
               mask0 = mask0 and 0xffffbfff.toInt()
            }
            15 -> {
               userSteamId = nullableStringAdapter.fromJson(reader)
               mask0 = mask0 and 0xffff7fff.toInt()
            }
            16 -> {
               goods = goodsAdapter.fromJson(reader)
               mask1 = mask1 or (1 shl 0)
            }
         }
      }
      reader.endObject()

      val result: BargainingGoods
      // -53257 is -1 with exactly bits 3, 12, 14 and 15 cleared, so this branch runs only when all
      // four defaultable keys were present. For example, if "coupon_infos" was missing, bit 14
      // stays set, mask0 is -36873 and the reflective path runs.
      if (mask0 == -53257) {
         @Suppress("UNCHECKED_CAST")
         result = BargainingGoods(
            appId ?: throw Util.missingProperty("appId", "appid", reader),
            allowBargainRaw,
            assetInfo ?: throw Util.missingProperty("assetInfo", "asset_info", reader),
            assetExtraRemark,
            (bargains ?: throw Util.missingProperty("bargains", "bargains", reader)).toMutableList(),
            createdAtSeconds ?: throw Util.missingProperty("createdAtSeconds", "created_at", reader),
            fee ?: throw Util.missingProperty("fee", "fee", reader),
            game ?: throw Util.missingProperty("game", "game", reader),
            goodsId ?: throw Util.missingProperty("goodsId", "goods_id", reader),
            id ?: throw Util.missingProperty("id", "id", reader),
            mode ?: throw Util.missingProperty("mode", "mode", reader),
            price ?: throw Util.missingProperty("price", "price", reader),
            historyHighestBargainPrice,
            stateText ?: throw Util.missingProperty("stateText", "state_text", reader),
            couponInfos,
            userSteamId
         )
      } else {
         // The lookup matches the 16 declared parameters plus an int mask and the
         // default-constructor marker; the result is cached in constructorRef for later calls.
         @Suppress("DEPRECATION")
         val localConstructor = constructorRef ?: BargainingGoods::class.java.getDeclaredConstructor(String::class.java,
            Boolean::class.javaObjectType, AssetInfo::class.java, AssetExtraRemark::class.java,
            List::class.java, Long::class.javaPrimitiveType, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, List::class.java, String::class.java,
            Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { constructorRef = it }
         // mask0 tells the defaults constructor which parameters to replace with their declared
         // defaults, and null fills the marker slot; the arguments given for those bits are then
         // ignored.
         result = localConstructor.newInstance(
            appId ?: throw Util.missingProperty("appId", "appid", reader),
            allowBargainRaw,
            assetInfo ?: throw Util.missingProperty("assetInfo", "asset_info", reader),
            assetExtraRemark,
            bargains ?: throw Util.missingProperty("bargains", "bargains", reader),
            createdAtSeconds ?: throw Util.missingProperty("createdAtSeconds", "created_at", reader),
            fee ?: throw Util.missingProperty("fee", "fee", reader),
            game ?: throw Util.missingProperty("game", "game", reader),
            goodsId ?: throw Util.missingProperty("goodsId", "goods_id", reader),
            id ?: throw Util.missingProperty("id", "id", reader),
            mode ?: throw Util.missingProperty("mode", "mode", reader),
            price ?: throw Util.missingProperty("price", "price", reader),
            historyHighestBargainPrice,
            stateText ?: throw Util.missingProperty("stateText", "state_text", reader),
            couponInfos,
            userSteamId,
            mask0,
            null
         )
      }

      // goods is only assigned when the key was read, so an object without "__android_goods" keeps
      // whatever value BargainingGoods sets for goods itself.
      if (mask1 != 0) {
         result.goods = goods
      }

      return result
   }

   override fun toJson(writer: JsonWriter, value: BargainingGoods?) {
      // This adapter does not accept a null root value; callers that need one must wrap it with
      // nullSafe(), as the message says.
      if (value == null) {
         throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("appid")
      stringAdapter.toJson(writer, value.appId)
      writer.name("allow_bargain")
      booleanAdapter.toJson(writer, value.allowBargainRaw)
      writer.name("asset_info")
      assetInfoAdapter.toJson(writer, value.assetInfo)
      writer.name("asset_extra")
      assetExtraRemarkAdapter.toJson(writer, value.assetExtraRemark)
      writer.name("bargains")
      bargainsAdapter.toJson(writer, value.bargains)
      writer.name("created_at")
      longAdapter.toJson(writer, value.createdAtSeconds)
      writer.name("fee")
      stringAdapter.toJson(writer, value.fee)
      writer.name("game")
      stringAdapter.toJson(writer, value.game)
      writer.name("goods_id")
      stringAdapter.toJson(writer, value.goodsId)
      writer.name("id")
      stringAdapter.toJson(writer, value.id)
      writer.name("mode")
      stringAdapter.toJson(writer, value.mode)
      writer.name("price")
      stringAdapter.toJson(writer, value.price)
      writer.name("history_highest_bargain_price")
      nullableStringAdapter.toJson(writer, value.historyHighestBargainPrice)
      writer.name("state_text")
      stringAdapter.toJson(writer, value.stateText)
      writer.name("coupon_infos")
      couponInfosAdapter.toJson(writer, value.couponInfos)
      writer.name("user_steamid")
      nullableStringAdapter.toJson(writer, value.userSteamId)
      // Writing goods under this key lets fromJson restore it on a later read, since it is not
      // part of the constructor.
      writer.name("__android_goods")
      goodsAdapter.toJson(writer, value.goods)
      writer.endObject()
   }
}
