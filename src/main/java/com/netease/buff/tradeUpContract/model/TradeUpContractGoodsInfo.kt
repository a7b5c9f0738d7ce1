package com.netease.buff.tradeUpContract.model

import androidx.core.content.ContextCompat
import appcontext.AppContextHolder
import com.netease.buff.R
import com.netease.buff.market.model.GoodsTag
import com.squareup.moshi.Json

/**
 * What the server tells about a goods for trade-up contracts: its icon and tags, and whether it
 * can't be used in a contract ([isInvalid]).
 */
data class TradeUpContractGoodsInfo(
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "icon_url") val iconUrl: String? = null,
    @Json(name = "tags") val tags: Map<String, GoodsTag> = emptyMap(),
    @Json(name = "extra_tag") val extraTag: String? = null,
    @Json(name = "extra_tag_text") val extraTagText: String? = null,
    @Json(name = "invalid") val invalid: Boolean = false
) {
    fun isInvalid(): Boolean = invalid

    /** The rarity colour of the goods, for the colour bar of a contract card (null: none). */
    val colorBarColor: Int?
        get() = GoodsTag.getRarityColor("csgo", tags)

    /** The short tag labels of a contract card with their colours (the default text colour where a tag has none). */
    val tagsAndColorsShort: List<Pair<String, Int>>
        get() = GoodsTag.getSmallCardTags("csgo", tags).map { (text, color) ->
            text to (color ?: ContextCompat.getColor(AppContextHolder.get(), R.color.text_default))
        }
}
