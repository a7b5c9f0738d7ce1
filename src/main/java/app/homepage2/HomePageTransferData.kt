/*
 * Bundles what a home-page screen hands to the next screen: the paging state to resume from,
 * scroll offsets, the entry, the game, the page size and the filter values. StickyHeaderHolder
 * builds it and passes it to the HomePageHolderActivity start methods.
 */
package app.homepage2

import app.paging.TransferState
import com.netease.buff.core.model.jumper.Entry

/**
 * ITEM is the list element type. It is MarketGoods or SellOrder when StickyHeaderHolder builds it.
 */
data class HomePageTransferData<ITEM : Any>(val transferData: TransferState<ITEM>,
                                                     val currentListPosition: Int = 0,
                                                     val currentListOffset: Int = 0,
                                                     val currentPageOffset: Int = 0,
                                                     val entry: Entry? = null,
                                                     val game: String = "csgo",
                                                     val pageSize: Int = 60,
                                                     val lazyInit: Boolean = true,
                                                     val filterPageValue: String = "",
                                                     val recommendPageName: String? = null
)
