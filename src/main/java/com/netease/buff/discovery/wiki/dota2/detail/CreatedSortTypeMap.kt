/*
 * Builds, on every invoke, a map from six SortType values to their labels read through
 * AppContextHolder's context: created, Steam price and rarity, each followed by its reversed form.
 */
package com.netease.buff.discovery.wiki.dota2.detail

import appcontext.AppContextHolder

object CreatedSortTypeMap: () -> Map<String, String> {
    override fun invoke(): Map<String, String> {
        // mapOf keeps insertion order, so iterating the map yields the pairs in the order listed
        // here.
        return kotlin.collections.mapOf(
                SortType.CREATED.value to AppContextHolder.context.getString(SortType.CREATED.labelId),
                SortType.CREATEDREVERSED.value to AppContextHolder.context.getString(SortType.CREATEDREVERSED.labelId),
                SortType.STEAMPRICE.value to AppContextHolder.context.getString(SortType.STEAMPRICE.labelId),
                SortType.STEAMPRICEREVERSED.value to AppContextHolder.context.getString(SortType.STEAMPRICEREVERSED.labelId),
                SortType.RARITY.value to AppContextHolder.context.getString(SortType.RARITY.labelId),
                SortType.RARITYREVERSED.value to AppContextHolder.context.getString(SortType.RARITYREVERSED.labelId)
        )
    }
}
