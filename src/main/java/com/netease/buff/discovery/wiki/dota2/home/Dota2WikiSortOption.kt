package com.netease.buff.discovery.wiki.dota2.home

import com.netease.buff.R

/**
 * The sort orders of the wiki's item lists: [value] is the server's sort key, [labelId] its label.
 */
enum class Dota2WikiSortOption(val value: String, val labelId: Int) {
    STEAMPRICE("steam_price.desc", R.string.dota2_wiki__sort_steam_price),
    STEAMPRICEREVERSED("steam_price.asc", R.string.dota2_wiki__sort_steam_price_reversed),
    CREATED("created.desc", R.string.dota2_wiki__sort_created),
    CREATEDREVERSED("created.asc", R.string.dota2_wiki__sort_created_reversed),
    RARITY("rarity.desc", R.string.dota2_wiki__sort_rarity),
    RARITYREVERSED("rarity.asc", R.string.dota2_wiki__sort_rarity_reversed);

    fun key(): String = value

    fun labelResId(): Int = labelId
}
