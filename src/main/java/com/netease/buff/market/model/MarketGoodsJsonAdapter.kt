/*
 * Converts between JSON objects and MarketGoods values using Moshi's streaming JsonReader and
 * JsonWriter. fromJson matches each key against a fixed name table and decodes the value with one
 * of the delegate adapters held as fields. Two bitmasks record which constructor parameters with
 * defaults were actually read. When the object ends, it calls either the plain constructor or a
 * reflectively found one that takes those masks, then assigns five mutable properties only if
 * their keys appeared. toJson writes the same keys, in table order, from a MarketGoods, and the
 * cached constructor is the only field that changes after construction.
 */
package com.netease.buff.market.model

import com.netease.buff.core.model.ShareData
import com.netease.buff.market.search.model.FilterCategory
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Every delegate adapter is resolved from the given Moshi once, while this adapter is built, so
 * each later read and write reuses the same instances. Building this adapter fails if Moshi cannot
 * supply any one of them.
 */
class MarketGoodsJsonAdapter(moshi: Moshi) : JsonAdapter<MarketGoods>() {

  /**
   * A name's position in this table is the index that selectName returns, and the when branches in
   * fromJson are keyed by those indexes. Inserting, removing or reordering a name shifts every
   * later branch, so the table and the branches must change together. Indexes 0 to 54 follow the
   * constructor's parameter order, and indexes 55 to 59 are properties assigned after
   * construction.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("appid", "bookmarked",
      "buy_max_price", "buy_num", "game", "goods_info", "id", "market_hash_name", "name",
      "relative_goods", "sell_min_price", "sell_max_price", "sell_num", "auction_num",
      "steam_market_url", "sort_by_fields", "rent_sort_by_fields", "auction_sort_by_fields",
      "has_buff_price_history", "asset_tags", "wiki_link", "has_paintwear_rank", "rank_types",
      "asset_tags_history", "asset_tags_buy_order", "paintseed_filters_history",
      "paintseed_filters_buy_order", "paintseed_filters", "sell_reference_price", "quick_price",
      "market_min_price", "description", "share_data", "paintwear_choices", "paintwear_range",
      "containers", "is_container", "container_type", "can_search_by_tournament", "has_fade_name",
      "fade_choices", "support_name_tag", "buy_min_price_limit", "can_bargain",
      "allow_bundle_inventory", "has_bundle_inventory_order", "rent_unit_reference_price",
      "has_rent_order", "min_security_price", "min_rent_unit_price", "rent_num", "rent_day_choices",
      "support_charm", "is_charm", "keychain_color_img", "relatedFilterExtraTagIds",
      "relatedFilterWearlessSticker", "relatedFilterPlayer", "relatedFilterTournament",
      "relatedFilterTournamentTeams")

  /**
   * Shared by every String property that may not be null, so the "appId" label does not limit its
   * use. The last argument only names a property in Moshi's error messages. Each caller turns a
   * null result into Util.unexpectedNull.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appId")

  /**
   * Requested with the primitive boolean type and used only for flags that may not be null. A JSON
   * null for these keys ends in an exception rather than a default.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "bookmarked")

  /**
   * Shared by buyNum, sellNum and auctionNum. As with booleanAdapter, a null result is turned into
   * an error by each caller.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "buyNum")

  /**
   * Used only for goods_info, which is required: a null result throws at once, and an absent key
   * throws after the loop.
   */
  private val basicInfoAdapter: JsonAdapter<MarketGoodsBasicInfo> =
      moshi.adapter(MarketGoodsBasicInfo::class.java, emptySet(), "goodsInfo")

  /**
   * The element type is passed through Types.newParameterizedType so Moshi picks an adapter for
   * MarketGoodsRelative elements. A plain List class would leave the element type unknown because
   * of erasure.
   */
  private val relativeGoodsAdapter: JsonAdapter<List<MarketGoodsRelative>> = moshi.adapter(
      Types.newParameterizedType(List::class.java, MarketGoodsRelative::class.java),
      emptySet(), "relatedGoods")

  /**
   * Asks Moshi for the same String type as stringAdapter but is declared nullable. The many
   * optional String properties therefore store a JSON null as is, with no check after the read.
   */
  private val optionalStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "sellMaxPrice")

  /**
   * One adapter serves all three sort filter keys: sort_by_fields, rent_sort_by_fields and
   * auction_sort_by_fields.
   */
  private val filterCategoryAdapter: JsonAdapter<FilterCategory> =
      moshi.adapter(FilterCategory::class.java, emptySet(), "sortFilter")

  /**
   * Shared by asset_tags, asset_tags_history and asset_tags_buy_order, which all decode to the
   * same list type.
   */
  private val assetTagsAdapter: JsonAdapter<List<AssetTag>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, AssetTag::class.java),
      emptySet(), "assetTags")

  private val rankTypesAdapter: JsonAdapter<List<RankType>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, RankType::class.java),
      emptySet(), "rankTypes")

  /**
   * Shared by the three paint seed keys: history, buy order and the plain filter list.
   */
  private val paintSeedFilterGroupsAdapter: JsonAdapter<List<PaintSeedFilterGroup>?> =
      moshi.adapter(Types.newParameterizedType(
          List::class.java, PaintSeedFilterGroup::class.java),
          emptySet(), "historyFilterByPaintSeed")

  /**
   * A null ShareData is kept as null. Only a missing key leaves the constructor default in place.
   */
  private val shareDataAdapter: JsonAdapter<ShareData?> = moshi.adapter(ShareData::class.java,
      emptySet(), "shareData")

  /**
   * A two-level parameterized type, lists of lists of boxed Double. javaObjectType is needed
   * because list elements cannot be primitive doubles.
   */
  private val paintWearChoicesAdapter: JsonAdapter<List<List<Double>>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, Types.newParameterizedType(
          List::class.java, Double::class.javaObjectType)),
          emptySet(), "paintWearChoices")

  /**
   * A flat list of boxed Double for paintwear_range, built the same way as the inner list of
   * paintWearChoicesAdapter.
   */
  private val paintWearRangeAdapter: JsonAdapter<List<Double>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
      emptySet(), "paintWearRange")

  /**
   * Serves both containers and rent_day_choices, since both are lists of strings.
   */
  private val stringListAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(
      List::class.java, String::class.java),
      emptySet(), "containers")

  /**
   * Uses the boxed Boolean type so that is_container, has_fade_name, can_bargain, has_rent_order
   * and is_charm can stay null, unlike the flags read through booleanAdapter.
   */
  private val optionalBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isContainer")

  private val fadeChoicesAdapter: JsonAdapter<List<List<String>>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, Types.newParameterizedType(
          List::class.java, String::class.java)),
          emptySet(), "fadeChoices")

  /**
   * Boxed Int so that rent_num can be null, unlike buy_num and sell_num.
   */
  private val optionalIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "rentNumRaw")

  @Volatile
  private var constructorCache: Constructor<MarketGoods>? = null

  /**
   * Reads one JSON object in a single pass into locals, one per property, then builds the
   * instance. Unknown keys are ignored. A later duplicate key overwrites the earlier value. The
   * eleven required keys must each be present and non-null, or the method throws with both the
   * property name and the JSON name.
   */
  override fun fromJson(reader: JsonReader): MarketGoods {
    // Bit n of mask0 stands for constructor parameter n (0 to 31), and bit n of mask1 for
    // parameter n + 32. Starting from -1 sets every bit, meaning "use the default". Reading a
    // defaultable key clears its bit. Required parameters never touch the masks, so their bits
    // stay set.
    var mask0 = -1
    var mask1 = -1
    // Required properties start as null and stay null only when their key never appears. The
    // checks after the loop turn that into Util.missingProperty.
    var appId: String? = null
    // Locals for defaultable parameters start at placeholder values. If the key is absent, the
    // mask bit stays set and the defaults constructor substitutes its own default, so this false
    // is not necessarily what the object receives.
    var bookmarked = false
    var buyMaxPrice: String? = null
    var buyNum: Int? = null
    var game: String? = null
    var goodsInfo: MarketGoodsBasicInfo? = null
    var id: String? = null
    var marketHashName: String? = null
    var name: String? = null
    var relatedGoods: List<MarketGoodsRelative>? = null
    var sellMinPrice: String? = null
    var sellMaxPrice: String? = null
    var sellNum: Int? = null
    var auctionNum = 0
    var steamMarketUrl: String? = null
    var sortFilter: FilterCategory? = null
    var rentSortFilter: FilterCategory? = null
    var auctionSortFilter: FilterCategory? = null
    var buffPriceChartEnabled = false
    var assetTags: List<AssetTag>? = null
    var wikiLink: String? = null
    var hasRank = false
    var rankTypes: List<RankType>? = null
    var historyFilterByAssetTags: List<AssetTag>? = null
    var historyFilterByAssetTagsBuyOrder: List<AssetTag>? = null
    var historyFilterByPaintSeed: List<PaintSeedFilterGroup>? = null
    var historyFilterByPaintSeedBuyOrder: List<PaintSeedFilterGroup>? = null
    var paintSeedFilters: List<PaintSeedFilterGroup>? = null
    var sellRefPrice: String? = null
    var quickPrice: String? = null
    var biddingGoodsMinSellPrice: String? = null
    var description: String? = null
    var shareData: ShareData? = null
    var paintWearChoices: List<List<Double>>? = null
    var paintWearRange: List<Double>? = null
    var containers: List<String>? = null
    var isContainer: Boolean? = null
    var containerType: String? = null
    var canSearchByESports = false
    var isFade: Boolean? = null
    var fadeChoices: List<List<String>>? = null
    var canSearchByNameTag = false
    var buyOrderMinPrice: String? = null
    var canBargain: Boolean? = null
    var allowPackageSelling = false
    var hasPackageSelling = false
    var rentUnitRefPrice: String? = null
    var hasRentOrder: Boolean? = null
    var rentMinDepositPrice: String? = null
    var rentMinPrice: String? = null
    var rentNumRaw: Int? = null
    var rentOutDayChoices: List<String>? = null
    var isSupportCharm = false
    var isCharm: Boolean? = null
    var keychainColorImg: String? = null
    // Each "Set" flag tells a key sent as null apart from a key not sent. Both leave the local
    // null, but only a key that was sent leads to an assignment after construction.
    var extraTagIds: String? = null
    var extraTagIdsSet = false
    var wearlessSticker: String? = null
    var wearlessStickerSet = false
    var proplayer: String? = null
    var proplayerSet = false
    var tournament: String? = null
    var tournamentSet = false
    var tournamentTeam: String? = null
    var tournamentTeamSet = false
    // Fails if the next token is not the start of an object. The loop then consumes exactly the
    // members of that one object.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // selectName does not consume an unmatched name, so both the name and its whole value,
          // even a nested object or array, must be skipped before the next key.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null here throws at once through Util.unexpectedNull, while a missing "appid" is
        // only detected after the loop.
        0 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "appId", "appid", reader)
        1 -> {
          bookmarked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "bookmarked", "bookmarked", reader)
          // 0xfffffffd is every bit except bit 1, and bookmarked is parameter 1. From -1, mask0
          // becomes 0xfffffffd, which is -3 as an Int. Reading the key a second time leaves the
          // mask unchanged.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> buyMaxPrice = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "buyMaxPrice", "buy_max_price", reader)
        3 -> buyNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "buyNum", "buy_num", reader)
        4 -> game = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "game", "game", reader)
        5 -> goodsInfo = basicInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "goodsInfo", "goods_info", reader)
        6 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "id", "id", reader)
        7 -> marketHashName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "marketHashName", "market_hash_name", reader)
        8 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "name", "name", reader)
        9 -> {
          relatedGoods = relativeGoodsAdapter.fromJson(reader)
          // The bit is cleared even when the value is JSON null. An explicit null therefore
          // replaces the constructor default with null, while an absent key keeps the default.
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> sellMinPrice = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "sellMinPrice", "sell_min_price", reader)
        11 -> {
          // Parameter 11 clears bit 11. Because of the nullable adapter, "sell_max_price": null is
          // accepted, unlike "sell_min_price".
          sellMaxPrice = optionalStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> sellNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "sellNum", "sell_num", reader)
        13 -> {
          auctionNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "auctionNum", "auction_num", reader)
          // auctionNum is parameter 13 and has a default, unlike buyNum and sellNum, so it may be
          // absent but not null.
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> steamMarketUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "steamMarketUrl", "steam_market_url", reader)
        15 -> {
          sortFilter = filterCategoryAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          rentSortFilter = filterCategoryAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          auctionSortFilter = filterCategoryAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          buffPriceChartEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "buffPriceChartEnabled", "has_buff_price_history", reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          assetTags = assetTagsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          wikiLink = optionalStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          hasRank = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "hasRank", "has_paintwear_rank", reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          rankTypes = rankTypesAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          historyFilterByAssetTags = assetTagsAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          historyFilterByAssetTagsBuyOrder = assetTagsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          historyFilterByPaintSeed = paintSeedFilterGroupsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          historyFilterByPaintSeedBuyOrder = paintSeedFilterGroupsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        27 -> {
          paintSeedFilters = paintSeedFilterGroupsAdapter.fromJson(reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        28 -> {
          sellRefPrice = optionalStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xefffffff.toInt()
        }
        29 -> {
          quickPrice = optionalStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xdfffffff.toInt()
        }
        30 -> {
          biddingGoodsMinSellPrice = optionalStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xbfffffff.toInt()
        }
        31 -> {
          description = optionalStringAdapter.fromJson(reader)
          // 0x7fffffff already fits in a positive Int, so it needs no toInt. It clears bit 31 for
          // parameter 31, the last bit mask0 can hold.
          mask0 = mask0 and 0x7fffffff
        }
        32 -> {
          shareData = shareDataAdapter.fromJson(reader)
          // Parameter 32 is the first one tracked by mask1, so its bit index is 32 - 32 = 0.
          mask1 = mask1 and 0xfffffffe.toInt()
        }
        33 -> {
          paintWearChoices = paintWearChoicesAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffffd.toInt()
        }
        34 -> {
          paintWearRange = paintWearRangeAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffffb.toInt()
        }
        35 -> {
          containers = stringListAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffff7.toInt()
        }
        36 -> {
          isContainer = optionalBooleanAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffffef.toInt()
        }
        37 -> {
          containerType = optionalStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffffdf.toInt()
        }
        38 -> {
          canSearchByESports = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "canSearchByESports", "can_search_by_tournament", reader)
          mask1 = mask1 and 0xffffffbf.toInt()
        }
        39 -> {
          isFade = optionalBooleanAdapter.fromJson(reader)
          // Parameter 39, so bit 39 - 32 = 7 of mask1. fadeChoices, parameter 40, uses bit 8.
          mask1 = mask1 and 0xffffff7f.toInt()
        }
        40 -> {
          fadeChoices = fadeChoicesAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffeff.toInt()
        }
        41 -> {
          canSearchByNameTag = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "canSearchByNameTag", "support_name_tag", reader)
          mask1 = mask1 and 0xfffffdff.toInt()
        }
        42 -> {
          buyOrderMinPrice = optionalStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffbff.toInt()
        }
        43 -> {
          canBargain = optionalBooleanAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffff7ff.toInt()
        }
        44 -> {
          allowPackageSelling = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "allowPackageSelling", "allow_bundle_inventory", reader)
          mask1 = mask1 and 0xffffefff.toInt()
        }
        45 -> {
          hasPackageSelling = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "hasPackageSelling", "has_bundle_inventory_order", reader)
          mask1 = mask1 and 0xffffdfff.toInt()
        }
        46 -> {
          rentUnitRefPrice = optionalStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xffffbfff.toInt()
        }
        47 -> {
          hasRentOrder = optionalBooleanAdapter.fromJson(reader)
          mask1 = mask1 and 0xffff7fff.toInt()
        }
        48 -> {
          rentMinDepositPrice = optionalStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffeffff.toInt()
        }
        49 -> {
          rentMinPrice = optionalStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffdffff.toInt()
        }
        50 -> {
          rentNumRaw = optionalIntAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffbffff.toInt()
        }
        51 -> {
          rentOutDayChoices = stringListAdapter.fromJson(reader)
          mask1 = mask1 and 0xfff7ffff.toInt()
        }
        52 -> {
          isSupportCharm = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "supportCharm", "support_charm", reader)
          mask1 = mask1 and 0xffefffff.toInt()
        }
        53 -> {
          isCharm = optionalBooleanAdapter.fromJson(reader)
          mask1 = mask1 and 0xffdfffff.toInt()
        }
        54 -> {
          keychainColorImg = optionalStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xffbfffff.toInt()
        }
        55 -> {
          extraTagIds = optionalStringAdapter.fromJson(reader)
          // Index 55 onward are not constructor parameters, so these keys set a flag instead of
          // clearing a mask bit.
          extraTagIdsSet = true
        }
        56 -> {
          wearlessSticker = optionalStringAdapter.fromJson(reader)
          wearlessStickerSet = true
        }
        57 -> {
          proplayer = optionalStringAdapter.fromJson(reader)
          proplayerSet = true
        }
        58 -> {
          tournament = optionalStringAdapter.fromJson(reader)
          tournamentSet = true
        }
        59 -> {
          tournamentTeam = optionalStringAdapter.fromJson(reader)
          tournamentTeamSet = true
        }
      }
    }
    // Consumes the closing brace. From here on, the locals hold the final values for building the
    // instance.
    reader.endObject()
    // If every defaultable key was read, mask0 keeps only the bits of the required parameters 0, 2
    // to 8, 10, 12 and 14, which is 0x55fd. mask1 keeps only bits 23 to 31, which no parameter
    // uses, giving 0xff800000. Any absent defaultable key leaves an extra bit set. For example,
    // without "wiki_link" (bit 20) mask0 is 0x1055fd, and the reflective path is taken.
    val instance: MarketGoods
    // The defaults constructor is needed unless every property with a default value was read
    if (mask0 != 0x0 or 0x0 or 0x0 or 0x0 or 0x000055fd || mask1 != 0x0 or 0x0 or 0x0 or 0x0 or 0x0 or 0x0 or 0x0 or 0x0 or 0xff800000.toInt()) {
      // The types must match the declared defaults constructor exactly: the 55 property types in
      // order, with primitive or boxed as declared, then the two Int masks and the marker type.
      // Any mismatch makes getDeclaredConstructor throw NoSuchMethodException.
      @Suppress("UNCHECKED_CAST")
      val constructorRef = constructorCache
          ?: MarketGoods::class.java.getDeclaredConstructor(
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, String::class.java, MarketGoodsBasicInfo::class.java,
          String::class.java, String::class.java, String::class.java, List::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, FilterCategory::class.java,
          FilterCategory::class.java, FilterCategory::class.java, Boolean::class.javaPrimitiveType,
          List::class.java, String::class.java, Boolean::class.javaPrimitiveType, List::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          ShareData::class.java, List::class.java, List::class.java, List::class.java,
          Boolean::class.javaObjectType, String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType,
          List::class.java, Boolean::class.javaPrimitiveType, String::class.java, Boolean::class.javaObjectType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
          Boolean::class.javaObjectType, String::class.java, String::class.java, Int::class.javaObjectType,
          List::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType, String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Stored only after a successful lookup, so a failed lookup is retried on the next read
        // that needs defaults.
        constructorCache = it
      }
      // These checks also let the compiler treat the required locals as non-null for the call
      // below. They run in parameter order, so the error names the first required key that is
      // missing.
      if (appId == null) {
        throw Util.missingProperty("appId", "appid", reader)
      }
      if (buyMaxPrice == null) {
        throw Util.missingProperty("buyMaxPrice", "buy_max_price", reader)
      }
      if (buyNum == null) {
        throw Util.missingProperty("buyNum", "buy_num", reader)
      }
      if (game == null) {
        throw Util.missingProperty("game", "game", reader)
      }
      if (goodsInfo == null) {
        throw Util.missingProperty("goodsInfo", "goods_info", reader)
      }
      if (id == null) {
        throw Util.missingProperty("id", "id", reader)
      }
      if (marketHashName == null) {
        throw Util.missingProperty("marketHashName", "market_hash_name", reader)
      }
      if (name == null) {
        throw Util.missingProperty("name", "name", reader)
      }
      if (sellMinPrice == null) {
        throw Util.missingProperty("sellMinPrice", "sell_min_price", reader)
      }
      if (sellNum == null) {
        throw Util.missingProperty("sellNum", "sell_num", reader)
      }
      if (steamMarketUrl == null) {
        throw Util.missingProperty("steamMarketUrl", "steam_market_url", reader)
      }
      // The masks tell the constructor which parameters to replace with defaults. For those
      // parameters the placeholder locals are ignored, and the trailing null fills the marker
      // slot.
      instance = constructorRef.newInstance(
          appId,
          bookmarked,
          buyMaxPrice,
          buyNum,
          game,
          goodsInfo,
          id,
          marketHashName,
          name,
          relatedGoods,
          sellMinPrice,
          sellMaxPrice,
          sellNum,
          auctionNum,
          steamMarketUrl,
          sortFilter,
          rentSortFilter,
          auctionSortFilter,
          buffPriceChartEnabled,
          assetTags,
          wikiLink,
          hasRank,
          rankTypes,
          historyFilterByAssetTags,
          historyFilterByAssetTagsBuyOrder,
          historyFilterByPaintSeed,
          historyFilterByPaintSeedBuyOrder,
          paintSeedFilters,
          sellRefPrice,
          quickPrice,
          biddingGoodsMinSellPrice,
          description,
          shareData,
          paintWearChoices,
          paintWearRange,
          containers,
          isContainer,
          containerType,
          canSearchByESports,
          isFade,
          fadeChoices,
          canSearchByNameTag,
          buyOrderMinPrice,
          canBargain,
          allowPackageSelling,
          hasPackageSelling,
          rentUnitRefPrice,
          hasRentOrder,
          rentMinDepositPrice,
          rentMinPrice,
          rentNumRaw,
          rentOutDayChoices,
          isSupportCharm,
          isCharm,
          keychainColorImg,
          mask0,
          mask1,
          null
      )
    } else {
      // The same required checks are repeated because this branch also needs the non-null smart
      // casts before it can call MarketGoods directly.
      if (appId == null) {
        throw Util.missingProperty("appId", "appid", reader)
      }
      if (buyMaxPrice == null) {
        throw Util.missingProperty("buyMaxPrice", "buy_max_price", reader)
      }
      if (buyNum == null) {
        throw Util.missingProperty("buyNum", "buy_num", reader)
      }
      if (game == null) {
        throw Util.missingProperty("game", "game", reader)
      }
      if (goodsInfo == null) {
        throw Util.missingProperty("goodsInfo", "goods_info", reader)
      }
      if (id == null) {
        throw Util.missingProperty("id", "id", reader)
      }
      if (marketHashName == null) {
        throw Util.missingProperty("marketHashName", "market_hash_name", reader)
      }
      if (name == null) {
        throw Util.missingProperty("name", "name", reader)
      }
      if (sellMinPrice == null) {
        throw Util.missingProperty("sellMinPrice", "sell_min_price", reader)
      }
      if (sellNum == null) {
        throw Util.missingProperty("sellNum", "sell_num", reader)
      }
      if (steamMarketUrl == null) {
        throw Util.missingProperty("steamMarketUrl", "steam_market_url", reader)
      }
      // Every defaultable key was read, so each argument carries a real value and the primary
      // constructor is called without reflection or masks.
      instance = MarketGoods(
          appId,
          bookmarked,
          buyMaxPrice,
          buyNum,
          game,
          goodsInfo,
          id,
          marketHashName,
          name,
          relatedGoods,
          sellMinPrice,
          sellMaxPrice,
          sellNum,
          auctionNum,
          steamMarketUrl,
          sortFilter,
          rentSortFilter,
          auctionSortFilter,
          buffPriceChartEnabled,
          assetTags,
          wikiLink,
          hasRank,
          rankTypes,
          historyFilterByAssetTags,
          historyFilterByAssetTagsBuyOrder,
          historyFilterByPaintSeed,
          historyFilterByPaintSeedBuyOrder,
          paintSeedFilters,
          sellRefPrice,
          quickPrice,
          biddingGoodsMinSellPrice,
          description,
          shareData,
          paintWearChoices,
          paintWearRange,
          containers,
          isContainer,
          containerType,
          canSearchByESports,
          isFade,
          fadeChoices,
          canSearchByNameTag,
          buyOrderMinPrice,
          canBargain,
          allowPackageSelling,
          hasPackageSelling,
          rentUnitRefPrice,
          hasRentOrder,
          rentMinDepositPrice,
          rentMinPrice,
          rentNumRaw,
          rentOutDayChoices,
          isSupportCharm,
          isCharm,
          keychainColorImg
      )
    }
    // These five are assigned after construction because they are not constructor parameters. An
    // unset flag leaves whatever value MarketGoods gives them itself, while a key sent as null
    // overwrites it with null.
    if (extraTagIdsSet) {
      instance.extraTagIds = extraTagIds
    }
    if (wearlessStickerSet) {
      instance.wearlessSticker = wearlessSticker
    }
    if (proplayerSet) {
      instance.proplayer = proplayer
    }
    if (tournamentSet) {
      instance.tournament = tournament
    }
    if (tournamentTeamSet) {
      instance.tournamentTeam = tournamentTeam
    }
    return instance
  }

  /**
   * Writes every property under the same JSON names as the table used by fromJson, in table order.
   * Null values go through the writer as nulls, and Moshi's JsonWriter drops such names unless
   * serializeNulls is enabled.
   */
  override fun toJson(writer: JsonWriter, value_: MarketGoods?) {
    // This adapter accepts only non-null values. Callers that must write null wrap it with
    // nullSafe, as the message says.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name is followed by exactly one value written by the matching delegate adapter. A
    // missing value call would leave the writer expecting a value and make the next name call
    // fail.
    writer.beginObject()
    writer.name("appid")
    stringAdapter.toJson(writer, value_.appId)
    writer.name("bookmarked")
    booleanAdapter.toJson(writer, value_.bookmarked)
    writer.name("buy_max_price")
    stringAdapter.toJson(writer, value_.buyMaxPrice)
    writer.name("buy_num")
    intAdapter.toJson(writer, value_.buyNum)
    writer.name("game")
    stringAdapter.toJson(writer, value_.game)
    writer.name("goods_info")
    basicInfoAdapter.toJson(writer, value_.goodsInfo)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("market_hash_name")
    stringAdapter.toJson(writer, value_.marketHashName)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("relative_goods")
    relativeGoodsAdapter.toJson(writer, value_.relatedGoods)
    writer.name("sell_min_price")
    stringAdapter.toJson(writer, value_.sellMinPrice)
    writer.name("sell_max_price")
    optionalStringAdapter.toJson(writer, value_.sellMaxPrice)
    writer.name("sell_num")
    intAdapter.toJson(writer, value_.sellNum)
    writer.name("auction_num")
    intAdapter.toJson(writer, value_.auctionNum)
    writer.name("steam_market_url")
    stringAdapter.toJson(writer, value_.steamMarketUrl)
    writer.name("sort_by_fields")
    filterCategoryAdapter.toJson(writer, value_.sortFilter)
    writer.name("rent_sort_by_fields")
    filterCategoryAdapter.toJson(writer, value_.rentSortFilter)
    writer.name("auction_sort_by_fields")
    filterCategoryAdapter.toJson(writer, value_.auctionSortFilter)
    writer.name("has_buff_price_history")
    booleanAdapter.toJson(writer, value_.buffPriceChartEnabled)
    writer.name("asset_tags")
    assetTagsAdapter.toJson(writer, value_.assetTags)
    writer.name("wiki_link")
    optionalStringAdapter.toJson(writer, value_.wikiLink)
    writer.name("has_paintwear_rank")
    booleanAdapter.toJson(writer, value_.hasRank)
    writer.name("rank_types")
    rankTypesAdapter.toJson(writer, value_.rankTypes)
    writer.name("asset_tags_history")
    assetTagsAdapter.toJson(writer, value_.historyFilterByAssetTags)
    writer.name("asset_tags_buy_order")
    assetTagsAdapter.toJson(writer, value_.historyFilterByAssetTagsBuyOrder)
    writer.name("paintseed_filters_history")
    paintSeedFilterGroupsAdapter.toJson(writer, value_.historyFilterByPaintSeed)
    writer.name("paintseed_filters_buy_order")
    paintSeedFilterGroupsAdapter.toJson(writer, value_.historyFilterByPaintSeedBuyOrder)
    writer.name("paintseed_filters")
    paintSeedFilterGroupsAdapter.toJson(writer, value_.paintSeedFilters)
    writer.name("sell_reference_price")
    optionalStringAdapter.toJson(writer, value_.sellRefPrice)
    writer.name("quick_price")
    optionalStringAdapter.toJson(writer, value_.quickPrice)
    writer.name("market_min_price")
    optionalStringAdapter.toJson(writer, value_.biddingGoodsMinSellPrice)
    writer.name("description")
    optionalStringAdapter.toJson(writer, value_.biddingGoodsDesc)
    writer.name("share_data")
    shareDataAdapter.toJson(writer, value_.shareData)
    writer.name("paintwear_choices")
    paintWearChoicesAdapter.toJson(writer, value_.paintWearChoices)
    writer.name("paintwear_range")
    paintWearRangeAdapter.toJson(writer, value_.paintWearRange)
    writer.name("containers")
    stringListAdapter.toJson(writer, value_.containers)
    writer.name("is_container")
    optionalBooleanAdapter.toJson(writer, value_.isContainer)
    writer.name("container_type")
    optionalStringAdapter.toJson(writer, value_.containerType)
    writer.name("can_search_by_tournament")
    booleanAdapter.toJson(writer, value_.canSearchByESports)
    writer.name("has_fade_name")
    optionalBooleanAdapter.toJson(writer, value_.isFade)
    writer.name("fade_choices")
    fadeChoicesAdapter.toJson(writer, value_.fadeChoices)
    writer.name("support_name_tag")
    booleanAdapter.toJson(writer, value_.canSearchByNameTag)
    writer.name("buy_min_price_limit")
    optionalStringAdapter.toJson(writer, value_.buyOrderMinPrice)
    writer.name("can_bargain")
    optionalBooleanAdapter.toJson(writer, value_.canBargain)
    writer.name("allow_bundle_inventory")
    booleanAdapter.toJson(writer, value_.allowPackageSelling)
    writer.name("has_bundle_inventory_order")
    booleanAdapter.toJson(writer, value_.hasPackageSelling)
    writer.name("rent_unit_reference_price")
    optionalStringAdapter.toJson(writer, value_.rentUnitRefPrice)
    writer.name("has_rent_order")
    optionalBooleanAdapter.toJson(writer, value_.hasRentOrder)
    writer.name("min_security_price")
    optionalStringAdapter.toJson(writer, value_.rentMinDepositPrice)
    writer.name("min_rent_unit_price")
    optionalStringAdapter.toJson(writer, value_.rentMinPrice)
    writer.name("rent_num")
    optionalIntAdapter.toJson(writer, value_.rentNumRaw)
    writer.name("rent_day_choices")
    stringListAdapter.toJson(writer, value_.rentOutDayChoices)
    writer.name("support_charm")
    booleanAdapter.toJson(writer, value_.supportCharm)
    writer.name("is_charm")
    optionalBooleanAdapter.toJson(writer, value_.isCharm)
    writer.name("keychain_color_img")
    optionalStringAdapter.toJson(writer, value_.keychainColorImg)
    // The five properties set after construction are written like all the others. Only the
    // writer's null handling decides whether null ones appear.
    writer.name("relatedFilterExtraTagIds")
    optionalStringAdapter.toJson(writer, value_.extraTagIds)
    writer.name("relatedFilterWearlessSticker")
    optionalStringAdapter.toJson(writer, value_.wearlessSticker)
    writer.name("relatedFilterPlayer")
    optionalStringAdapter.toJson(writer, value_.proplayer)
    writer.name("relatedFilterTournament")
    optionalStringAdapter.toJson(writer, value_.tournament)
    writer.name("relatedFilterTournamentTeams")
    optionalStringAdapter.toJson(writer, value_.tournamentTeam)
    writer.endObject()
  }

  /**
   * Returns a fixed label naming the adapted type, with no state of its own.
   */
  override fun toString(): String {
    // The initial capacity of 33 is exactly the label's length: 21 characters for the prefix with
    // its parenthesis, 11 for "MarketGoods" and 1 for the closing parenthesis.
    return buildString(33) {
      append("GeneratedJsonAdapter(").append("MarketGoods").append(')')
    }
  }
}
