package com.netease.buff.market.search.model

import com.squareup.moshi.Json

/**
 * One page of the market a saved filter configuration applies to, as the configuration list shows
 * it when expanded: [name] is the page's title.
 */
data class DisplayPageInfo(@Json(name = "name") val name: String)
