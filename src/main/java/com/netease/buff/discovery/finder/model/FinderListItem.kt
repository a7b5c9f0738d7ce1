package com.netease.buff.discovery.finder.model

/**
 * A feed row as a list holds it: the [finderItem], the list it was loaded for ([listSource]) and the
 * search text that found it, which the holders highlight.
 */
class FinderListItem(
    val finderItem: DiscoveryFinderItem,
    val listSource: String? = null,
    val searchText: String? = null
)
