package com.netease.buff.topic.model

import com.squareup.moshi.Json
import java.io.Serializable

/** A discovery topic that posts are published under. */
data class Topic(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "subtitle") val subtitle: String? = null,
    @Json(name = "cover_url") val coverUrl: String? = null,
    /** The two counters a topic card shows (e.g. posts and views). */
    @Json(name = "primary_count") val primaryCount: Long? = null,
    @Json(name = "secondary_count") val secondaryCount: Long? = null,
    /** "hot" or "new" tag of the topic, if any. */
    @Json(name = "sort_type") val sortValue: String? = null,
    /** Posts in this topic may carry sell orders. */
    @Json(name = "allow_sell_order") val allowSellOrder: Boolean = false,
    /** Posts in this topic are published without the author's name. */
    @Json(name = "anonymous") val anonymous: Boolean = false
) : Serializable
