package com.netease.buff.market.search.model

import app.market.filterconfig.TextSource
import com.squareup.moshi.Json

/**
 * An e-sports player, tournament or team that the e-sports filter can pick; the filter value is
 * its [id].
 *
 * @property aliases other names it is found by in a search
 * @property avatarUrl a player's photo; [iconUrl] a tournament's or team's logo
 * @property imageUrl the picture shown in the picker list
 * @property title first line of a player's row; [subtitle] the second
 * @property label a tag over the row (for example followed players)
 * @property indexLetter the letter of the index bar the item is listed under
 * @property showHeader the item starts a new letter section of the list
 */
data class ESportsItem(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "aliases") val aliases: List<String> = emptyList(),
    @Json(name = "avatar") val avatarUrl: String? = null,
    @Json(name = "icon") val iconUrl: String? = null,
    @Json(name = "image_url") val imageUrl: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "subtitle") val subtitle: String? = null,
    @Transient val label: String? = null,
    @Json(name = "index_letter") val indexLetter: String? = null
) : TextSource {
    /** The picker shows the item by its [iconUrl]. */
    override fun getText(): String? = iconUrl

    @Transient
    var showHeader: Boolean = false
}
