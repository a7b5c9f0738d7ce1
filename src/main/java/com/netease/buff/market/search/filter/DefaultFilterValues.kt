package com.netease.buff.market.search.filter

import qe.AppSession

/**
 * The values a search starts with for filters the user left unset: every choice the current
 * game's filter config offers for the key, which keeps the search unrestricted while naming the
 * key.
 */
object DefaultFilterValues {

    fun categoryGroup(): List<String> = valuesOf("category_group")

    fun quality(): List<String> = valuesOf("quality")

    fun rarity(): List<String> = valuesOf("rarity")

    /** The distinct choice values of the groups keyed [key], in config order. */
    private fun valuesOf(key: String): List<String> {
        val filters = FilterHelper.searchConfig.gameFilters[AppSession.currentGame()] ?: return emptyList()
        return filters.categories.values
            .flatMap { category -> category.groups.filter { it.key == key } }
            .flatMap { group -> group.choices.mapNotNull { it.value } }
            .distinct()
    }
}
