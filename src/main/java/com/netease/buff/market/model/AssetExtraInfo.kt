/*
 * Holds the optional extra details of a market asset, deserialized from JSON by Moshi, and derives
 * display values from them lazily. Inspection image urls come from ImageUrlResolver. The preview
 * url uses the override, or else the transparent image plus its parsed size. The thumbnail url
 * puts the transparent image over a background when all the parts are there. The size string is
 * parsed once and used by both url paths. The asset and its nested Metaphysic and Grade types
 * implement isValid, which hands field and list checks to FieldValidator.
 */
package com.netease.buff.market.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import extensions.parseColorOrNull
import app.like.InspectionThumbnailManager
import ui.dialog.DependentLazy
import ui.dialog.FieldValidator
import ui.dialog.ImageUrlResolver
import ue.UniqueIdentifiable

/**
 * Extra info of an asset, such as metaphysic data, gems, stickers, keychains and inspection image urls.
 */
@JsonClass(generateAdapter = true)
data class AssetExtraInfo(
        // 资产的物品图标链接
        @Json(name = "icon_url")
        val iconUrl: String? = null,

        @Json(name = "gems")
        val gems: List<AssetExtraGem>? = null,

        @Json(name = "stickers")
        val stickers: List<AssetExtraSticker>? = null,

        @Json(name = "metaphysic")
        val metaphysic: Metaphysic? = null,

        @Json(name = "special_data")
        val specialData: Metaphysic? = null,

        @Json(name = "fraudwarnings")
        val nameTag: String? = null,

        @Json(name = "inspect_preview_url")
        val inspectionFullUrlOverride: String? = null,

        @Json(name = "inspect_trn_url")
        val inspectionTransparentUrl: String? = "",

        // Size in the form "<width>x<height>"
        @Json(name = "inspect_trn_size")
        val inspectionSizeRaw: String? = null,

        @Json(name = "inspect_mobile_url")
        val cs2InspectionUrl: String? = null,

        @Json(name = "inspect_preview_size")
        val cs2InspectionThumbnailSize: String? = null,

        @Json(name = "inspect_bg_url")
        val cs2InspectionThumbnailBackgroundUrl: String? = null,

        @Json(name = "inspect_state")
        val cs2InspectionStateRaw: String? = null,

        @Json(name = "paintseed")
        val paintSeed: Int? = null,

        @Json(name = "keychains")
        val keychains: List<AssetExtraKeyChain>? = null,

        // 图标边框颜色，如 "#FF8800"
        @Json(name = "icon_border_color")
        val iconBorderColor: String? = null
) : UniqueIdentifiable {

    /**
     * Copy of [inspectionFullUrlOverride] that is not serialized.
     */
    @Transient
    private val transientInspectionUrl: String? = inspectionFullUrlOverride

    /**
     * Inspection preview url: the non-blank override, else built from the transparent image and its size.
     */
    val inspectionUrl = DependentLazy({
        // A blank override counts as missing. Without a parsed size, no url is built and the
        // result is null.
        inspectionFullUrlOverride?.takeIf { it.isNotBlank() } ?: run {
            val size = inspectionSize ?: return@run null
            ImageUrlResolver.buildInspectionPreviewUrl(inspectionTransparentUrl, size.first, size.second)
        }
    }, InspectionThumbnailManager.urlPreference)

    val inspectionSize: Pair<Int, Int>? by lazy {
        val raw = inspectionSizeRaw ?: return@lazy null
        // Splits at the first 'x', so "512x384" gives 512 to 384. "512" gives null because it has
        // no separator, and "1x2x3" gives null because "2x3" is not an Int.
        val idx = raw.indexOf('x')
        if (idx < 0) return@lazy null
        val w = raw.substring(0, idx).toIntOrNull()
        val h = raw.substring(idx + 1).toIntOrNull()
        if (w != null && h != null) w to h else null
    }

    /**
     * Transparent image over its background when both are known, else the override url.
     */
    @Json(ignore = true)
    val cs2InspectionThumbnailUrl: String? by lazy {
        // The background composite needs all three of size, transparent url and background url. If
        // any one is missing or blank, the code falls back to the raw override.
        val size = inspectionSize
        if (size != null && !inspectionTransparentUrl.isNullOrBlank() &&
            !cs2InspectionThumbnailBackgroundUrl.isNullOrBlank()) {
            ImageUrlResolver.buildInspectionUrlWithBackground(
                inspectionTransparentUrl,
                size.first, size.second,
                cs2InspectionThumbnailBackgroundUrl
            )
        } else {
            // An override that already has a query string is used as is. Any other override goes
            // through buildInspectionUrl.
            transientInspectionUrl?.let { url ->
                if ('?' in url) url else ImageUrlResolver.buildInspectionUrl(url)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class Metaphysic(
            @Json(name = "data")
            val data: Grade
    ) : UniqueIdentifiable {

        /**
         * A Metaphysic is valid exactly when its grade is.
         */
        override fun isValid(): Boolean {
            return data.isValid()
        }
    }

    @JsonClass(generateAdapter = true)
    data class Grade(
            @Json(name = "color")
            val color: String,

            @Json(name = "name")
            val name: String
    ) : UniqueIdentifiable {

        // Falls back to opaque green when the color can't be parsed
        val colorValue by lazy { color.parseColorOrNull() ?: 0xFF00FF00.toInt() }

        /**
         * Both fields must pass, each checked under its JSON name.
         */
        override fun isValid(): Boolean {
            return FieldValidator.isValidField("color", color) && FieldValidator.isValidField("name", name)
        }

        companion object
    }

    val nonBlankIconUrl: String? by lazy {
        val value = iconUrl
        // Whitespace-only urls are treated the same as null.
        if (value !is String || value.isBlank()) null
        else value
    }

    /**
     * Absent gems, stickers or metaphysic count as valid. The specialData and keychains fields are
     * not checked here.
     */
    override fun isValid(): Boolean {
        return (gems == null || FieldValidator.isValidList("gems", gems)) &&
            (stickers == null || FieldValidator.isValidList("stickers", stickers)) &&
            (metaphysic?.isValid() ?: true)
    }
}
