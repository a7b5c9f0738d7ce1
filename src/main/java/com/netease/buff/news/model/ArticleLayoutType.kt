package com.netease.buff.news.model

import sv.ValueProvider

/** How an article card is laid out in a list, as the API's "layout" field sends it. */
enum class ArticleLayoutType(override val value: String) : ValueProvider {
    SMALL_PICTURE("small_picture"),
    LARGE_PICTURE("large_picture"),
    TRIPLE_PICTURE("triple_picture");

    companion object {
        /** The layout whose [value] is [value], or null for an unknown one. */
        fun from(value: String?): ArticleLayoutType? = entries.firstOrNull { it.value == value }
    }
}
