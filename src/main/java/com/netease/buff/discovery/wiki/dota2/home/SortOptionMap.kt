/*
 * Builds the six Dota 2 wiki sort options as a map from each option key to its label text, in the
 * listed order.
 */
package com.netease.buff.discovery.wiki.dota2.home

import appcontext.AppContextHolder

/**
 * The object is a function that delegates to this lambda, so each call builds a fresh map and
 * reads the labels from the app context at call time.
 */
object SortOptionMap : () -> Map<String, String> by {
    mapOf(
        Dota2WikiSortOption.STEAMPRICE.key() to AppContextHolder.get().getString(Dota2WikiSortOption.STEAMPRICE.labelResId()),
        Dota2WikiSortOption.STEAMPRICEREVERSED.key() to AppContextHolder.get().getString(Dota2WikiSortOption.STEAMPRICEREVERSED.labelResId()),
        Dota2WikiSortOption.CREATED.key() to AppContextHolder.get().getString(Dota2WikiSortOption.CREATED.labelResId()),
        Dota2WikiSortOption.CREATEDREVERSED.key() to AppContextHolder.get().getString(Dota2WikiSortOption.CREATEDREVERSED.labelResId()),
        Dota2WikiSortOption.RARITY.key() to AppContextHolder.get().getString(Dota2WikiSortOption.RARITY.labelResId()),
        Dota2WikiSortOption.RARITYREVERSED.key() to AppContextHolder.get().getString(Dota2WikiSortOption.RARITYREVERSED.labelResId())
    )
}
