package com.netease.buff.usershow.network.model

import app.paging.UniqueIdProvider

/** One line of a user-show grid: up to a span of shows side by side. */
class DisplayUserShowLineItem(private val userShows: List<DisplayUserShowItem>) : UniqueIdProvider {

    /** The line's id: the ids of its shows. */
    fun lineId(): String = userShows.joinToString(",") { it.id }

    fun userShows(): List<DisplayUserShowItem> = userShows

    override val uniqueId: String get() = lineId()

    companion object {
        /** [items] in lines of [span] shows (the last line may hold fewer). */
        fun groupIntoLines(items: List<DisplayUserShowItem>, span: Int): List<DisplayUserShowLineItem> =
            items.chunked(span.coerceAtLeast(1)).map { DisplayUserShowLineItem(it) }
    }
}
