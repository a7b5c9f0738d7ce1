/*
 * Describes a gallery of image URLs to open at a starting index, with flags for the download and
 * share icons and an optional source type and id. isValid branches on the source type. ARTICLE
 * needs both an id and usable URLs. SNIPPET and USERSHOW need only an id. Any other or null type
 * needs only the URLs and index.
 */
package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import sv.ValueProvider
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class ImageGalleryParams(
    @Json(name = "urls")
    val urls: List<String> = emptyList(),
    /** 初始第0项 */
    @Json(name = "index")
    val index: Int = 0,
    /** 是否显示下载图标 */
    @Json(name = "show_download")
    val showDownload: Boolean = true,
    /** 是否显示分享图标 */
    @Json(name = "show_share")
    val showShare: Boolean = true,
    /** 图片实际来源 */
    @Json(name = "source_type")
    val type: String? = null,
    /** 图片实际来源id */
    @Json(name = "source_id")
    val id: String? = null
) : UniqueIdentifiable {

    override fun isValid(): Boolean {
        if (type != null) {
            // A type string that matches no value, such as "video", falls to the else branch, as
            // TOPIC_POST does.
            when (GallerySourceType.values().firstOrNull { it.value == type }) {
                GallerySourceType.ARTICLE -> {
                    if (id.isNullOrBlank()) return false
                    // With three URLs, lastIndex is 2, and it is passed to Validator.checkRange
                    // together with index.
                    if (urls.isEmpty() || !Validator.checkRange("index", index, urls.lastIndex)) return false
                }
                GallerySourceType.SNIPPET, GallerySourceType.USERSHOW -> {
                    // The URLs are not checked here, so an empty list still passes when an id is
                    // present.
                    if (id.isNullOrBlank()) return false
                }
                else -> {
                    if (urls.isEmpty() || !Validator.checkRange("index", index, urls.lastIndex)) return false
                }
            }
        } else {
            // A missing type gets the same URL and index rule as an unknown type.
            if (urls.isEmpty() || !Validator.checkRange("index", index, urls.lastIndex)) return false
        }
        return true
    }

    enum class GallerySourceType(override val value: String) : ValueProvider {
        /** 文章 */
        ARTICLE("article"),
        /** 快讯 */
        SNIPPET("flash_news"),
        /** 玩家秀 */
        USERSHOW("usershow"),
        /** 话题贴 */
        TOPIC_POST("topic_post");
    }
}
