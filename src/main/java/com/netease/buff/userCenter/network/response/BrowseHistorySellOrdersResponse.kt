package com.netease.buff.userCenter.network.response

/**
 * One page of the sell orders the user looked at: the same page of orders, goods and sellers as
 * the bookmarked ones.
 */
typealias BrowseHistorySellOrdersResponse = BookmarkedSellOrdersResponse
