package com.netease.buff.bookmark.model

import android.graphics.Color
import app.bookmarks.BookmarkTargetType
import app.paging.UniqueIdProvider
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.MarketGoodsBasicInfo
import com.squareup.moshi.Json

/**
 * One bookmarked goods: the goods itself ([BookmarkTargetType.GOODS]) or one style of it
 * ([BookmarkTargetType.GOODS_WITH_SPECIFIC_STYLE], described by [specificStyle]).
 */
data class BookmarkedGoodsItem(
    @Json(name = "id") val id: String,
    @Json(name = "type") val typeValue: String? = null,
    @Json(name = "goods") val goods: Goods,
    @Json(name = "specific_style") val specificStyle: SpecificStyle? = null
) : UniqueIdProvider {

    /** The kind of bookmark; null for a type this app does not know. */
    val type: BookmarkTargetType? get() = BookmarkTargetType.values().firstOrNull { it.value == typeValue }

    override val uniqueId: String get() = "$typeValue:$id"

    /** The goods of a bookmark, with its market prices. */
    data class Goods(
        @Json(name = "id") val id: String,
        @Json(name = "appid") val appId: String,
        @Json(name = "game") val game: String,
        @Json(name = "name") val name: String,
        @Json(name = "goods_info") val goodsInfo: MarketGoodsBasicInfo,
        @Json(name = "sell_min_price") val sellMinPrice: String = "",
        @Json(name = "buy_max_price") val buyMaxPrice: String = "",
        @Json(name = "rent_unit_price") val rentUnitPrice: String? = null,
        @Json(name = "rent_num") val rentCount: Int = 0,
        @Json(name = "tags") val goodsTags: Map<String, GoodsTag>? = null,
        @Json(name = "colored_tags") val coloredTagList: List<ColoredTag>? = null
    ) {
        /** The goods' extra tags (none are sent for bookmarks). */
        val extraInfo: Map<String, GoodsTag>? get() = null

        /** Each coloured tag as its name and colour. */
        val coloredTags: List<Pair<String, Int>>
            get() = coloredTagList.orEmpty().map { it.name to parseColor(it.color) }
    }

    /** A tag with its own colour ("#RRGGBB"). */
    data class ColoredTag(
        @Json(name = "name") val name: String,
        @Json(name = "color") val color: String? = null
    )

    /**
     * The style of a style bookmark: its [name] and colour, and the market filters ([params]) that
     * select it on the goods page.
     */
    data class SpecificStyle(
        @Json(name = "name") val name: String = "",
        @Json(name = "color") val colorValue: String? = null,
        @Json(name = "params") val params: Map<String, String> = emptyMap()
    ) {
        /** The style's colour; null when none or unreadable. */
        val color: Int? get() = colorValue?.let { runCatching { parseColor(it) }.getOrNull() }

        /** The goods page's filter key for the style's "tag_ids". */
        val tagFilterKey: String get() = "tag_ids"
    }

    companion object {
        /** "#RRGGBB" or "RRGGBB" as a colour; transparent when blank or unreadable. */
        fun parseColor(value: String?): Int {
            val text = value?.trim().orEmpty()
            if (text.isEmpty()) return Color.TRANSPARENT
            return runCatching { Color.parseColor(if (text.startsWith("#")) text else "#$text") }.getOrDefault(Color.TRANSPARENT)
        }
    }
}
