/*
 * Holds one configuration group decoded from JSON by a Moshi-generated adapter, laid out either as
 * a list of entries or as a single banner image. The style string selects the layout, and isValid
 * checks only the fields that layout needs. When style is absent it defaults to the ENTRIES value
 * "0".
 */
package com.netease.buff.core.model.config

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import sv.ValueProvider
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class UserCenterGroup(
    /** 分组名称 */
    @Json(name = "name")
    val name: String,
    /** 组内入口列表，按序排列 */
    @Json(name = "entries")
    val entries: List<UserCenterEntry>,
    /** 分组样式类型 */
    @Json(name = "style")
    val style: String = Style.ENTRIES.value,
    /** 单一入口 */
    @Json(name = "entry")
    val entry: Entry? = null,
    /** 图片url */
    @Json(name = "image")
    val image: String? = null,
    /** 暗模式图片url */
    @Json(name = "image_dark")
    val imageOnDark: String? = null,
    /** 图片宽度 */
    @Json(name = "image_width")
    val imageWidth: Int? = null,
    /** 图片高度 */
    @Json(name = "image_height")
    val imageHeight: Int? = null,
    /** 最小支持版本 */
    @Json(name = "min_version")
    val minVersion: Int? = null,
    /** 最大支持版本 */
    @Json(name = "max_version")
    val maxVersion: Int? = null
) : UniqueIdentifiable {

    override fun isValid(): Boolean {
        // A style string that matches no Style value, for example "2", fails validation at once.
        val styleType = Style.values().firstOrNull { it.value == style } ?: return false
        when (styleType) {
            Style.ENTRIES -> {
                // ENTRIES needs a non-blank name and a non-empty entries list. An empty list fails
                // here even when Validator.checkList accepts it.
                if (name.isBlank() || !Validator.checkList("entries", entries) || entries.isEmpty()) return false
            }
            Style.BANNER -> {
                // BANNER ignores name and entries and checks only the image and its size.
                // imageOnDark, entry and the version bounds are not checked.
                if (image == null) return false
                val localWidth = imageWidth
                val localHeight = imageHeight
                if (localWidth == null || localHeight == null) return false
                // Both dimensions must be present and positive, so a size of 0 by 200 fails.
                if (localWidth <= 0 || localHeight <= 0) return false
            }
        }
        return true
    }

    /**
     * Each value is the string that appears in the style field of the JSON.
     */
    enum class Style(override val value: String) : ValueProvider {
        ENTRIES("0"),
        BANNER("1");
    }
}
