package com.netease.buff.market.model

import com.squareup.moshi.Json
import ui.dialog.FieldValidator

/**
 * The `goods_info` block of a market goods: its icons and its tags.
 */
data class MarketGoodsBasicInfo(
    @Json(name = "icon_url") val iconUrl: String,
    @Json(name = "original_icon_url") val originalIconUrl: String? = null,
    @Json(name = "info") val info: Info = Info(),
    @Json(name = "user_show_allowed") val userShowAllowed: Boolean? = null,
    @Json(name = "asset_tag_filter_enabled") val assetTagFilterEnabled: Boolean? = null,
    @Json(name = "rank_order_types") val rankOrderTypes: List<RankOrderType>? = null,
    @Json(name = "icon_border_color") val iconBorderColor: String? = null,
    @Json(name = "special_flag") val specialFlag: Boolean = false,
    @Json(name = "show_esports") val showESports: Boolean = false,
    @Json(name = "show_sticker_filter") val showStickerFilter: Boolean = false,
    @Json(name = "show_patch_filter") val showPatchFilter: Boolean = false,
    @Json(name = "card_mode_enabled") val cardModeEnabled: Boolean? = null
) {
    /** Whether the goods' sell orders and rent offers may show as cards; same as [cardModeEnabled]. */
    val supportsCardMode: Boolean? get() = cardModeEnabled

    /** Whether user shows may be published about the goods; null when the server doesn't say. */
    fun isPublishAllowed(): Boolean? = userShowAllowed

    /** The goods' tags (type, rarity, quality, exterior ...), keyed by category. */
    data class Info(
        @Json(name = "tags") val tags: Map<String, GoodsTag> = emptyMap()
    )

    /** The icon shown in lists; same as [iconUrl]. */
    val iconImageUrl: String get() = iconUrl

    /** Whether the goods' lists may be filtered by all of its asset tags; false when the server doesn't say. */
    fun isAssetTagFilterEnabled(): Boolean = assetTagFilterEnabled == true

    /** Whether the goods has a wear (an `exterior` tag), so that it can be filtered by paint wear. */
    fun supportsPaintWear(): Boolean = info.tags.containsKey("exterior")

    fun isValid(): Boolean = FieldValidator.validateString("icon_url", iconUrl)
}
