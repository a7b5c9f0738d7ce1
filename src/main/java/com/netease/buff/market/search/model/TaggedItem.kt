package com.netease.buff.market.search.model

import app.market.filterconfig.TextSource
import com.squareup.moshi.Json

/**
 * 可按标签筛选的物品（贴纸、布章、战队等），筛选值为它的 [id]
 *
 * @property type 种类，如 "sticker"、"sticker_v2"、"patch"、"category"
 * @property imageUrl 小图
 * @property largeImageUrl 大图
 * @property price 参考价
 */
data class TaggedItem(
    @Json(name = "id") val id: String,
    @Json(name = "type") val type: String,
    @Json(name = "name") val name: String,
    @Json(name = "img_url") val imageUrl: String? = null,
    @Json(name = "large_img_url") val largeImageUrl: String? = null,
    @Json(name = "price") val price: String? = null
) : TextSource {
    /** The icon shown for the item: same as [imageUrl]. */
    val iconUrl: String? get() = imageUrl

    override fun getText(): String? = iconUrl
}
