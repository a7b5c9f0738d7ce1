package com.netease.buff.discovery.wiki.dota2.detail

import com.netease.buff.discovery.wiki.dota2.home.Dota2WikiSortOption

/** The wiki's sort orders, as the detail pages name them. */
typealias SortType = Dota2WikiSortOption
