/*
 * Models the sell preview response and checks it. isValid delegates to Data.isValid, which runs
 * validateSellingItems on the items and the two lookup maps. Validation also links each item to
 * its group and goods entries, so those item fields are filled only once isValid has been called.
 * A preview is rejected when it has no items, when a field check fails, or when any item ends up
 * without assetDetail or goodsInfo.
 */
package com.netease.buff.market.network.response

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.sell.SellPreviewInfo
import com.netease.buff.market.model.sell.SellingItemGroupData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ui.dialog.FieldValidator
import api.BaseResponse

@JsonClass(generateAdapter = true)
data class SellingPreviewResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    override fun isValid(): Boolean = data.isValid

    /**
     * Only addDescAllowed has no default, so it must be present in the JSON; every other field
     * falls back to an empty collection, an empty string, null or false.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
            @Json(name = "add_desc_allowed") val addDescAllowed: Boolean,
            @Json(name = "items") val sellingItems: List<SellPreviewInfo> = mutableListOf(),
            @Json(name = "group_key_data") val groupKeyData: Map<String, SellingItemGroupData> = mutableMapOf(),
            @Json(name = "goods_infos") val goodsInfos: Map<String, MarketGoods> = mutableMapOf(),
            @Json(name = "lowest_bargain_original_price") val lowestBargainPrice: String = "",
            @Json(name = "price") val packageSellingPrice: String = "",
            @Json(name = "alipay_zft_account_required_confirm_entry") val alipayZftConfirmEntry: PromptTextConfig? = null,
            /** Whether the user confirms the listing once more before it is sent. */
            @Json(name = "need_confirm") val needConfirm: Boolean = false,
            @Json(name = "notice_text") val noticeText: String? = null,
            @Json(name = "tip_text") val tipText: String? = null,
            /** A prompt shown before the listing screen opens. */
            @Json(name = "prompt_text_config") val promptTextConfig: PromptTextConfig? = null
    ) {
        /**
         * A getter, not a stored value, so each access repeats the validation and the writes onto
         * the items.
         */
        val isValid get() = validateSellingItems(sellingItems, groupKeyData, goodsInfos)
    }

    companion object {
        fun validateSellingItems(
                sellingItems: List<SellPreviewInfo>,
                groupKeyData: Map<String, SellingItemGroupData>,
                goodsInfos: Map<String, MarketGoods>
        ): Boolean {
            if (sellingItems.isEmpty())
                return false
            if (!FieldValidator.checkList("assetIds", sellingItems))
                return false
            if (!FieldValidator.checkMap("groupKeyData", groupKeyData, true))
                return false
            if (!FieldValidator.checkMap("goodsInfos", goodsInfos, true))
                return false
            sellingItems.forEach {
                // Looked up by each item's groupKey; a key absent from the map sets the field to
                // null.
                it.groupKeyData = groupKeyData[it.groupKey]
                // assetInfo takes precedence over lockedItemInfo for the goods id; with neither
                // present, goodsInfo keeps whatever it already held.
                if (it.assetInfo != null) {
                    it.goodsInfo = goodsInfos[it.assetInfo!!.goodsId]
                } else if (it.lockedItemInfo != null) {
                    it.goodsInfo = goodsInfos[it.lockedItemInfo!!.goodsId]
                }
                if (it.assetDetail == null || it.goodsInfo == null)
                    // Returning here leaves the items before this one already linked, while later
                    // items stay untouched.
                    return false

                // Only a positive watermark price is handed on to the auction preview
                it.auctionPreviewInfo?.let { auctionPreviewInfo ->
                    auctionPreviewInfo.setWaterMarkPriceDetail(it.waterMarkPrice?.takeIf { price -> price > 0 })
                }
            }
            return true
        }
    }
}
