package com.netease.buff.discovery.wiki.dota2.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/** The Dota 2 wiki's home: its recent items and its heroes. */
data class Dota2WikiResponse(@Json(name = "data") val data: Dota2Wiki) : BaseResponse() {

    /**
     * The wiki's home data: the recently added [items]; [heroes] are the heroes of each entry of
     * the side list, by the entry's url; [heroGroups] are all heroes by their group (attribute).
     */
    data class Dota2Wiki(
        @Json(name = "items") val items: List<Dota2WikiItem> = emptyList(),
        @Json(name = "heroes") val heroes: Map<String, List<Hero>> = emptyMap(),
        @Json(name = "hero_groups") val heroGroups: Map<String, List<Hero>> = emptyMap()
    )

    /** A hero: its [name] (which opens its page) and portrait [iconUrl]. */
    data class Hero(
        @Json(name = "name") val name: String,
        @Json(name = "icon_url") val iconUrl: String? = null
    )

    /**
     * An item of the wiki, with the texts of its stats row: [primaryText] (name), [secondaryText]
     * (price), [gradeShortName] / [collectionShortName] (category) and [extraText] (rarity).
     */
    data class Dota2WikiItem(
        @Json(name = "id") val id: String,
        @Json(name = "app_id") val appId: String = "570",
        @Json(name = "name") val name: String = "",
        @Json(name = "icon_url") val iconUrl: String = "",
        @Json(name = "steam_price") val steamPrice: String? = null,
        @Json(name = "primary_text") val primaryText: String = "",
        @Json(name = "secondary_text") val secondaryText: String = "",
        @Json(name = "extra_text") val extraText: String = "",
        @Json(name = "grade_short_name") val gradeShortName: String? = null,
        @Json(name = "collection_short_name") val collectionShortName: String? = null,
        @Json(name = "url") val url: String? = null
    )
}
