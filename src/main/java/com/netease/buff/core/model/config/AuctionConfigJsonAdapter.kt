/*
 * Converts AuctionConfig to and from a flat JSON object with eight fixed keys. fromJson makes one
 * pass over the object, matching each key by its index in the options table and keeping the value
 * in a local; it builds the object once the whole input is read. toJson writes the eight keys in
 * the same fixed order through the same two delegate adapters.
 */
package com.netease.buff.core.model.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AuctionConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AuctionConfig>() {
    /**
     * The position of each name here is the index that selectName returns in fromJson. Reordering
     * or inserting a name means renumbering every branch of the when.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "auction_listing_rule_html",
            "auction_listing_confirm_rule_html",
            "auction_bid_step_rule_html",
            "auction_listing_buyout_help_html",
            "auction_listing_security_deposit_help_html",
            "auction_listing_buyout_price_required",
            "auction_cooldown_goods_support_rule_html",
            "auction_listing_cooldown_guide_tip")

    /**
     * This single adapter serves all seven string properties, even though it is requested under
     * the first property's name.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "_auctionListingRuleHtml")

    /**
     * javaObjectType requests the boxed Boolean, whose standard Moshi adapter accepts JSON null
     * and returns null instead of failing.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "_auctionListingBuyoutPriceRequired")

    /**
     * Every local starts as null, so any key absent from the input leaves that property null. If a
     * key appears twice, the last value read wins.
     */
    override fun fromJson(reader: JsonReader): AuctionConfig {
        var _auctionListingRuleHtml: String? = null
        var _auctionListingConfirmRuleHtml: String? = null
        var _auctionBidStepRuleHtml: String? = null
        var _auctionListingBuyoutHelpHtml: String? = null
        var _auctionListingSecurityDepositHelpHtml: String? = null
        var _auctionListingBuyoutPriceRequired: Boolean? = null
        var _auctionCooldownGoodsSupportRuleHtml: String? = null
        var _auctionListingCooldownGuideTip: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options, which sends it to the skip
            // branch.
            when (reader.selectName(options)) {
                0 -> _auctionListingRuleHtml = stringAdapter.fromJson(reader)
                1 -> _auctionListingConfirmRuleHtml = stringAdapter.fromJson(reader)
                2 -> _auctionBidStepRuleHtml = stringAdapter.fromJson(reader)
                3 -> _auctionListingBuyoutHelpHtml = stringAdapter.fromJson(reader)
                4 -> _auctionListingSecurityDepositHelpHtml = stringAdapter.fromJson(reader)
                5 -> _auctionListingBuyoutPriceRequired = booleanAdapter.fromJson(reader)
                6 -> _auctionCooldownGoodsSupportRuleHtml = stringAdapter.fromJson(reader)
                7 -> _auctionListingCooldownGuideTip = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name discards it entirely, including
                    // nested objects or arrays, so the reader is positioned at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments follow the constructor's declared order, not the order of keys in the input.
        return AuctionConfig(
            _auctionListingRuleHtml,
            _auctionListingConfirmRuleHtml,
            _auctionBidStepRuleHtml,
            _auctionListingBuyoutHelpHtml,
            _auctionListingSecurityDepositHelpHtml,
            _auctionListingBuyoutPriceRequired,
            _auctionCooldownGoodsSupportRuleHtml,
            _auctionListingCooldownGuideTip)
    }

    /**
     * A null root value is rejected instead of being written as JSON null. Whether null properties
     * appear in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: AuctionConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("auction_listing_rule_html")
        stringAdapter.toJson(writer, value._auctionListingRuleHtml)
        writer.name("auction_listing_confirm_rule_html")
        stringAdapter.toJson(writer, value._auctionListingConfirmRuleHtml)
        writer.name("auction_bid_step_rule_html")
        stringAdapter.toJson(writer, value._auctionBidStepRuleHtml)
        writer.name("auction_listing_buyout_help_html")
        stringAdapter.toJson(writer, value._auctionListingBuyoutHelpHtml)
        writer.name("auction_listing_security_deposit_help_html")
        stringAdapter.toJson(writer, value._auctionListingSecurityDepositHelpHtml)
        writer.name("auction_listing_buyout_price_required")
        booleanAdapter.toJson(writer, value._auctionListingBuyoutPriceRequired)
        writer.name("auction_cooldown_goods_support_rule_html")
        stringAdapter.toJson(writer, value._auctionCooldownGoodsSupportRuleHtml)
        writer.name("auction_listing_cooldown_guide_tip")
        // This property lacks the underscore prefix, but it is still written under its JSON key.
        stringAdapter.toJson(writer, value.auctionListingCooldownGuideTip)
        writer.endObject()
    }

    /**
     * Labels the adapter in Moshi's diagnostic output.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(AuctionConfig)"
    }
}
