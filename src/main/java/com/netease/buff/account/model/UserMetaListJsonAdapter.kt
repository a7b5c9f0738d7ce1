/*
 * Converts a JSON object of account permission and setting flags into a UserMetaList and back,
 * using Moshi. fromJson matches each key against the options table and decodes its value with the
 * adapter for that value's type. It also clears one bit in mask0, mask1 or mask2 at that key's
 * position, so the masks record which of the 68 keys were present. If every key arrived, it calls
 * the primary constructor directly. Otherwise it fetches the constructor that also takes the three
 * masks, caches it in constructorCache, and calls it so absent properties take their declared
 * defaults. toJson writes the same keys, in the same order, from a UserMetaList.
 */
package com.netease.buff.account.model

import com.netease.buff.userCenter.pay.model.EJZBAuthInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A key's index in options equals the position of its UserMetaList constructor parameter, and that
 * position chooses its mask bit: index i sits in mask number i / 32, at bit i % 32. Adding,
 * removing or reordering a key therefore means changing options, the when branches, both
 * constructor calls, the parameter type list and toJson together.
 */
class UserMetaListJsonAdapter(moshi: Moshi) : JsonAdapter<UserMetaList>() {
    /**
     * selectName returns a key's index in this list, or -1 for any other key. The when branches
     * and mask bits rely on these indices, which run from 0 for "news_publish" to 67 for
     * "allow_multi_steamid". Because 68 = 32 + 32 + 4, mask2 has only four bits in use.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("news_publish",
            "allow_social_topic_post_add", "is_topic_admin", "csgo_market_inspect_show",
            "allow_preview_screenshots", "preview_screenshots", "allow_pay_password",
            "allow_pay_password_recently", "allow_free_pay_password", "free_pay_password_quota",
            "free_pay_password_quota_options", "allow_pay_password_entry", "show_auto_accept_state",
            "allow_card_style_switch", "allow_accept_offer", "ejzb_auth", "ejzb_on",
            "allow_show_sticker_search", "allow_social_topic_post_view",
            "offline_buy_orders_once_supplied", "buy_order_state", "allow_create_bargain_message",
            "allow_audit_bargain_message", "allow_manage_bargain_message", "allow_csgo_trade_up",
            "allow_csgo_trade_up_community", "allow_csgo_trade_up_publish", "allow_related_goods",
            "allow_personalized_recommendation", "allow_inspect_cs2", "allow_reward_point_lottery",
            "has_buff_min_price_history", "has_buff_sell_num_history", "has_on_sell_num_vip",
            "app_multi_account", "app_multi_account_bind_count", "allow_bundle_inventory",
            "has_bundle_inventory_order", "allow_select_language", "allow_online_service",
            "allow_social_follow_user", "show_user_active_level", "allow_dispense_grade_coupon",
            "steam_session_authentication_state", "weapon_case_trade_agreement_confirm_state",
            "allow_buy_weapon_case", "show_steam_session_authentication",
            "show_steam_api_key_setting", "allow_open_alipay_zft", "allow_alipay_free_pay",
            "allow_alipay_free_pay_entry", "recharge_entry_close", "recharge_entry_hide",
            "has_alipay_withdraw_flow", "active_level", "fast_supply", "hang_knife_data",
            "allow_bill_order_confirm", "buff_backpack_switch", "allow_browse_history",
            "allow_add_browse_log", "allow_rent", "allow_rent_shelve", "is_adult",
            "allow_auction", "allow_auction_shelve", "allow_auction_push", "allow_multi_steamid")

    /**
     * Built for the boxed Boolean type, so a JSON null decodes to null rather than failing. No
     * branch that reads through it checks for null, so those properties stay null. The last
     * argument is the property name Moshi uses when reporting a failed lookup.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            setOf(), "allowSnippetPublish")

    /**
     * Reads and writes "preview_screenshots". In fromJson its result is stored without a null
     * check.
     */
    private val inspectionThumbnailUserPreferenceAdapter: JsonAdapter<InspectionThumbnailUserPreference> = moshi.adapter(InspectionThumbnailUserPreference::class.java,
            setOf(), "inspectionThumbnailUserPreference")

    /**
     * Boxed Int adapter shared by "free_pay_password_quota" and "active_level". Both results go
     * into Int? locals with no null check, so a JSON null leaves either property null.
     */
    private val nullableIntegerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            setOf(), "oneStepQuota")

    /**
     * Built from Types.newParameterizedType so Moshi knows the element type is a boxed Int. A bare
     * List class would carry no element type.
     */
    private val oneStepQuotaListAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            setOf(), "oneStepQuotaList")

    /**
     * Reads "ejzb_auth". The result is stored without a null check, so the property may end up
     * null.
     */
    private val ejzbAuthInfoAdapter: JsonAdapter<EJZBAuthInfo?> = moshi.adapter(EJZBAuthInfo::class.java,
            setOf(), "ejzbAutoInfo")

    /**
     * Primitive boolean adapter shared by every non-null flag. Each read through it is followed by
     * an explicit null check that throws through Util.unexpectedNull, naming both the property and
     * the JSON key.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            setOf(), "ejzbOn")

    /**
     * Reads "buy_order_state" as a nullable String. No null check follows it.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            setOf(), "buyOrderState")

    /**
     * String-to-boxed-Boolean map adapter for the map properties that may be null. A JSON null
     * here leaves the property null and throws nothing.
     */
    private val stringBooleanMapAdapter: JsonAdapter<Map<String, Boolean>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Boolean::class.javaObjectType),
            setOf(), "priceChartSourceGameToBuffSellPriceHistory")

    /**
     * Primitive Int adapter, used only for "app_multi_account_bind_count". That read is followed
     * by a null check.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            setOf(), "allowMultiAccountBindCunt")

    /**
     * Serves exactly four keys: "allow_bundle_inventory", "has_bundle_inventory_order",
     * "fast_supply" and "hang_knife_data". Each read through it is null-checked.
     */
    private val melnoTecMapAdapter: JsonAdapter<Map<String, Boolean>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Boolean::class.javaObjectType),
            setOf(), "allowMelnoTec")

    /**
     * Reads "steam_session_authentication_state". Apart from the four maps read through
     * melnoTecMapAdapter, this is the only reference-typed value whose read is followed by a null
     * check.
     */
    private val steamSessionAuthorizationStateAdapter: JsonAdapter<User.SteamSessionAuthorizationState> = moshi.adapter(User.SteamSessionAuthorizationState::class.java,
            setOf(), "steamSessionAuthorizationState")

    /**
     * Reads "weapon_case_trade_agreement_confirm_state". Unlike the session state above, a null
     * result is kept.
     */
    private val evdeNiaTradeAgreementConfirmStateAdapter: JsonAdapter<User.EvdeNiaTradeAgreementConfirmState?> = moshi.adapter(User.EvdeNiaTradeAgreementConfirmState::class.java,
            setOf(), "evdeNiaTradeAgreementConfirmState")

    @Volatile
    private var constructorCache: Constructor<UserMetaList>? = null

    /**
     * Keys may arrive in any order, and unknown keys are skipped. A repeated key overwrites the
     * earlier value, and its mask bit simply stays cleared. A JSON null for any null-checked
     * property throws, and the reader's own parse errors propagate.
     */
    override fun fromJson(reader: JsonReader): UserMetaList {
        // Each mask starts at -1, all bits set, meaning "absent"; reading a key clears its bit. A
        // bit still set at the end tells the defaults constructor to ignore the argument passed in
        // that slot and use the property's default instead.
        var mask0 = -1
        var mask1 = -1
        var mask2 = -1
        var allowSnippetPublish: Boolean? = null
        var allowSocialTopicPostAdd: Boolean? = null
        var isTopicAdmin: Boolean? = null
        var inspectionThumbnail: Boolean? = null
        var inspectionThumbnailSwitchPermission: Boolean? = null
        var inspectionThumbnailUserPreference: InspectionThumbnailUserPreference? = null
        var allowPayPassword: Boolean? = null
        var hasPayPassword: Boolean? = null
        var allowOneStepPayment: Boolean? = null
        var oneStepQuota: Int? = null
        var oneStepQuotaList: List<Int>? = null
        var allowPayPasswordEntry: Boolean? = null
        var showAutoRetrievalEntry: Boolean? = null
        var sellingListCardModePermission: Boolean? = null
        var allowAcceptOfferByServer: Boolean? = null
        var ejzbAutoInfo: EJZBAuthInfo? = null
        // Primitive-backed properties start at false or 0, not null, because the defaults
        // constructor takes primitives in those slots and reflection cannot pass null to a
        // primitive parameter. If the key is absent, this starting value is ignored because its
        // mask bit stays set.
        var ejzbOn: Boolean? = false
        var allowMarketGoodsShowStickerSearch: Boolean? = null
        var allowTopic: Boolean? = null
        var offlineBuyOrdersOnceSupplied: Boolean? = null
        var buyOrderState: String? = null
        var bargainMessageCreateEnable: Boolean? = null
        var bargainMessageAuditEnable: Boolean? = null
        var bargainMessageManageEnable: Boolean? = null
        var allowCSGOBrameDor: Boolean? = false
        var allowCSGOBrameDorCommunity: Boolean? = false
        var allowCSGOBrameDorPublish: Boolean? = false
        var allowRelatedGoods: Boolean? = false
        var allowPersonalizedRecommendation: Boolean? = false
        var allowInspectCs2: Boolean? = false
        var allowLottery: Boolean? = false
        var priceChartSourceGameToBuffSellPriceHistory: Map<String, Boolean>? = null
        var priceChartBuffSellingCountEnabledNonOVS: Map<String, Boolean>? = null
        var priceChartBuffSellingCountPermissionGrantedNonOVS: Map<String, Boolean>? = null
        var allowMultiAccount: Boolean? = false
        // Starts at 0 for the same reason: its constructor slot is a primitive int.
        var allowMultiAccountBindCount: Int? = 0
        var allowMelnoTec: Map<String, Boolean>? = null
        var hasPackageSelling: Map<String, Boolean>? = null
        var hasLanguagePickerPermission: Boolean? = false
        var allowOnlineCustomerService: Boolean? = false
        var allowSocialFollowUser: Boolean? = false
        var allowShowUserActiveLevel: Boolean? = false
        var allowDispenseGradeCoupon: Boolean? = false
        // Starts at null even though the property is non-null. Its constructor slot is a reference
        // type, so null can be passed while the key is absent and its bit stays set.
        var steamSessionAuthorizationState: User.SteamSessionAuthorizationState? = null
        var evdeNiaTradeAgreementConfirmState: User.EvdeNiaTradeAgreementConfirmState? = null
        var allowBuyEvdeNia: Boolean? = false
        var showSteamSessionAuthentication: Boolean? = false
        var showSteamApiKeySetting: Boolean? = false
        var allowOpenAlipayZFT: Boolean? = false
        var allowAlipayFreePay: Boolean? = false
        var allowAlipayFreePayEntry: Boolean? = false
        var rechargeEntryClosed: Boolean? = false
        var rechargeEntryHidden: Boolean? = false
        var hasAlipayWithdrawFlow: Boolean? = false
        // Null, not 0, because this slot is a boxed Int and the property itself is nullable.
        var activeLevel: Int? = null
        var allowBrasaVia: Map<String, Boolean>? = null
        var hasSpeculationRankPage: Map<String, Boolean>? = null
        var allowBillOrderManualConfirm: Map<String, Boolean>? = null
        var backpackEnabled: Map<String, Boolean>? = null
        var enableBrowseHistory: Boolean? = false
        var enableUploadBrowseHistory: Boolean? = false
        var allowRent: Map<String, Boolean>? = null
        var allowRentListing: Map<String, Boolean>? = null
        var isAdult: Boolean? = false
        var allowAuction: Map<String, Boolean>? = null
        var allowAuctionListing: Map<String, Boolean>? = null
        var allowAuctionNotification: Boolean? = false
        var allowMultiSteamAccount: Boolean? = false
        // beginObject throws if the next token is not an object, for example a JSON array or a
        // null. A null payload therefore has to be handled by a nullSafe wrapper before reaching
        // this method.
        reader.beginObject()
        // The loop runs until the object's closing brace. An empty object {} leaves all three
        // masks at -1, so the reflective constructor builds an instance from defaults alone.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Index 0 clears bit 0: 0xfffffffe is -1 with only the lowest bit off. The
                // constant shifts one bit per index; index 9, for example, uses 0xfffffdff to
                // clear bit 9.
                0 -> {
                    allowSnippetPublish = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    allowSocialTopicPostAdd = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    isTopicAdmin = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    inspectionThumbnail = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    inspectionThumbnailSwitchPermission = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    inspectionThumbnailUserPreference = inspectionThumbnailUserPreferenceAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    allowPayPassword = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    hasPayPassword = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    allowOneStepPayment = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    // A JSON null is stored as null here. Only the non-null Int read through
                    // intAdapter is checked.
                    oneStepQuota = nullableIntegerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    // A JSON null list is stored as null, and its entries are decoded by the boxed
                    // Int adapter.
                    oneStepQuotaList = oneStepQuotaListAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    allowPayPasswordEntry = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    showAutoRetrievalEntry = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    sellingListCardModePermission = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    allowAcceptOfferByServer = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    ejzbAutoInfo = ejzbAuthInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                // "ejzb_on" is the first non-null flag. A JSON null fails here, at read time,
                // which is why the direct path's !! on ejzbOn cannot fail.
                16 -> {
                    ejzbOn = booleanAdapter.fromJson(reader)
                    if (ejzbOn == null) {
                        throw Util.unexpectedNull("ejzbOn", "ejzb_on", reader)
                    }
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    allowMarketGoodsShowStickerSearch = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    allowTopic = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    offlineBuyOrdersOnceSupplied = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    // A null string is kept; "buy_order_state" is not null-checked.
                    buyOrderState = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    bargainMessageCreateEnable = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    bargainMessageAuditEnable = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    bargainMessageManageEnable = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    // Index 24 clears bit 24 of mask0, since 0xfeffffff equals the inverse of 1
                    // shl 24.
                    allowCSGOBrameDor = booleanAdapter.fromJson(reader)
                    if (allowCSGOBrameDor == null) {
                        throw Util.unexpectedNull("allowCSGOBrameDor", "allow_csgo_trade_up", reader)
                    }
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    allowCSGOBrameDorCommunity = booleanAdapter.fromJson(reader)
                    if (allowCSGOBrameDorCommunity == null) {
                        throw Util.unexpectedNull("allowCSGOBrameDorCommunity",
                                "allow_csgo_trade_up_community", reader)
                    }
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    allowCSGOBrameDorPublish = booleanAdapter.fromJson(reader)
                    if (allowCSGOBrameDorPublish == null) {
                        throw Util.unexpectedNull("allowCSGOBrameDorPublish",
                                "allow_csgo_trade_up_publish", reader)
                    }
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                27 -> {
                    allowRelatedGoods = booleanAdapter.fromJson(reader)
                    if (allowRelatedGoods == null) {
                        throw Util.unexpectedNull("allowRelatedGoods", "allow_related_goods", reader)
                    }
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                28 -> {
                    allowPersonalizedRecommendation = booleanAdapter.fromJson(reader)
                    if (allowPersonalizedRecommendation == null) {
                        throw Util.unexpectedNull("allowPersonalizedRecommendation",
                                "allow_personalized_recommendation", reader)
                    }
                    mask0 = mask0 and 0xefffffff.toInt()
                }
                29 -> {
                    allowInspectCs2 = booleanAdapter.fromJson(reader)
                    if (allowInspectCs2 == null) {
                        throw Util.unexpectedNull("allowInspectCs2", "allow_inspect_cs2", reader)
                    }
                    mask0 = mask0 and 0xdfffffff.toInt()
                }
                30 -> {
                    allowLottery = booleanAdapter.fromJson(reader)
                    if (allowLottery == null) {
                        throw Util.unexpectedNull("allowLottery", "allow_reward_point_lottery", reader)
                    }
                    mask0 = mask0 and 0xbfffffff.toInt()
                }
                // Index 31 is the top bit of mask0. 0x7fffffff clears the sign bit, so mask0
                // reaches 0 only once all of keys 0 through 31 have been seen.
                31 -> {
                    // Unlike the maps read through melnoTecMapAdapter, a null map here is stored
                    // as is.
                    priceChartSourceGameToBuffSellPriceHistory = stringBooleanMapAdapter.fromJson(reader)
                    mask0 = mask0 and 0x7fffffff.toInt()
                }
                // From index 32 the bits move to mask1 and restart at bit 0, so 0xfffffffe here
                // stands for key 32.
                32 -> {
                    priceChartBuffSellingCountEnabledNonOVS = stringBooleanMapAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffe.toInt()
                }
                33 -> {
                    priceChartBuffSellingCountPermissionGrantedNonOVS = stringBooleanMapAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffd.toInt()
                }
                34 -> {
                    allowMultiAccount = booleanAdapter.fromJson(reader)
                    if (allowMultiAccount == null) {
                        throw Util.unexpectedNull("allowMultiAccount", "app_multi_account", reader)
                    }
                    mask1 = mask1 and 0xfffffffb.toInt()
                }
                35 -> {
                    // Index 35 maps to bit 35 - 32 = 3 of mask1, hence 0xfffffff7. The error names
                    // the property allowMultiAccountBindCunt, the same spelling toJson reads from.
                    allowMultiAccountBindCount = intAdapter.fromJson(reader)
                    if (allowMultiAccountBindCount == null) {
                        throw Util.unexpectedNull("allowMultiAccountBindCunt",
                                "app_multi_account_bind_count", reader)
                    }
                    mask1 = mask1 and 0xfffffff7.toInt()
                }
                36 -> {
                    // melnoTecMapAdapter is used only for map fields that must not be null. A
                    // null map here throws, which is unlike the fields read through
                    // stringBooleanMapAdapter.
                    allowMelnoTec = melnoTecMapAdapter.fromJson(reader)
                    if (allowMelnoTec == null) {
                        throw Util.unexpectedNull("allowMelnoTec", "allow_bundle_inventory", reader)
                    }
                    mask1 = mask1 and 0xffffffef.toInt()
                }
                37 -> {
                    hasPackageSelling = melnoTecMapAdapter.fromJson(reader)
                    if (hasPackageSelling == null) {
                        throw Util.unexpectedNull("hasPackageSelling",
                                "has_bundle_inventory_order", reader)
                    }
                    mask1 = mask1 and 0xffffffdf.toInt()
                }
                38 -> {
                    hasLanguagePickerPermission = booleanAdapter.fromJson(reader)
                    if (hasLanguagePickerPermission == null) {
                        throw Util.unexpectedNull("hasLanguagePickerPermission",
                                "allow_select_language", reader)
                    }
                    mask1 = mask1 and 0xffffffbf.toInt()
                }
                39 -> {
                    allowOnlineCustomerService = booleanAdapter.fromJson(reader)
                    if (allowOnlineCustomerService == null) {
                        throw Util.unexpectedNull("allowOnlineCustomerService",
                                "allow_online_service", reader)
                    }
                    mask1 = mask1 and 0xffffff7f.toInt()
                }
                40 -> {
                    allowSocialFollowUser = booleanAdapter.fromJson(reader)
                    if (allowSocialFollowUser == null) {
                        throw Util.unexpectedNull("allowSocialFollowUser",
                                "allow_social_follow_user", reader)
                    }
                    mask1 = mask1 and 0xfffffeff.toInt()
                }
                41 -> {
                    allowShowUserActiveLevel = booleanAdapter.fromJson(reader)
                    if (allowShowUserActiveLevel == null) {
                        throw Util.unexpectedNull("allowShowUserActiveLevel",
                                "show_user_active_level", reader)
                    }
                    mask1 = mask1 and 0xfffffdff.toInt()
                }
                42 -> {
                    allowDispenseGradeCoupon = booleanAdapter.fromJson(reader)
                    if (allowDispenseGradeCoupon == null) {
                        throw Util.unexpectedNull("allowDispenseGradeCoupon",
                                "allow_dispense_grade_coupon", reader)
                    }
                    mask1 = mask1 and 0xfffffbff.toInt()
                }
                43 -> {
                    steamSessionAuthorizationState = steamSessionAuthorizationStateAdapter.fromJson(reader)
                    // The session state is non-null. A JSON null throws here, naming
                    // "steam_session_authentication_state".
                    if (steamSessionAuthorizationState == null) {
                        throw Util.unexpectedNull("steamSessionAuthorizationState",
                                "steam_session_authentication_state", reader)
                    }
                    mask1 = mask1 and 0xfffff7ff.toInt()
                }
                44 -> {
                    // No null check follows, so a JSON null is kept and the property ends up null.
                    evdeNiaTradeAgreementConfirmState = evdeNiaTradeAgreementConfirmStateAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffefff.toInt()
                }
                45 -> {
                    allowBuyEvdeNia = booleanAdapter.fromJson(reader)
                    if (allowBuyEvdeNia == null) {
                        throw Util.unexpectedNull("allowBuyEvdeNia",
                                "allow_buy_weapon_case", reader)
                    }
                    mask1 = mask1 and 0xffffdfff.toInt()
                }
                46 -> {
                    showSteamSessionAuthentication = booleanAdapter.fromJson(reader)
                    if (showSteamSessionAuthentication == null) {
                        throw Util.unexpectedNull("showSteamSessionAuthentication",
                                "show_steam_session_authentication", reader)
                    }
                    mask1 = mask1 and 0xffffbfff.toInt()
                }
                47 -> {
                    showSteamApiKeySetting = booleanAdapter.fromJson(reader)
                    if (showSteamApiKeySetting == null) {
                        throw Util.unexpectedNull("showSteamApiKeySetting",
                                "show_steam_api_key_setting", reader)
                    }
                    mask1 = mask1 and 0xffff7fff.toInt()
                }
                48 -> {
                    allowOpenAlipayZFT = booleanAdapter.fromJson(reader)
                    if (allowOpenAlipayZFT == null) {
                        throw Util.unexpectedNull("allowOpenAlipayZFT",
                                "allow_open_alipay_zft", reader)
                    }
                    mask1 = mask1 and 0xfffeffff.toInt()
                }
                49 -> {
                    allowAlipayFreePay = booleanAdapter.fromJson(reader)
                    if (allowAlipayFreePay == null) {
                        throw Util.unexpectedNull("allowAlipayFreePay",
                                "allow_alipay_free_pay", reader)
                    }
                    mask1 = mask1 and 0xfffdffff.toInt()
                }
                50 -> {
                    allowAlipayFreePayEntry = booleanAdapter.fromJson(reader)
                    if (allowAlipayFreePayEntry == null) {
                        throw Util.unexpectedNull("allowAlipayFreePayEntry",
                                                  "allow_alipay_free_pay_entry", reader)
                    }
                    mask1 = mask1 and 0xfffbffff.toInt()
                }
                51 -> {
                    rechargeEntryClosed = booleanAdapter.fromJson(reader)
                    if (rechargeEntryClosed == null) {
                        throw Util.unexpectedNull("rechargeEntryClosed",
                                "recharge_entry_close", reader)
                    }
                    mask1 = mask1 and 0xfff7ffff.toInt()
                }
                52 -> {
                    rechargeEntryHidden = booleanAdapter.fromJson(reader)
                    if (rechargeEntryHidden == null) {
                        throw Util.unexpectedNull("rechargeEntryHidden",
                                                  "recharge_entry_hide", reader)
                    }
                    mask1 = mask1 and 0xffefffff.toInt()
                }
                53 -> {
                    hasAlipayWithdrawFlow = booleanAdapter.fromJson(reader)
                    if (hasAlipayWithdrawFlow == null) {
                        throw Util.unexpectedNull("hasAlipayWithdrawFlow",
                                                  "has_alipay_withdraw_flow", reader)
                    }
                    mask1 = mask1 and 0xffdfffff.toInt()
                }
                54 -> {
                    // activeLevel uses the boxed Int adapter, so a JSON null is stored rather than
                    // rejected.
                    activeLevel = nullableIntegerAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffbfffff.toInt()
                }
                55 -> {
                    allowBrasaVia = melnoTecMapAdapter.fromJson(reader)
                    if (allowBrasaVia == null) {
                        throw Util.unexpectedNull("allowBrasaVia", "fast_supply", reader)
                    }
                    mask1 = mask1 and 0xff7fffff.toInt()
                }
                56 -> {
                    hasSpeculationRankPage = melnoTecMapAdapter.fromJson(reader)
                    if (hasSpeculationRankPage == null) {
                        throw Util.unexpectedNull("hasSpeculationRankPage", "hang_knife_data", reader)
                    }
                    mask1 = mask1 and 0xfeffffff.toInt()
                }
                57 -> {
                    // Like the other stringBooleanMapAdapter reads, a null map is kept.
                    allowBillOrderManualConfirm = stringBooleanMapAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfdffffff.toInt()
                }
                58 -> {
                    backpackEnabled = stringBooleanMapAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfbffffff.toInt()
                }
                59 -> {
                    enableBrowseHistory = booleanAdapter.fromJson(reader)
                    if (enableBrowseHistory == null) {
                        throw Util.unexpectedNull("enableBrowseHistory", "allow_browse_history", reader)
                    }
                    mask1 = mask1 and 0xf7ffffff.toInt()
                }
                60 -> {
                    enableUploadBrowseHistory = booleanAdapter.fromJson(reader)
                    if (enableUploadBrowseHistory == null) {
                        throw Util.unexpectedNull("enableUploadBrowseHistory", "allow_add_browse_log", reader)
                    }
                    mask1 = mask1 and 0xefffffff.toInt()
                }
                61 -> {
                    allowRent = stringBooleanMapAdapter.fromJson(reader)
                    mask1 = mask1 and 0xdfffffff.toInt()
                }
                62 -> {
                    allowRentListing = stringBooleanMapAdapter.fromJson(reader)
                    mask1 = mask1 and 0xbfffffff.toInt()
                }
                // Index 63 is the top bit of mask1, cleared by 0x7fffffff.
                63 -> {
                    isAdult = booleanAdapter.fromJson(reader)
                    if (isAdult == null) {
                        throw Util.unexpectedNull("isAdult", "is_adult", reader)
                    }
                    mask1 = mask1 and 0x7fffffff.toInt()
                }
                // Indices 64 to 67 map to bits 0 to 3 of mask2, so this key clears bit 0.
                64 -> {
                    allowAuction = stringBooleanMapAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffffe.toInt()
                }
                65 -> {
                    allowAuctionListing = stringBooleanMapAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffffd.toInt()
                }
                66 -> {
                    allowAuctionNotification = booleanAdapter.fromJson(reader)
                    if (allowAuctionNotification == null) {
                        throw Util.unexpectedNull("allowAuctionNotification", "allow_auction_push", reader)
                    }
                    mask2 = mask2 and 0xfffffffb.toInt()
                }
                67 -> {
                    // Index 67 clears bit 3 of mask2 through 0xfffffff7, leaving mask2 at
                    // 0xfffffff0 once all four of its keys have been read.
                    allowMultiSteamAccount = booleanAdapter.fromJson(reader)
                    if (allowMultiSteamAccount == null) {
                        throw Util.unexpectedNull("allowMultiSteamAccount", "allow_multi_steamid", reader)
                    }
                    mask2 = mask2 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // selectName consumes no name when it returns -1, so the name has to be
                    // skipped before the value. skipValue then drops the whole value, nested
                    // arrays and objects included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, leaving the reader positioned at whatever follows this
        // object.
        reader.endObject()
        // All 68 keys were read exactly when mask0 and mask1 are 0 and mask2 is 0xfffffff0, which
        // is -16. Only its low four bits get cleared; the upper 28 match no parameter. For
        // example, a payload missing only "is_adult" leaves mask1 at 0x80000000, so it takes the
        // reflective path below.
        if (mask0 == 0 && mask1 == 0 && mask2 == -16) {
            // Every key was seen and every non-null property was null-checked when read, so each
            // !! here holds. Nullable properties pass through as read, possibly null.
            return UserMetaList(
                    allowSnippetPublish, allowSocialTopicPostAdd, isTopicAdmin, inspectionThumbnail,
                    inspectionThumbnailSwitchPermission, inspectionThumbnailUserPreference, allowPayPassword, hasPayPassword,
                    allowOneStepPayment, oneStepQuota, oneStepQuotaList, allowPayPasswordEntry,
                    showAutoRetrievalEntry, sellingListCardModePermission, allowAcceptOfferByServer, ejzbAutoInfo,
                    ejzbOn!!, allowMarketGoodsShowStickerSearch, allowTopic, offlineBuyOrdersOnceSupplied,
                    buyOrderState, bargainMessageCreateEnable, bargainMessageAuditEnable, bargainMessageManageEnable,
                    allowCSGOBrameDor!!, allowCSGOBrameDorCommunity!!, allowCSGOBrameDorPublish!!, allowRelatedGoods!!,
                    allowPersonalizedRecommendation!!, allowInspectCs2!!, allowLottery!!, priceChartSourceGameToBuffSellPriceHistory,
                    priceChartBuffSellingCountEnabledNonOVS, priceChartBuffSellingCountPermissionGrantedNonOVS, allowMultiAccount!!, allowMultiAccountBindCount!!,
                    allowMelnoTec!!, hasPackageSelling!!, hasLanguagePickerPermission!!, allowOnlineCustomerService!!,
                    allowSocialFollowUser!!, allowShowUserActiveLevel!!, allowDispenseGradeCoupon!!,
                    steamSessionAuthorizationState!!, evdeNiaTradeAgreementConfirmState, allowBuyEvdeNia!!,
                    showSteamSessionAuthentication!!, showSteamApiKeySetting!!, allowOpenAlipayZFT!!,
                    allowAlipayFreePay!!, allowAlipayFreePayEntry!!, rechargeEntryClosed!!, rechargeEntryHidden!!, hasAlipayWithdrawFlow!!, activeLevel, allowBrasaVia!!, hasSpeculationRankPage!!,
                    allowBillOrderManualConfirm, backpackEnabled,  enableBrowseHistory!!, enableUploadBrowseHistory!!, allowRent, allowRentListing, isAdult!!,
                    allowAuction, allowAuctionListing, allowAuctionNotification!!, allowMultiSteamAccount!!)
        }
        // Reads the volatile field once into a local, so the rest of the method works on a single
        // value even if another thread stores one concurrently.
        @Suppress("UNCHECKED_CAST") var localConstructor = this.constructorCache
        if (localConstructor == null) {
            // Finds the defaults constructor by its exact parameter list. That list is the 68
            // property types in options order, then three Int masks and
            // Util.DEFAULT_CONSTRUCTOR_MARKER. Non-null Boolean and Int properties are primitive;
            // all others are boxed or reference types. If this list differs from the one
            // UserMetaList declares, getDeclaredConstructor throws NoSuchMethodException.
            localConstructor = UserMetaList::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, InspectionThumbnailUserPreference::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaObjectType, List::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, EJZBAuthInfo::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Map::class.java, Map::class.java, Map::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Map::class.java, Map::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, User.SteamSessionAuthorizationState::class.java, User.EvdeNiaTradeAgreementConfirmState::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaObjectType, Map::class.java, Map::class.java, Map::class.java, Map::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Map::class.java, Map::class.java, Boolean::class.javaPrimitiveType, Map::class.java, Map::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            // Only the first object that lacks a key pays for the reflective lookup; later ones
            // reuse the cached constructor.
            this.constructorCache = localConstructor
        }
        // Passes the masks so that any parameter whose bit is still set takes its default; the
        // final null fills the marker slot. Absent primitive flags pass their placeholder false or
        // 0, which the constructor ignores.
        return localConstructor.newInstance(
                allowSnippetPublish, allowSocialTopicPostAdd, isTopicAdmin, inspectionThumbnail, inspectionThumbnailSwitchPermission, inspectionThumbnailUserPreference, allowPayPassword, hasPayPassword,
                allowOneStepPayment, oneStepQuota, oneStepQuotaList, allowPayPasswordEntry, showAutoRetrievalEntry, sellingListCardModePermission, allowAcceptOfferByServer, ejzbAutoInfo,
                ejzbOn, allowMarketGoodsShowStickerSearch, allowTopic, offlineBuyOrdersOnceSupplied, buyOrderState, bargainMessageCreateEnable, bargainMessageAuditEnable, bargainMessageManageEnable,
                allowCSGOBrameDor, allowCSGOBrameDorCommunity, allowCSGOBrameDorPublish, allowRelatedGoods, allowPersonalizedRecommendation, allowInspectCs2, allowLottery, priceChartSourceGameToBuffSellPriceHistory,
                priceChartBuffSellingCountEnabledNonOVS, priceChartBuffSellingCountPermissionGrantedNonOVS, allowMultiAccount, allowMultiAccountBindCount, allowMelnoTec, hasPackageSelling, hasLanguagePickerPermission, allowOnlineCustomerService,
                allowSocialFollowUser, allowShowUserActiveLevel, allowDispenseGradeCoupon, steamSessionAuthorizationState, evdeNiaTradeAgreementConfirmState, allowBuyEvdeNia, showSteamSessionAuthentication, showSteamApiKeySetting,
                allowOpenAlipayZFT, allowAlipayFreePay, allowAlipayFreePayEntry, rechargeEntryClosed, rechargeEntryHidden, hasAlipayWithdrawFlow, activeLevel, allowBrasaVia,
                hasSpeculationRankPage, allowBillOrderManualConfirm, backpackEnabled, enableBrowseHistory, enableUploadBrowseHistory, allowRent, allowRentListing, isAdult,
                allowAuction, allowAuctionListing, allowAuctionNotification, allowMultiSteamAccount, mask0, mask1, mask2, null)
    }

    /**
     * Writes every property as one JSON object, using the keys from options in the same order and
     * the same adapter that reads each key.
     */
    override fun toJson(writer: JsonWriter, value_: UserMetaList?) {
        // A null UserMetaList is rejected rather than written as JSON null. Wrapping the adapter
        // with nullSafe() deals with null before this method runs.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("news_publish")
        // Nullable properties go through nullable adapters. With the writer's serializeNulls off,
        // Moshi drops a null value together with its name, so such output can lack keys, and
        // reading it back then takes the reflective constructor path.
        nullableBooleanAdapter.toJson(writer, value_.allowSnippetPublish)
        writer.name("allow_social_topic_post_add")
        // This key is written from allowTopicPublish. fromJson passes the value read for the same
        // key as the second constructor argument.
        nullableBooleanAdapter.toJson(writer, value_.allowTopicPublish)
        writer.name("is_topic_admin")
        nullableBooleanAdapter.toJson(writer, value_.isTopicAdmin)
        writer.name("csgo_market_inspect_show")
        nullableBooleanAdapter.toJson(writer, value_.inspectionThumbnail)
        writer.name("allow_preview_screenshots")
        nullableBooleanAdapter.toJson(writer, value_.inspectionThumbnailSwitchPermission)
        writer.name("preview_screenshots")
        inspectionThumbnailUserPreferenceAdapter.toJson(writer, value_.inspectionThumbnailUserPreference)
        writer.name("allow_pay_password")
        nullableBooleanAdapter.toJson(writer, value_.allowPayPassword)
        writer.name("allow_pay_password_recently")
        // "allow_pay_password_recently" carries hasPayPassword, matching the slot fromJson fills
        // from this key.
        nullableBooleanAdapter.toJson(writer, value_.hasPayPassword)
        writer.name("allow_free_pay_password")
        nullableBooleanAdapter.toJson(writer, value_.allowOneStepPayment)
        writer.name("free_pay_password_quota")
        nullableIntegerAdapter.toJson(writer, value_.oneStepQuota)
        writer.name("free_pay_password_quota_options")
        oneStepQuotaListAdapter.toJson(writer, value_.oneStepQuotaList)
        writer.name("allow_pay_password_entry")
        nullableBooleanAdapter.toJson(writer, value_.allowPayPasswordEntry)
        writer.name("show_auto_accept_state")
        nullableBooleanAdapter.toJson(writer, value_.showAutoRetrievalEntry)
        writer.name("allow_card_style_switch")
        nullableBooleanAdapter.toJson(writer, value_.sellingListCardModePermission)
        writer.name("allow_accept_offer")
        nullableBooleanAdapter.toJson(writer, value_.allowAcceptOfferByServer)
        writer.name("ejzb_auth")
        ejzbAuthInfoAdapter.toJson(writer, value_.ejzbAutoInfo)
        writer.name("ejzb_on")
        // Non-null flags go through the primitive adapter, so each of these keys is always written
        // as true or false.
        booleanAdapter.toJson(writer, value_.ejzbOn)
        writer.name("allow_show_sticker_search")
        nullableBooleanAdapter.toJson(writer, value_.allowMarketGoodsShowStickerSearch)
        writer.name("allow_social_topic_post_view")
        nullableBooleanAdapter.toJson(writer, value_.allowTopic)
        writer.name("offline_buy_orders_once_supplied")
        nullableBooleanAdapter.toJson(writer, value_.offlineBuyOrdersOnceSupplied)
        writer.name("buy_order_state")
        stringAdapter.toJson(writer, value_.buyOrderState)
        writer.name("allow_create_bargain_message")
        nullableBooleanAdapter.toJson(writer, value_.bargainMessageCreateEnable)
        writer.name("allow_audit_bargain_message")
        nullableBooleanAdapter.toJson(writer, value_.bargainMessageAuditEnable)
        writer.name("allow_manage_bargain_message")
        nullableBooleanAdapter.toJson(writer, value_.bargainMessageManageEnable)
        writer.name("allow_csgo_trade_up")
        booleanAdapter.toJson(writer, value_.allowCSGOBrameDor)
        writer.name("allow_csgo_trade_up_community")
        booleanAdapter.toJson(writer, value_.allowCSGOBrameDorCommunity)
        writer.name("allow_csgo_trade_up_publish")
        booleanAdapter.toJson(writer, value_.allowCSGOBrameDorPublish)
        writer.name("allow_related_goods")
        booleanAdapter.toJson(writer, value_.allowRelatedGoods)
        writer.name("allow_personalized_recommendation")
        booleanAdapter.toJson(writer, value_.allowPersonalizedRecommendation)
        writer.name("allow_inspect_cs2")
        booleanAdapter.toJson(writer, value_.allowInspectCs2)
        writer.name("allow_reward_point_lottery")
        booleanAdapter.toJson(writer, value_.allowLottery)
        writer.name("has_buff_min_price_history")
        // A null map is subject to the same serializeNulls rule as the other nullable values, so
        // this key may be left out.
        stringBooleanMapAdapter.toJson(writer, value_.priceChartSourceGameToBuffSellPriceHistory)
        writer.name("has_buff_sell_num_history")
        stringBooleanMapAdapter.toJson(writer, value_.priceChartBuffSellingCountEnabledNonOVS)
        writer.name("has_on_sell_num_vip")
        stringBooleanMapAdapter.toJson(writer, value_.priceChartBuffSellingCountPermissionGrantedNonOVS)
        writer.name("app_multi_account")
        booleanAdapter.toJson(writer, value_.allowMultiAccount)
        writer.name("app_multi_account_bind_count")
        // Reads the property spelled allowMultiAccountBindCunt, the name also used in the null
        // error in fromJson.
        intAdapter.toJson(writer, value_.allowMultiAccountBindCunt)
        writer.name("allow_bundle_inventory")
        // These four keys are always written, since their properties are non-null maps that
        // fromJson rejects when null.
        melnoTecMapAdapter.toJson(writer, value_.allowMelnoTec)
        writer.name("has_bundle_inventory_order")
        melnoTecMapAdapter.toJson(writer, value_.hasPackageSelling)
        writer.name("allow_select_language")
        booleanAdapter.toJson(writer, value_.hasLanguagePickerPermission)
        writer.name("allow_online_service")
        booleanAdapter.toJson(writer, value_.allowOnlineCustomerService)
        writer.name("allow_social_follow_user")
        booleanAdapter.toJson(writer, value_.allowSocialFollowUser)
        writer.name("show_user_active_level")
        booleanAdapter.toJson(writer, value_.allowShowUserActiveLevel)
        writer.name("allow_dispense_grade_coupon")
        booleanAdapter.toJson(writer, value_.allowDispenseGradeCoupon)
        writer.name("steam_session_authentication_state")
        // The session state is non-null in the model, so this key is written with a value whenever
        // the state adapter writes one.
        steamSessionAuthorizationStateAdapter.toJson(writer, value_.steamSessionAuthorizationState)
        writer.name("weapon_case_trade_agreement_confirm_state")
        // May write a null state, which the read side accepts because it has no null check for
        // this key.
        evdeNiaTradeAgreementConfirmStateAdapter.toJson(writer, value_.evdeNiaTradeAgreementConfirmState)
        writer.name("allow_buy_weapon_case")
        booleanAdapter.toJson(writer, value_.allowBuyEvdeNia)
        writer.name("show_steam_session_authentication")
        booleanAdapter.toJson(writer, value_.showSteamSessionAuthentication)
        writer.name("show_steam_api_key_setting")
        booleanAdapter.toJson(writer, value_.showSteamApiKeySetting)
        writer.name("allow_open_alipay_zft")
        booleanAdapter.toJson(writer, value_.allowOpenAlipayZFT)
        writer.name("allow_alipay_free_pay")
        booleanAdapter.toJson(writer, value_.allowAlipayFreePay)
        writer.name("allow_alipay_free_pay_entry")
        booleanAdapter.toJson(writer, value_.allowAlipayFreePayEntry)
        writer.name("recharge_entry_close")
        booleanAdapter.toJson(writer, value_.rechargeEntryClosed)
        writer.name("recharge_entry_hide")
        booleanAdapter.toJson(writer, value_.rechargeEntryHidden)
        writer.name("has_alipay_withdraw_flow")
        booleanAdapter.toJson(writer, value_.hasAlipayWithdrawFlow)
        writer.name("active_level")
        // activeLevel may be null and follows the serializeNulls rule.
        nullableIntegerAdapter.toJson(writer, value_.activeLevel)
        writer.name("fast_supply")
        melnoTecMapAdapter.toJson(writer, value_.allowBrasaVia)
        writer.name("hang_knife_data")
        melnoTecMapAdapter.toJson(writer, value_.hasSpeculationRankPage)
        writer.name("allow_bill_order_confirm")
        stringBooleanMapAdapter.toJson(writer, value_.allowBillOrderManualConfirm)
        writer.name("buff_backpack_switch")
        stringBooleanMapAdapter.toJson(writer, value_.backpackEnabled)
        writer.name("allow_browse_history")
        booleanAdapter.toJson(writer, value_.enableBrowseHistory)
        writer.name("allow_add_browse_log")
        booleanAdapter.toJson(writer, value_.enableUploadBrowseHistory)
        writer.name("allow_rent")
        stringBooleanMapAdapter.toJson(writer, value_.allowRent)
        writer.name("allow_rent_shelve")
        stringBooleanMapAdapter.toJson(writer, value_.allowRentListing)
        writer.name("is_adult")
        booleanAdapter.toJson(writer, value_.isAdult)
        writer.name("allow_auction")
        stringBooleanMapAdapter.toJson(writer, value_.allowAuction)
        writer.name("allow_auction_shelve")
        stringBooleanMapAdapter.toJson(writer, value_.allowAuctionListing)
        writer.name("allow_auction_push")
        booleanAdapter.toJson(writer, value_.allowAuctionNotification)
        writer.name("allow_multi_steamid")
        booleanAdapter.toJson(writer, value_.allowMultiSteamAccount)
        // Closes the object opened above. Every branch between them writes one name and exactly
        // one value, which keeps the writer's nesting balanced.
        writer.endObject()
    }

    /**
     * Returns the fixed label "GeneratedJsonAdapter(UserMetaList)". Its length is 21 + 12 + 1 = 34
     * characters, matching the StringBuilder capacity.
     */
    override fun toString(): String {
        val sb = StringBuilder(34)
        sb.append("GeneratedJsonAdapter(").append("UserMetaList").append(')')
        return sb.toString()
    }
}
