package com.netease.buff.news.model

import sv.ValueProvider

/** The kind of a discovery news item, as the API's "type" field sends it. */
enum class NewsType(override val value: String) : ValueProvider {
    /** 文章 */
    ARTICLE("article"),
    /** 快讯 */
    SNIPPET("flash_news"),
    /** 视频快讯 */
    VIDEO_SNIPPET("video");

    companion object {
        /** The type whose [value] is [value], or null for an unknown one. */
        fun from(value: String?): NewsType? = entries.firstOrNull { it.value == value }
    }
}
