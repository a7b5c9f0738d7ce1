/*
 * Converts a JSON object of text settings into a TextConfig and back, using Moshi. fromJson reads
 * the object key by key and matches each key against a fixed list of 73 names. It reads each value
 * with a delegate adapter chosen by value type. For the 71 keys that map to constructor
 * parameters, it clears a bit in one of three int masks when the key appears. If all 71 appeared,
 * it calls the primary constructor directly; otherwise it calls a reflected constructor that takes
 * the masks and fills in defaults. min_app_version and update_prompt are assigned on the result
 * afterwards, and toJson writes every key in list order.
 */
package com.netease.buff.core.model.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Simple JSON loader for [TextConfig].
 */
class TextConfigJsonAdapter(moshi: Moshi) : JsonAdapter<TextConfig>() {
    @Volatile
    private var constructorRef: Constructor<TextConfig>? = null

    /**
     * A name's position in this list is the number selectName returns and the branch taken in
     * fromJson. Indices 0 to 70 line up with the constructor parameters in order, and each one
     * also fixes a mask bit. Indices 71 and 72 are the two properties set after construction.
     * Inserting or reordering a name shifts every index, bit and branch after it, so all three
     * must be changed together.
     */
    private val nameOptions = JsonReader.Options.of("buy_order_price_rule", "buying_help_notice_html", "deposit_prompt", "deliver_prompt", "delivery_note", "manual_sell_prompt", "p2p_sell_prompt", "auto_sell_prompt", "package_sell_prompt", "trade_note_26", "trade_note_url", "user_show_publish_uploaded_message", "trade_note_url_title", "store_offline_prompt", "buy_order_offline_prompt", "api_key_web_title", "api_key_web_title_login", "api_key_note", "api_key_expired", "p2p_trade_unknown_prompt", "p2p_trade_rent_in_unknown_prompt", "p2p_seller_initiated_trade_login_prompt", "p2p_rent_out_initiated_trade_login_prompt", "p2p_rent_return_initiated_trade_login_prompt", "p2p_seller_initiated_trade_logged_in_prompt", "p2p_rent_out_initiated_trade_logged_in_prompt", "p2p_rent_return_initiated_trade_logged_in_prompt", "p2p_seller_initiated_trade_unknown_prompt", "p2p_seller_initiated_trade_unknown_prompt_on_delivery_batched", "p2p_trade_login_prompt_2_200", "p2p_trade_bought_prompt", "p2p_trade_rent_prompt", "p2p_trade_bought_prompt_batch_purchase", "p2p_trade_bought_prompt_on_history", "p2p_trade_rent_in_prompt_on_history", "p2p_trade_seller_sent_trade_offer", "p2p_trade_login_title", "p2p_trade_unknown_prompt_on_history", "p2p_trade_unknown_prompt_on_batch_purchase", "p2p_trade_unknown_prompt_on_supply", "p2p_buy_progress__create_trade_offer", "p2p_buy_progress__query", "p2p_sell_progress__create_trade_offer", "p2p_sell_progress__query", "p2p_rent_out_progress__create_trade_offer", "p2p_rent_out_progress__query", "p2p_rent_return_progress__create_trade_offer", "p2p_rent_return_progress__query", "p2p_rent_in_progress__create_trade_offer", "p2p_rent_in_progress__query", "p2p_buy_progress__success", "trade_offer_uu_prompt", "steam_open_page_prompt", "bargaining_note", "pay_note_bargain", "api_key_note_more", "p2p_supply_prompt", "p2p_supply_prompt_v2", "p2p_buy_order_creation_note", "agreement_and_privacy_policy", "agreement_and_privacy_policy_version", "feedback_pending_single", "feedback_pending_multiple", "trade_center_item_title", "bookmark_sell_order_announcement", "bookmark_sell_order_announcement_prompt", "withdraw_large_amount_prompt", "withdraw_large_fee_prompt", "withdraw_large_unavailable_alipay_amount_prompt", "sticker_premium_rate_calc_desc", "rent_prompt_text_configs", "min_app_version", "update_prompt")

    /**
     * Reads and writes every plain string key except sticker_premium_rate_calc_desc. It is
     * requested with no qualifier annotations. The third argument is a property name that Moshi
     * uses only when it reports a lookup problem. Reads through it are null-checked by the caller,
     * so a JSON null for these keys is rejected.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "buyOrderPriceRule")
    /**
     * Used for the PromptTextConfig keys whose JSON null fromJson rejects with an unexpectedNull
     * exception. It is also used for update_prompt, which is read without a null check.
     */
    private val promptTextConfigAdapter = moshi.adapter<PromptTextConfig>(PromptTextConfig::class.java, emptySet(), "depositPrompt")
    /**
     * Every NoteTextConfig key goes through this adapter. None of its reads are null-checked, so a
     * JSON null for these keys is stored as null.
     */
    private val noteTextConfigAdapter = moshi.adapter<NoteTextConfig>(NoteTextConfig::class.java, emptySet(), "deliverNote")
    /**
     * Same value type as promptTextConfigAdapter, but every read through this one is stored
     * without a null check. The split between the two adapters therefore marks which prompt keys
     * may hold null.
     */
    private val offlinePromptAdapter = moshi.adapter<PromptTextConfig>(PromptTextConfig::class.java, emptySet(), "storeOfflinePrompt")
    /**
     * Only agreement_and_privacy_policy_version uses this adapter. It yields a boxed Int?, so
     * fromJson must null-check it before storing the value in a primitive local.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "userAgreementAndPrivacyPolicyVersion")
    /**
     * Only sticker_premium_rate_calc_desc uses this String adapter. Its read is not null-checked,
     * unlike reads through stringAdapter. In toJson it writes the underscore-prefixed property
     * _stickerPremiumRateCalcDesc.
     */
    private val stickerDescAdapter = moshi.adapter<String>(String::class.java, emptySet(), "_stickerPremiumRateCalcDesc")
    /**
     * Reads the rent_prompt_text_configs value, which may be null, and writes it back from
     * rentPrompts.
     */
    private val rentPromptsAdapter = moshi.adapter<RentPromptTextConfigs>(RentPromptTextConfigs::class.java, emptySet(), "rentPrompts")

    /**
     * Builds the result in two passes: first it collects every known value into locals while
     * tracking presence in masks, then it picks a constructor after the object is closed. Values
     * are not checked for completeness during the loop. A missing key only leaves its bit set, and
     * a present but null value throws only where the branch null-checks it.
     */
    override fun fromJson(reader: JsonReader): TextConfig {
        // Every local starts null, or 0 for the int. A null here can mean "absent" or "present as
        // JSON null" for nullable keys, so only the masks tell which keys appeared.
        var buyOrderPriceRule: String? = null
        var deliveryModeHelpContent: String? = null
        var depositPrompt: PromptTextConfig? = null
        var deliverPrompt: PromptTextConfig? = null
        var deliverNote: NoteTextConfig? = null
        var manualSellPrompt: PromptTextConfig? = null
        var p2pSellPrompt: PromptTextConfig? = null
        var autoSellPrompt: PromptTextConfig? = null
        var packageSellPrompt: PromptTextConfig? = null
        var tradeNote: String? = null
        var tradeNoteUrl: String? = null
        var userShowUploadedMessage: String? = null
        var tradeNoteUrlTitle: String? = null
        var storeOfflinePrompt: PromptTextConfig? = null
        var buyOrderOfflinePrompt: PromptTextConfig? = null
        var apiKeyRetrievalWebTitle: String? = null
        var apiKeyLoginRetrievalWebTitle: String? = null
        var apiKeyNote: String? = null
        var apiKeyExpiredPrompt: PromptTextConfig? = null
        var p2pTradeUnknownPrompt: PromptTextConfig? = null
        var p2pTradeRentInUnknownPrompt: PromptTextConfig? = null
        var p2pSellerInitiatedTradeLoginPrompt: PromptTextConfig? = null
        var p2pRentOutInitiatedTradeLoginPrompt: PromptTextConfig? = null
        var p2pRentReturnInitiatedTradeLoginPrompt: PromptTextConfig? = null
        var p2pSellerInitiatedTradeLoggedInPrompt: PromptTextConfig? = null
        var p2pRentOutInitiatedTradeLoggedInPrompt: PromptTextConfig? = null
        var p2pRentReturnInitiatedTradeLoggedInPrompt: PromptTextConfig? = null
        var p2pSellerInitiatedTradeUnknownPrompt: PromptTextConfig? = null
        var p2pSellerInitiatedTradeUnknownPromptOnDeliveryBatched: PromptTextConfig? = null
        var p2pTradeLoginPrompt2: PromptTextConfig? = null
        var p2pTradeBoughtPrompt: PromptTextConfig? = null
        var p2pTradeRentInPrompt: PromptTextConfig? = null
        var p2pTradeBoughtPromptOnBatchPurchase: PromptTextConfig? = null
        var p2pTradeBoughtPromptOnHistory: PromptTextConfig? = null
        var p2pTradeRentInPromptOnHistory: PromptTextConfig? = null
        var p2pTradeSellerSentTradeOfferPrompt: PromptTextConfig? = null
        var p2pTradeLoginTitle: String? = null
        var p2pTradeUnknownPromptOnHistory: PromptTextConfig? = null
        var p2pTradeUnknownPromptOnBatchPurchase: PromptTextConfig? = null
        var p2pTradeUnknownPromptOnSupply: PromptTextConfig? = null
        var p2pBuyProgressCreateTradeOffer: NoteTextConfig? = null
        var p2pBuyProgressSetCookie: NoteTextConfig? = null
        var p2pSellProgressCreateTradeOffer: NoteTextConfig? = null
        var p2pSellProgressSetCookie: NoteTextConfig? = null
        var p2pRentOutProgressCreateTradeOffer: NoteTextConfig? = null
        var p2pRentOutProgressSetCookie: NoteTextConfig? = null
        var p2pRentReturnProgressCreateTradeOffer: NoteTextConfig? = null
        var p2pRentReturnProgressSetCookie: NoteTextConfig? = null
        var p2pRentInProgressSetCookie: NoteTextConfig? = null
        var p2pRentInProgressCreateTradeOffer: NoteTextConfig? = null
        var p2pBuyProgressSuccess: NoteTextConfig? = null
        var tradeOfferUUPrompt: PromptTextConfig? = null
        var steamOpenPagePrompt: PromptTextConfig? = null
        var bargainingNote: NoteTextConfig? = null
        var payMethodNote: NoteTextConfig? = null
        var apiKeyNoteMore: String? = null
        var p2pSupplyPrompt: PromptTextConfig? = null
        var p2pSupplyPromptV2: PromptTextConfig? = null
        var p2pBuyOrderCreationNote: NoteTextConfig? = null
        var userAgreementAndPrivacyPolicy: PromptTextConfig? = null
        // This starts at 0 only because an Int local cannot be null. If the key is absent, bit 28
        // of mask1 stays set, and the defaults constructor then uses its own default instead of
        // this 0.
        var userAgreementAndPrivacyPolicyVersion: Int = 0
        var feedbackPendingSingle: PromptTextConfig? = null
        var feedbackPendingMultiple: PromptTextConfig? = null
        var tradeCenterItemTitle: String? = null
        var bookmarkSellOrderAnnouncement: NoteTextConfig? = null
        var bookmarkSellOrderAnnouncementPrompt: PromptTextConfig? = null
        var withdrawLargeAmountPrompt: PromptTextConfig? = null
        var withdrawLargeFeePrompt: PromptTextConfig? = null
        var withdrawLargeUnavailableAmountPrompt: PromptTextConfig? = null
        var stickerPremiumRateCalcDesc: String? = null
        var rentPrompts: RentPromptTextConfigs? = null

        // All 32 bits start set (-1). Keys 0 to 31 each clear the bit equal to their index. For
        // example, reading only deposit_prompt (index 2) clears the value 4 and leaves mask0 =
        // 0xfffffffb (-5). A set bit later means "use the constructor default".
        var mask0 = -1
        // Not tracked by any mask. If min_app_version is absent, this 0 is still assigned to the
        // result.
        var minAppVersion = 0
        // Not tracked by any mask. If update_prompt is absent, this stays null and null is
        // assigned to the result.
        var updatePrompt: PromptTextConfig? = null
        // Covers indices 32 to 63 with bit = index − 32. For example, p2p_trade_login_title at
        // index 36 clears the value 16 (bit 4). When all 32 keys are read, mask1 becomes 0.
        var mask1 = -1
        // Covers indices 64 to 70 as bits 0 to 6. Bits 7 to 31 are never cleared, so when all
        // seven keys are present mask2 ends at 0xffffff80 (-128), not 0.
        var mask2 = -1

        // The value must be a JSON object. beginObject fails on any other token, and it pairs with
        // the endObject after the loop.
        reader.beginObject()
        // Keys can arrive in any order and any number of times. The loop runs until the reader
        // reports no further name in this object.
        while (reader.hasNext()) {
            // selectName compares the next name with nameOptions and returns its index on a match.
            // On no match it returns -1 and leaves the name in place for the skip branch.
            when (reader.selectName(nameOptions)) {
                0 -> {
                    // This is the pattern for every non-null key: a JSON null makes the delegate
                    // return null, and the elvis throws the exception built by
                    // Util.unexpectedNull. That exception names the Kotlin property, the JSON key
                    // and the reader's path. A missing key never reaches this check.
                    buyOrderPriceRule = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("buyOrderPriceRule", "buy_order_price_rule", reader)
                    // Clearing bit 0 records buy_order_price_rule as present. A repeated key
                    // overwrites the earlier value, and clearing an already-clear bit changes
                    // nothing, so the last occurrence wins.
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    deliveryModeHelpContent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deliveryModeHelpContent", "buying_help_notice_html", reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    depositPrompt = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("depositPrompt", "deposit_prompt", reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    deliverPrompt = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deliverPrompt", "deliver_prompt", reader)
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    // This key is nullable: a JSON null is stored and the bit is still cleared.
                    // The constructor then receives an explicit null instead of its default, so
                    // for nullable keys an absent key and a null value lead to different results.
                    deliverNote = noteTextConfigAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }

                5 -> {
                    manualSellPrompt = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("manualSellPrompt", "manual_sell_prompt", reader)
                    mask0 = mask0 and 32.inv()
                }

                6 -> {
                    p2pSellPrompt = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pSellPrompt", "p2p_sell_prompt", reader)
                    mask0 = mask0 and 64.inv()
                }

                7 -> {
                    autoSellPrompt = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("autoSellPrompt", "auto_sell_prompt", reader)
                    mask0 = mask0 and 128.inv()
                }

                8 -> {
                    packageSellPrompt = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageSellPrompt", "package_sell_prompt", reader)
                    mask0 = mask0 and 256.inv()
                }

                9 -> {
                    tradeNote = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tradeNote", "trade_note_26", reader)
                    mask0 = mask0 and 512.inv()
                }

                10 -> {
                    tradeNoteUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tradeNoteUrl", "trade_note_url", reader)
                    mask0 = mask0 and 1024.inv()
                }

                11 -> {
                    userShowUploadedMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userShowUploadedMessage", "user_show_publish_uploaded_message", reader)
                    mask0 = mask0 and 2048.inv()
                }

                12 -> {
                    tradeNoteUrlTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tradeNoteUrlTitle", "trade_note_url_title", reader)
                    mask0 = mask0 and 4096.inv()
                }

                13 -> {
                    // Nullable prompt: an explicit null clears bit 13 and passes null to the
                    // constructor, while an absent key keeps the bit set and the default is used.
                    storeOfflinePrompt = offlinePromptAdapter.fromJson(reader)
                    mask0 = mask0 and 8192.inv()
                }

                14 -> {
                    buyOrderOfflinePrompt = offlinePromptAdapter.fromJson(reader)
                    mask0 = mask0 and 16384.inv()
                }

                15 -> {
                    apiKeyRetrievalWebTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiKeyRetrievalWebTitle", "api_key_web_title", reader)
                    // Clears bit 15. 0xffff7fff equals 32768.inv(), which is -32769. It is written
                    // in hex with toInt() because an unsigned hex literal above Int.MAX_VALUE is
                    // typed as Long in Kotlin.
                    mask0 = mask0 and 0xffff7fff.toInt()
                }

                16 -> {
                    apiKeyLoginRetrievalWebTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiKeyLoginRetrievalWebTitle", "api_key_web_title_login", reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }

                17 -> {
                    apiKeyNote = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiKeyNote", "api_key_note", reader)
                    mask0 = mask0 and 131072.inv()
                }

                18 -> {
                    apiKeyExpiredPrompt = offlinePromptAdapter.fromJson(reader)
                    mask0 = mask0 and 262144.inv()
                }

                19 -> {
                    p2pTradeUnknownPrompt = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pTradeUnknownPrompt", "p2p_trade_unknown_prompt", reader)
                    // 0x80000 is 524288, which is bit 19 and matches index 19. From here the masks
                    // are written in hex, but the rule "bit = index within its mask" stays the
                    // same.
                    mask0 = mask0 and 0x80000.inv()
                }

                20 -> {
                    p2pTradeRentInUnknownPrompt = offlinePromptAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100000.inv()
                }

                21 -> {
                    p2pSellerInitiatedTradeLoginPrompt = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pSellerInitiatedTradeLoginPrompt", "p2p_seller_initiated_trade_login_prompt", reader)
                    mask0 = mask0 and 0x200000.inv()
                }

                22 -> {
                    p2pRentOutInitiatedTradeLoginPrompt = offlinePromptAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400000.inv()
                }

                23 -> {
                    p2pRentReturnInitiatedTradeLoginPrompt = offlinePromptAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800000.inv()
                }

                24 -> {
                    p2pSellerInitiatedTradeLoggedInPrompt = offlinePromptAdapter.fromJson(reader)
                    // Clears bit 24, since 0xfeffffff is 0x1000000.inv(). Like the other literals
                    // above Int.MAX_VALUE, it needs toInt() to stay an Int.
                    mask0 = mask0 and 0xfeffffff.toInt()
                }

                25 -> {
                    p2pRentOutInitiatedTradeLoggedInPrompt = offlinePromptAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }

                26 -> {
                    p2pRentReturnInitiatedTradeLoggedInPrompt = offlinePromptAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }

                27 -> {
                    p2pSellerInitiatedTradeUnknownPrompt = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pSellerInitiatedTradeUnknownPrompt", "p2p_seller_initiated_trade_unknown_prompt", reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }

                28 -> {
                    p2pSellerInitiatedTradeUnknownPromptOnDeliveryBatched = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pSellerInitiatedTradeUnknownPromptOnDeliveryBatched", "p2p_seller_initiated_trade_unknown_prompt_on_delivery_batched", reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }

                29 -> {
                    p2pTradeLoginPrompt2 = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pTradeLoginPrompt2", "p2p_trade_login_prompt_2_200", reader)
                    mask0 = mask0 and 0xdfffffff.toInt()
                }

                30 -> {
                    p2pTradeBoughtPrompt = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pTradeBoughtPrompt", "p2p_trade_bought_prompt", reader)
                    mask0 = mask0 and 0xbfffffff.toInt()
                }

                31 -> {
                    p2pTradeRentInPrompt = offlinePromptAdapter.fromJson(reader)
                    // Index 31 clears only the sign bit, since 0x7fffffff already fits in an Int.
                    // Once all 32 of keys 0 to 31 have been read, mask0 is exactly 0.
                    mask0 = mask0 and 0x7fffffff
                }

                32 -> {
                    p2pTradeBoughtPromptOnBatchPurchase = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pTradeBoughtPromptOnBatchPurchase", "p2p_trade_bought_prompt_batch_purchase", reader)
                    // The first key of the second mask: index 32 maps to bit 0 of mask1.
                    mask1 = mask1 and 1.inv()
                }

                33 -> {
                    p2pTradeBoughtPromptOnHistory = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pTradeBoughtPromptOnHistory", "p2p_trade_bought_prompt_on_history", reader)
                    mask1 = mask1 and 2.inv()
                }

                34 -> {
                    p2pTradeRentInPromptOnHistory = offlinePromptAdapter.fromJson(reader)
                    mask1 = mask1 and 4.inv()
                }

                35 -> {
                    p2pTradeSellerSentTradeOfferPrompt = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pTradeSellerSentTradeOfferPrompt", "p2p_trade_seller_sent_trade_offer", reader)
                    mask1 = mask1 and 8.inv()
                }

                36 -> {
                    p2pTradeLoginTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pTradeLoginTitle", "p2p_trade_login_title", reader)
                    mask1 = mask1 and 16.inv()
                }

                37 -> {
                    p2pTradeUnknownPromptOnHistory = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pTradeUnknownPromptOnHistory", "p2p_trade_unknown_prompt_on_history", reader)
                    mask1 = mask1 and 32.inv()
                }

                38 -> {
                    p2pTradeUnknownPromptOnBatchPurchase = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pTradeUnknownPromptOnBatchPurchase", "p2p_trade_unknown_prompt_on_batch_purchase", reader)
                    mask1 = mask1 and 64.inv()
                }

                39 -> {
                    p2pTradeUnknownPromptOnSupply = promptTextConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2pTradeUnknownPromptOnSupply", "p2p_trade_unknown_prompt_on_supply", reader)
                    mask1 = mask1 and 128.inv()
                }

                40 -> {
                    p2pBuyProgressCreateTradeOffer = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 256.inv()
                }

                41 -> {
                    // The key p2p_buy_progress__query fills p2pBuyProgressSetCookie. toJson writes
                    // the same key from the same property, so the value survives a round trip
                    // under its key.
                    p2pBuyProgressSetCookie = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 512.inv()
                }

                42 -> {
                    p2pSellProgressCreateTradeOffer = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 1024.inv()
                }

                43 -> {
                    p2pSellProgressSetCookie = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 2048.inv()
                }

                44 -> {
                    p2pRentOutProgressCreateTradeOffer = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 4096.inv()
                }

                45 -> {
                    p2pRentOutProgressSetCookie = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 8192.inv()
                }

                46 -> {
                    p2pRentReturnProgressCreateTradeOffer = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 16384.inv()
                }

                47 -> {
                    p2pRentReturnProgressSetCookie = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffff7fff.toInt()
                }

                48 -> {
                    // Index 48 (p2p_rent_in_progress__create_trade_offer) fills
                    // p2pRentInProgressSetCookie, and index 49 (..__query) fills
                    // p2pRentInProgressCreateTradeOffer. toJson uses the same crossed pairing
                    // through the underscore-prefixed properties, so a round trip keeps each value
                    // under its key.
                    p2pRentInProgressSetCookie = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffeffff.toInt()
                }

                49 -> {
                    p2pRentInProgressCreateTradeOffer = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 131072.inv()
                }

                50 -> {
                    p2pBuyProgressSuccess = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 262144.inv()
                }

                51 -> {
                    tradeOfferUUPrompt = offlinePromptAdapter.fromJson(reader)
                    mask1 = mask1 and 0x80000.inv()
                }

                52 -> {
                    steamOpenPagePrompt = offlinePromptAdapter.fromJson(reader)
                    mask1 = mask1 and 0x100000.inv()
                }

                53 -> {
                    bargainingNote = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 0x200000.inv()
                }

                54 -> {
                    payMethodNote = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 0x400000.inv()
                }

                55 -> {
                    apiKeyNoteMore = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiKeyNoteMore", "api_key_note_more", reader)
                    mask1 = mask1 and 0x800000.inv()
                }

                56 -> {
                    p2pSupplyPrompt = offlinePromptAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfeffffff.toInt()
                }

                57 -> {
                    p2pSupplyPromptV2 = offlinePromptAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfdffffff.toInt()
                }

                58 -> {
                    p2pBuyOrderCreationNote = noteTextConfigAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfbffffff.toInt()
                }

                59 -> {
                    userAgreementAndPrivacyPolicy = offlinePromptAdapter.fromJson(reader)
                    mask1 = mask1 and 0xf7ffffff.toInt()
                }

                60 -> {
                    // The version must be a non-null integer. The delegate returns a boxed Int,
                    // and null is rejected before the value is unboxed into the primitive local.
                    // Presence is recorded in bit 28 of mask1, since 60 − 32 = 28.
                    userAgreementAndPrivacyPolicyVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userAgreementAndPrivacyPolicyVersion", "agreement_and_privacy_policy_version", reader)
                    mask1 = mask1 and 0xefffffff.toInt()
                }

                61 -> {
                    feedbackPendingSingle = offlinePromptAdapter.fromJson(reader)
                    mask1 = mask1 and 0xdfffffff.toInt()
                }

                62 -> {
                    feedbackPendingMultiple = offlinePromptAdapter.fromJson(reader)
                    mask1 = mask1 and 0xbfffffff.toInt()
                }

                63 -> {
                    tradeCenterItemTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tradeCenterItemTitle", "trade_center_item_title", reader)
                    // Index 63 clears the sign bit of mask1. With all of keys 32 to 63 present,
                    // mask1 reaches 0.
                    mask1 = mask1 and 0x7fffffff
                }

                64 -> {
                    bookmarkSellOrderAnnouncement = noteTextConfigAdapter.fromJson(reader)
                    // The third mask starts here: index 64 maps to bit 0 of mask2. Only bits 0 to
                    // 6 are ever used.
                    mask2 = mask2 and 1.inv()
                }

                65 -> {
                    bookmarkSellOrderAnnouncementPrompt = offlinePromptAdapter.fromJson(reader)
                    mask2 = mask2 and 2.inv()
                }

                66 -> {
                    withdrawLargeAmountPrompt = offlinePromptAdapter.fromJson(reader)
                    mask2 = mask2 and 4.inv()
                }

                67 -> {
                    withdrawLargeFeePrompt = offlinePromptAdapter.fromJson(reader)
                    mask2 = mask2 and 8.inv()
                }

                68 -> {
                    withdrawLargeUnavailableAmountPrompt = offlinePromptAdapter.fromJson(reader)
                    mask2 = mask2 and 16.inv()
                }

                69 -> {
                    // Read through the dedicated String adapter without a null check, so a JSON
                    // null is kept as an explicit null argument.
                    stickerPremiumRateCalcDesc = stickerDescAdapter.fromJson(reader)
                    mask2 = mask2 and 32.inv()
                }

                70 -> {
                    // Bit 6 is the last tracked bit. After this key, all seven mask2 bits are
                    // accounted for, giving the value 0xffffff80 tested after the loop.
                    rentPrompts = rentPromptsAdapter.fromJson(reader)
                    mask2 = mask2 and 64.inv()
                }

                // Read straight from the reader with no adapter and no mask bit. nextInt accepts
                // only a value that fits an int, so a JSON null or a fractional number fails here
                // rather than being treated as absent.
                71 -> minAppVersion = reader.nextInt()

                // Accepts a JSON null, which is stored as null. No mask bit is involved because
                // this property is assigned on the finished object rather than through the
                // constructor.
                72 -> updatePrompt = promptTextConfigAdapter.fromJson(reader)

                -1 -> {
                    // Unknown keys are dropped. skipName consumes the unmatched name, and
                    // skipValue consumes its whole value, including nested objects or arrays, so
                    // the loop can continue at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace. It is reached only after hasNext reports no more names.
        reader.endObject()
        // True only when all 71 tracked keys were seen, for example mask0 = 0, mask1 = 0 and mask2
        // = 0xffffff80. In that case the non-null locals were each null-checked on read, so the
        // casts succeed. If any one key is missing, such as api_key_note (bit 17 of mask0 stays
        // set), the code takes the reflected defaults constructor below instead. Both paths then
        // set minAppVersion and updatePrompt on the new instance.
        if (mask0 == 0 && mask1 == 0 && mask2 == 0xffffff80.toInt()) {
            // Every property was present, so the primary constructor can be called directly
            return TextConfig(buyOrderPriceRule as String, deliveryModeHelpContent as String, depositPrompt as PromptTextConfig, deliverPrompt as PromptTextConfig, deliverNote, manualSellPrompt as PromptTextConfig, p2pSellPrompt as PromptTextConfig, autoSellPrompt as PromptTextConfig, packageSellPrompt as PromptTextConfig, tradeNote as String, tradeNoteUrl as String, userShowUploadedMessage as String, tradeNoteUrlTitle as String, storeOfflinePrompt, buyOrderOfflinePrompt, apiKeyRetrievalWebTitle as String, apiKeyLoginRetrievalWebTitle as String, apiKeyNote as String, apiKeyExpiredPrompt, p2pTradeUnknownPrompt as PromptTextConfig, p2pTradeRentInUnknownPrompt, p2pSellerInitiatedTradeLoginPrompt as PromptTextConfig, p2pRentOutInitiatedTradeLoginPrompt, p2pRentReturnInitiatedTradeLoginPrompt, p2pSellerInitiatedTradeLoggedInPrompt, p2pRentOutInitiatedTradeLoggedInPrompt, p2pRentReturnInitiatedTradeLoggedInPrompt, p2pSellerInitiatedTradeUnknownPrompt as PromptTextConfig, p2pSellerInitiatedTradeUnknownPromptOnDeliveryBatched as PromptTextConfig, p2pTradeLoginPrompt2 as PromptTextConfig, p2pTradeBoughtPrompt as PromptTextConfig, p2pTradeRentInPrompt, p2pTradeBoughtPromptOnBatchPurchase as PromptTextConfig, p2pTradeBoughtPromptOnHistory as PromptTextConfig, p2pTradeRentInPromptOnHistory, p2pTradeSellerSentTradeOfferPrompt as PromptTextConfig, p2pTradeLoginTitle as String, p2pTradeUnknownPromptOnHistory as PromptTextConfig, p2pTradeUnknownPromptOnBatchPurchase as PromptTextConfig, p2pTradeUnknownPromptOnSupply as PromptTextConfig, p2pBuyProgressCreateTradeOffer, p2pBuyProgressSetCookie, p2pSellProgressCreateTradeOffer, p2pSellProgressSetCookie, p2pRentOutProgressCreateTradeOffer, p2pRentOutProgressSetCookie, p2pRentReturnProgressCreateTradeOffer, p2pRentReturnProgressSetCookie, p2pRentInProgressSetCookie, p2pRentInProgressCreateTradeOffer, p2pBuyProgressSuccess, tradeOfferUUPrompt, steamOpenPagePrompt, bargainingNote, payMethodNote, apiKeyNoteMore as String, p2pSupplyPrompt, p2pSupplyPromptV2, p2pBuyOrderCreationNote, userAgreementAndPrivacyPolicy, userAgreementAndPrivacyPolicyVersion, feedbackPendingSingle, feedbackPendingMultiple, tradeCenterItemTitle as String, bookmarkSellOrderAnnouncement, bookmarkSellOrderAnnouncementPrompt, withdrawLargeAmountPrompt, withdrawLargeFeePrompt, withdrawLargeUnavailableAmountPrompt, stickerPremiumRateCalcDesc, rentPrompts).also { it.minAppVersion = minAppVersion; it.updatePrompt = updatePrompt }
        }
        // Some properties were missing: let the synthetic defaults constructor fill them in, driven by the masks
        val localConstructor: Constructor<TextConfig> = this.constructorRef ?: TextConfig::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java, NoteTextConfig::class.java,
            PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            PromptTextConfig::class.java, PromptTextConfig::class.java,
            String::class.java, String::class.java, String::class.java,
            PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java,
            PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java,
            PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java,
            String::class.java,
            PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java,
            NoteTextConfig::class.java, NoteTextConfig::class.java, NoteTextConfig::class.java, NoteTextConfig::class.java, NoteTextConfig::class.java, NoteTextConfig::class.java,
            NoteTextConfig::class.java, NoteTextConfig::class.java, NoteTextConfig::class.java, NoteTextConfig::class.java, NoteTextConfig::class.java,
            PromptTextConfig::class.java, PromptTextConfig::class.java,
            NoteTextConfig::class.java, NoteTextConfig::class.java,
            String::class.java,
            PromptTextConfig::class.java, PromptTextConfig::class.java,
            NoteTextConfig::class.java,
            PromptTextConfig::class.java,
            Int::class.javaPrimitiveType,
            PromptTextConfig::class.java, PromptTextConfig::class.java,
            String::class.java,
            NoteTextConfig::class.java,
            PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java, PromptTextConfig::class.java,
            String::class.java,
            RentPromptTextConfigs::class.java,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // Arguments must follow the exact order of the parameter types in the
        // getDeclaredConstructor lookup: 71 values, then the three masks, then null for the marker
        // slot. In each mask, a set bit tells the constructor to ignore the passed value (null or
        // 0) and use its own default. Any exception thrown inside the constructor arrives wrapped
        // by reflection. minAppVersion and updatePrompt are then assigned just as on the direct
        // path.
        return localConstructor.newInstance(buyOrderPriceRule, deliveryModeHelpContent, depositPrompt, deliverPrompt, deliverNote, manualSellPrompt, p2pSellPrompt, autoSellPrompt, packageSellPrompt, tradeNote, tradeNoteUrl, userShowUploadedMessage, tradeNoteUrlTitle, storeOfflinePrompt, buyOrderOfflinePrompt, apiKeyRetrievalWebTitle, apiKeyLoginRetrievalWebTitle, apiKeyNote, apiKeyExpiredPrompt, p2pTradeUnknownPrompt, p2pTradeRentInUnknownPrompt, p2pSellerInitiatedTradeLoginPrompt, p2pRentOutInitiatedTradeLoginPrompt, p2pRentReturnInitiatedTradeLoginPrompt, p2pSellerInitiatedTradeLoggedInPrompt, p2pRentOutInitiatedTradeLoggedInPrompt, p2pRentReturnInitiatedTradeLoggedInPrompt, p2pSellerInitiatedTradeUnknownPrompt, p2pSellerInitiatedTradeUnknownPromptOnDeliveryBatched, p2pTradeLoginPrompt2, p2pTradeBoughtPrompt, p2pTradeRentInPrompt, p2pTradeBoughtPromptOnBatchPurchase, p2pTradeBoughtPromptOnHistory, p2pTradeRentInPromptOnHistory, p2pTradeSellerSentTradeOfferPrompt, p2pTradeLoginTitle, p2pTradeUnknownPromptOnHistory, p2pTradeUnknownPromptOnBatchPurchase, p2pTradeUnknownPromptOnSupply, p2pBuyProgressCreateTradeOffer, p2pBuyProgressSetCookie, p2pSellProgressCreateTradeOffer, p2pSellProgressSetCookie, p2pRentOutProgressCreateTradeOffer, p2pRentOutProgressSetCookie, p2pRentReturnProgressCreateTradeOffer, p2pRentReturnProgressSetCookie, p2pRentInProgressSetCookie, p2pRentInProgressCreateTradeOffer, p2pBuyProgressSuccess, tradeOfferUUPrompt, steamOpenPagePrompt, bargainingNote, payMethodNote, apiKeyNoteMore, p2pSupplyPrompt, p2pSupplyPromptV2, p2pBuyOrderCreationNote, userAgreementAndPrivacyPolicy, userAgreementAndPrivacyPolicyVersion, feedbackPendingSingle, feedbackPendingMultiple, tradeCenterItemTitle, bookmarkSellOrderAnnouncement, bookmarkSellOrderAnnouncementPrompt, withdrawLargeAmountPrompt, withdrawLargeFeePrompt, withdrawLargeUnavailableAmountPrompt, stickerPremiumRateCalcDesc, rentPrompts, mask0, mask1, mask2, null).also { it.minAppVersion = minAppVersion; it.updatePrompt = updatePrompt }
    }

    /**
     * Writes all 73 keys in the same order as nameOptions, each with the delegate adapter its key
     * uses in fromJson. min_app_version is the exception and is written as a raw number.
     */
    override fun toJson(writer: JsonWriter, value_: TextConfig?) {
        // A null TextConfig is refused. The exception message points callers to nullSafe(), which
        // writes a JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each key's name is written before its value. For null values, whether the key shows up
        // in the output depends on the writer's serializeNulls setting, not on this method.
        writer.beginObject()
        writer.name("buy_order_price_rule")
        this.stringAdapter.toJson(writer, value_.buyOrderPriceRule)
        writer.name("buying_help_notice_html")
        this.stringAdapter.toJson(writer, value_.deliveryModeHelpContent)
        writer.name("deposit_prompt")
        this.promptTextConfigAdapter.toJson(writer, value_.depositPrompt)
        writer.name("deliver_prompt")
        this.promptTextConfigAdapter.toJson(writer, value_.deliverPrompt)
        writer.name("delivery_note")
        this.noteTextConfigAdapter.toJson(writer, value_.deliverNote)
        writer.name("manual_sell_prompt")
        this.promptTextConfigAdapter.toJson(writer, value_.manualSellPrompt)
        writer.name("p2p_sell_prompt")
        this.promptTextConfigAdapter.toJson(writer, value_.p2pSellPrompt)
        writer.name("auto_sell_prompt")
        this.promptTextConfigAdapter.toJson(writer, value_.autoSellPrompt)
        writer.name("package_sell_prompt")
        this.promptTextConfigAdapter.toJson(writer, value_.packageSellPrompt)
        writer.name("trade_note_26")
        this.stringAdapter.toJson(writer, value_.tradeNote)
        writer.name("trade_note_url")
        this.stringAdapter.toJson(writer, value_.tradeNoteUrl)
        writer.name("user_show_publish_uploaded_message")
        this.stringAdapter.toJson(writer, value_.userShowUploadedMessage)
        writer.name("trade_note_url_title")
        this.stringAdapter.toJson(writer, value_.tradeNoteUrlTitle)
        writer.name("store_offline_prompt")
        this.offlinePromptAdapter.toJson(writer, value_.storeOfflinePrompt)
        writer.name("buy_order_offline_prompt")
        this.offlinePromptAdapter.toJson(writer, value_.buyOrderOfflinePrompt)
        writer.name("api_key_web_title")
        this.stringAdapter.toJson(writer, value_.apiKeyRetrievalWebTitle)
        writer.name("api_key_web_title_login")
        this.stringAdapter.toJson(writer, value_.apiKeyLoginRetrievalWebTitle)
        writer.name("api_key_note")
        this.stringAdapter.toJson(writer, value_.apiKeyNote)
        writer.name("api_key_expired")
        this.offlinePromptAdapter.toJson(writer, value_.apiKeyExpiredPrompt)
        writer.name("p2p_trade_unknown_prompt")
        this.promptTextConfigAdapter.toJson(writer, value_.p2pTradeUnknownPrompt)
        writer.name("p2p_trade_rent_in_unknown_prompt")
        // Several keys are written from underscore-prefixed properties of TextConfig. fromJson
        // feeds the same keys into the constructor parameter at the matching position.
        this.offlinePromptAdapter.toJson(writer, value_._p2pTradeRentInUnknownPrompt)
        writer.name("p2p_seller_initiated_trade_login_prompt")
        this.promptTextConfigAdapter.toJson(writer, value_.p2pSellerInitiatedTradeLoginPrompt)
        writer.name("p2p_rent_out_initiated_trade_login_prompt")
        this.offlinePromptAdapter.toJson(writer, value_._p2pRentOutInitiatedTradeLoginPrompt)
        writer.name("p2p_rent_return_initiated_trade_login_prompt")
        this.offlinePromptAdapter.toJson(writer, value_._p2pRentReturnInitiatedTradeLoginPrompt)
        writer.name("p2p_seller_initiated_trade_logged_in_prompt")
        this.offlinePromptAdapter.toJson(writer, value_.p2pSellerInitiatedTradeLoggedInPrompt)
        writer.name("p2p_rent_out_initiated_trade_logged_in_prompt")
        this.offlinePromptAdapter.toJson(writer, value_._p2pRentOutInitiatedTradeLoggedInPrompt)
        writer.name("p2p_rent_return_initiated_trade_logged_in_prompt")
        this.offlinePromptAdapter.toJson(writer, value_._p2pRentReturnInitiatedTradeLoggedInPrompt)
        writer.name("p2p_seller_initiated_trade_unknown_prompt")
        this.promptTextConfigAdapter.toJson(writer, value_.p2pSellerInitiatedTradeUnknownPrompt)
        writer.name("p2p_seller_initiated_trade_unknown_prompt_on_delivery_batched")
        this.promptTextConfigAdapter.toJson(writer, value_.p2pSellerInitiatedTradeUnknownPromptOnDeliveryBatched)
        writer.name("p2p_trade_login_prompt_2_200")
        this.promptTextConfigAdapter.toJson(writer, value_.p2pTradeLoginPrompt2)
        writer.name("p2p_trade_bought_prompt")
        this.promptTextConfigAdapter.toJson(writer, value_.p2pTradeBoughtPrompt)
        writer.name("p2p_trade_rent_prompt")
        this.offlinePromptAdapter.toJson(writer, value_._p2pTradeRentInPrompt)
        writer.name("p2p_trade_bought_prompt_batch_purchase")
        this.promptTextConfigAdapter.toJson(writer, value_.p2pTradeBoughtPromptOnBatchPurchase)
        writer.name("p2p_trade_bought_prompt_on_history")
        this.promptTextConfigAdapter.toJson(writer, value_.p2pTradeBoughtPromptOnHistory)
        writer.name("p2p_trade_rent_in_prompt_on_history")
        this.offlinePromptAdapter.toJson(writer, value_._p2pTradeRentInPromptOnHistory)
        writer.name("p2p_trade_seller_sent_trade_offer")
        this.promptTextConfigAdapter.toJson(writer, value_.p2pTradeSellerSentTradeOfferPrompt)
        writer.name("p2p_trade_login_title")
        this.stringAdapter.toJson(writer, value_.p2pTradeLoginTitle)
        writer.name("p2p_trade_unknown_prompt_on_history")
        this.promptTextConfigAdapter.toJson(writer, value_.p2pTradeUnknownPromptOnHistory)
        writer.name("p2p_trade_unknown_prompt_on_batch_purchase")
        this.promptTextConfigAdapter.toJson(writer, value_.p2pTradeUnknownPromptOnBatchPurchase)
        writer.name("p2p_trade_unknown_prompt_on_supply")
        this.promptTextConfigAdapter.toJson(writer, value_.p2pTradeUnknownPromptOnSupply)
        writer.name("p2p_buy_progress__create_trade_offer")
        this.noteTextConfigAdapter.toJson(writer, value_.p2pBuyProgressCreateTradeOffer)
        writer.name("p2p_buy_progress__query")
        // p2p_buy_progress__query is written from p2pBuyProgressSetCookie, the same pairing that
        // fromJson uses when reading, so a round trip keeps the value under this key.
        this.noteTextConfigAdapter.toJson(writer, value_.p2pBuyProgressSetCookie)
        writer.name("p2p_sell_progress__create_trade_offer")
        this.noteTextConfigAdapter.toJson(writer, value_.p2pSellProgressCreateTradeOffer)
        writer.name("p2p_sell_progress__query")
        this.noteTextConfigAdapter.toJson(writer, value_.p2pSellProgressSetCookie)
        writer.name("p2p_rent_out_progress__create_trade_offer")
        this.noteTextConfigAdapter.toJson(writer, value_._p2pRentOutProgressCreateTradeOffer)
        writer.name("p2p_rent_out_progress__query")
        this.noteTextConfigAdapter.toJson(writer, value_._p2pRentOutProgressSetCookie)
        writer.name("p2p_rent_return_progress__create_trade_offer")
        this.noteTextConfigAdapter.toJson(writer, value_._p2pRentReturnProgressCreateTradeOffer)
        writer.name("p2p_rent_return_progress__query")
        this.noteTextConfigAdapter.toJson(writer, value_._p2pRentReturnProgressSetCookie)
        writer.name("p2p_rent_in_progress__create_trade_offer")
        // The rent-in keys are written with the same crossed pairing that fromJson reads:
        // ..__create_trade_offer comes from _p2pRentInProgressSetCookie, and ..__query from
        // _p2pRentInProgressCreateTradeOffer.
        this.noteTextConfigAdapter.toJson(writer, value_._p2pRentInProgressSetCookie)
        writer.name("p2p_rent_in_progress__query")
        this.noteTextConfigAdapter.toJson(writer, value_._p2pRentInProgressCreateTradeOffer)
        writer.name("p2p_buy_progress__success")
        this.noteTextConfigAdapter.toJson(writer, value_.p2pBuyProgressSuccess)
        writer.name("trade_offer_uu_prompt")
        this.offlinePromptAdapter.toJson(writer, value_.tradeOfferUUPrompt)
        writer.name("steam_open_page_prompt")
        this.offlinePromptAdapter.toJson(writer, value_.steamOpenPagePrompt)
        writer.name("bargaining_note")
        this.noteTextConfigAdapter.toJson(writer, value_.bargainingNote)
        writer.name("pay_note_bargain")
        this.noteTextConfigAdapter.toJson(writer, value_.payMethodNote)
        writer.name("api_key_note_more")
        this.stringAdapter.toJson(writer, value_.apiKeyNoteMore)
        writer.name("p2p_supply_prompt")
        this.offlinePromptAdapter.toJson(writer, value_.p2pSupplyPrompt)
        writer.name("p2p_supply_prompt_v2")
        this.offlinePromptAdapter.toJson(writer, value_.p2pSupplyPromptV2)
        writer.name("p2p_buy_order_creation_note")
        this.noteTextConfigAdapter.toJson(writer, value_.p2pBuyOrderCreationNote)
        writer.name("agreement_and_privacy_policy")
        this.offlinePromptAdapter.toJson(writer, value_.userAgreementAndPrivacyPolicy)
        writer.name("agreement_and_privacy_policy_version")
        // The primitive version is boxed and passed to intAdapter, so it is always written as a
        // number.
        this.intAdapter.toJson(writer, value_.userAgreementAndPrivacyPolicyVersion)
        writer.name("feedback_pending_single")
        this.offlinePromptAdapter.toJson(writer, value_.feedbackPendingSingle)
        writer.name("feedback_pending_multiple")
        this.offlinePromptAdapter.toJson(writer, value_.feedbackPendingMultiple)
        writer.name("trade_center_item_title")
        this.stringAdapter.toJson(writer, value_.tradeCenterItemTitle)
        writer.name("bookmark_sell_order_announcement")
        this.noteTextConfigAdapter.toJson(writer, value_.bookmarkSellOrderAnnouncement)
        writer.name("bookmark_sell_order_announcement_prompt")
        this.offlinePromptAdapter.toJson(writer, value_.bookmarkSellOrderAnnouncementPrompt)
        writer.name("withdraw_large_amount_prompt")
        this.offlinePromptAdapter.toJson(writer, value_.withdrawLargeAmountPrompt)
        writer.name("withdraw_large_fee_prompt")
        this.offlinePromptAdapter.toJson(writer, value_.withdrawLargeFeePrompt)
        writer.name("withdraw_large_unavailable_alipay_amount_prompt")
        this.offlinePromptAdapter.toJson(writer, value_.withdrawLargeUnavailableAmountPrompt)
        writer.name("sticker_premium_rate_calc_desc")
        // Written from the underscore-prefixed property through the same String adapter that reads
        // this key.
        this.stickerDescAdapter.toJson(writer, value_._stickerPremiumRateCalcDesc)
        writer.name("rent_prompt_text_configs")
        this.rentPromptsAdapter.toJson(writer, value_.rentPrompts)
        writer.name("min_app_version")
        // Written directly as an int with no adapter, mirroring the nextInt read in fromJson.
        writer.value(value_.minAppVersion)
        writer.name("update_prompt")
        // Written through the same prompt adapter used to read it. A null updatePrompt is handed
        // on to the writer as null.
        this.promptTextConfigAdapter.toJson(writer, value_.updatePrompt)
        // Closes the object begun at the start of toJson. Every key in the list has been written
        // by this point.
        writer.endObject()
    }

    /**
     * Returns the fixed text GeneratedJsonAdapter(TextConfig). It only labels the adapter, for
     * example in logs or error messages.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(${"TextConfig"})"
    }
}
