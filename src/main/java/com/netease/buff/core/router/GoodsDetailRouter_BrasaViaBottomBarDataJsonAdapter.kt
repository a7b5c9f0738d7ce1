/*
 * Converts GoodsDetailRouter.BrasaViaBottomBarData to and from a JSON object with Moshi, using one
 * sub-adapter per property taken from the Moshi instance at construction. fromJson reads names in
 * any order through a prepared Options table, keeps the last value seen for each name and skips
 * unknown names. It then requires previewRequestAssetInfo, buyMaxPrice and onlyAutoAccept, while
 * steamId may be absent or null. toJson writes all four names in a fixed order.
 */
package com.netease.buff.core.router

import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GoodsDetailRouter_BrasaViaBottomBarDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GoodsDetailRouter.BrasaViaBottomBarData>() {

    /**
     * The order here defines the indices that selectName returns, 0 for previewRequestAssetInfo
     * through 3 for steamId. Reordering these names means changing the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("previewRequestAssetInfo",
            "buyMaxPrice", "onlyAutoAccept", "steamId")

    private val previewRequestAssetInfoAdapter:
            JsonAdapter<ListingPreviewRequestAssetInfo> = moshi.adapter(ListingPreviewRequestAssetInfo::class.java,
            emptySet(), "previewRequestAssetInfo")

    private val buyMaxPriceAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "buyMaxPrice")

    private val onlyAutoAcceptAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "onlyAutoAccept")

    private val steamIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "steamId")

    override fun toString(): String = "GeneratedJsonAdapter(${"GoodsDetailRouter.BrasaViaBottomBarData"})"

    override fun fromJson(reader: JsonReader): GoodsDetailRouter.BrasaViaBottomBarData {
        // Locals start as null to mean "not seen yet". A repeated name overwrites the earlier
        // value.
        var previewRequestAssetInfo: ListingPreviewRequestAssetInfo? = null
        var buyMaxPrice: String? = null
        var onlyAutoAccept: Boolean? = null
        var steamId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required property throws here through
                // unexpectedNull. That is a different error from the property being absent, which
                // is caught after the loop by missingProperty.
                0 ->
                    previewRequestAssetInfo = previewRequestAssetInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("previewRequestAssetInfo", "previewRequestAssetInfo", reader)
                1 ->
                    buyMaxPrice = buyMaxPriceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("buyMaxPrice", "buyMaxPrice", reader)
                2 ->
                    onlyAutoAccept = onlyAutoAcceptAdapter.fromJson(reader) ?: throw Util.unexpectedNull("onlyAutoAccept", "onlyAutoAccept", reader)
                // steamId accepts null, so a JSON null, or no steamId at all, leaves it null with
                // no error.
                3 ->
                    steamId = steamIdAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value consumes the whole unknown entry, so
                    // the next hasNext call sees the following name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each required property is checked here. For example, an object with only buyMaxPrice and
        // onlyAutoAccept throws missingProperty for previewRequestAssetInfo.
        return GoodsDetailRouter.BrasaViaBottomBarData(
                previewRequestAssetInfo = previewRequestAssetInfo ?: throw Util.missingProperty("previewRequestAssetInfo", "previewRequestAssetInfo", reader),
                buyMaxPrice = buyMaxPrice ?: throw Util.missingProperty("buyMaxPrice", "buyMaxPrice", reader),
                onlyAutoAccept = onlyAutoAccept ?: throw Util.missingProperty("onlyAutoAccept", "onlyAutoAccept", reader),
                steamId = steamId
        )
    }

    /**
     * A null value throws, so callers that need JSON null must wrap this adapter with nullSafe().
     * steamId is passed to its adapter even when it is null.
     */
    override fun toJson(writer: JsonWriter, value_: GoodsDetailRouter.BrasaViaBottomBarData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("previewRequestAssetInfo")
        previewRequestAssetInfoAdapter.toJson(writer, value_.previewRequestAssetInfo)
        writer.name("buyMaxPrice")
        buyMaxPriceAdapter.toJson(writer, value_.buyMaxPrice)
        writer.name("onlyAutoAccept")
        onlyAutoAcceptAdapter.toJson(writer, value_.onlyAutoAccept)
        writer.name("steamId")
        steamIdAdapter.toJson(writer, value_.steamId)
        writer.endObject()
    }
}
