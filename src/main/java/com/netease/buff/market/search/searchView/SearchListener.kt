package com.netease.buff.market.search.searchView

/** The name most list screens use for [SearchContract]. */
typealias SearchListener = SearchContract
