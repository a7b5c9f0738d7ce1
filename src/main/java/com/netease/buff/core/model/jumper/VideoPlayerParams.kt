package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import sv.ValueProvider

/**
 * This class does not implement UniqueIdentifiable, so no isValid check applies to it.
 */
@JsonClass(generateAdapter = true)
data class VideoPlayerParams(
    /** 视频url */
    @Json(name = "url")
    val url: String? = null,
    /** 是否显示分享图标 */
    @Json(name = "show_share")
    val showShare: Boolean = true,
    /** 视频来源类型 可空 */
    @Json(name = "source_type")
    val launchPlayerParentType: String? = null,
    /** 视频来源id 可空 */
    @Json(name = "source_id")
    val launchPlayerParentId: String? = null
) {

    /**
     * An empty string counts as no url, the same as null.
     */
    val hasUrl: Boolean
        get() = !url.isNullOrEmpty()

    /**
     * launchPlayerParentType holds the raw string. Match it against these values, where SNIPPET is
     * "flash_news".
     */
    enum class PlayerSourceType(override val value: String) : ValueProvider {
        /** 文章 */
        ARTICLE("article"),
        /** 快讯 */
        SNIPPET("flash_news"),
        /** 玩家秀 */
        USERSHOW("usershow");
    }

    /** The kind of item whose video the player plays, by its [PlayerSourceType] value: its comments and likes are that item's. */
    enum class Type(override val value: String) : ValueProvider {
        ARTICLE(PlayerSourceType.ARTICLE.value),
        SNIPPET(PlayerSourceType.SNIPPET.value),
        USERSHOW(PlayerSourceType.USERSHOW.value);
    }

    /** Where the player is opened from, which its comments are filed under. */
    enum class Source(override val value: String) : ValueProvider {
        ARTICLE("article"),
        SNIPPET("snippet"),
        USERSHOW("usershow");
    }
}
