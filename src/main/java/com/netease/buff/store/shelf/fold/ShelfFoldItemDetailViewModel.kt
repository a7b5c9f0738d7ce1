/*
 * Keeps the selection state of a fold-item detail screen and turns it into counts, preview request
 * infos and cancel-order data. loadArgs fills the state from the launch args and from the sell
 * orders already selected on the previous page. updateSelection then edits foldedPreviewInfos or
 * foldedOrderIds each time an item is toggled. In card mode the fold item's selection is held
 * either as a list of chosen preview infos or as a list of excluded order ids out of totalCount;
 * outside card mode it is held only as chosen preview infos. selectCount, countItems,
 * buildPreviewSellOrderInfos and prepareCancelOrders all read this shared state together with
 * sellOrders.
 */
package com.netease.buff.store.shelf.fold

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netease.buff.market.model.CancelSellOrderFoldItemContainer
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.request.ListingPreviewRequestSellOrderInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import order.OrderMode
import mode.ShelfFoldMode

internal class ShelfFoldItemDetailViewModel: ViewModel() {

    /**
     * Result of prepareCancelOrders: orderIds mixes plain order ids with whole fold item ids, and
     * names is a bullet list with one line per line of text.
     */
    data class CancelOrdersData(
        val selectCount: Int,
        val orderIds: List<String>,
        val excludeSellOrderIdsInFoldItems: List<CancelSellOrderFoldItemContainer>?,
        val names: String
    )

    var cardMode = false
        private set

    var foldItemId: String? = null
        private set

    var sourceTag: String? = null
        private set

    var title: String? = null
        private set

    var foldedOrderIds: MutableList<String>? = null
        private set

    var foldedPreviewInfos: MutableList<ListingPreviewRequestSellOrderInfo>? = null
        private set

    /**
     * Read only by selectCount, in card mode, when neither foldedPreviewInfos nor foldedOrderIds
     * is set.
     */
    private var fallbackCount: Int = 0

    var totalCount = 0
        private set

    var searchKeyword = ""
        private set
    var pageKey: String? = null

    /**
     * Orders carried over from the originating page; loadArgs replaces them on each call.
     */
    private val sellOrders = mutableListOf<SellOrder>()
    val stringParams = mutableMapOf<String, String>()

    val modeFlow = MutableStateFlow(ShelfFoldMode.NORMAL)

    var selectionTag: OrderMode? = null

    /**
     * 当前选中数量：卡片模式下优先取预览信息数量，其次为总数减去排除的订单数，否则取默认数量
     */
    val selectCount: Int
        get() {
            // Example in card mode with no preview infos, totalCount 10 and two excluded ids: the
            // result is 10 - 2 = 8.
            return if (cardMode) {
                foldedPreviewInfos?.size
                    ?: foldedOrderIds?.let { totalCount - it.size } ?: fallbackCount
            } else foldedPreviewInfos?.size ?: 0
        }

    fun buildPreviewSellOrderInfos(currentSelectedSellOrders: List<SellOrder>): List<ListingPreviewRequestSellOrderInfo> {
        val prepareRemovedData = mutableListOf<ListingPreviewRequestSellOrderInfo>()

        // currentSelectedSellOrders is ignored in card mode; the viewed fold item's selection
        // reaches fromFoldItems through foldedPreviewInfos and foldedOrderIds.
        if (cardMode) {
            prepareRemovedData.addAll(
                ListingPreviewRequestSellOrderInfo.fromFoldItems(
                    sellOrders,
                    foldItemId,
                    foldedPreviewInfos,
                    foldedOrderIds
                )
            )
        } else {
            prepareRemovedData.addAll(ListingPreviewRequestSellOrderInfo.fromSellOrders(sellOrders))

            prepareRemovedData.addAll(currentSelectedSellOrders.map {
                ListingPreviewRequestSellOrderInfo.fromSellOrder(it)
            })
        }

        return prepareRemovedData
    }

    fun countItems(currentSelectedSellOrders: List<SellOrder>): Int {
        var count = 0

        if (cardMode) {
            sellOrders.forEach {
                // For the viewed fold item, the count is the number of chosen preview infos if
                // that list exists. Otherwise it is nothing when the excluded ids cover the whole
                // fold, and 1 when they do not. Example: with totalCount 5, five exclusions add 0
                // and three exclusions add 1.
                val actualCount = if (it.foldItemId() == foldItemId) {
                    foldedPreviewInfos?.size ?: run {
                        val ids = foldedOrderIds
                        if (ids != null && ids.size >= it.foldState().totalCount()) {
                            null
                        } else {
                            1
                        }
                    }
                } else it.itemCount()

                if (actualCount != null) {
                    count += actualCount
                }
            }
        } else {
            sellOrders.forEach {
                count += it.itemCount()
            }

            // Outside card mode, each order currently selected on this screen adds exactly one.
            count += currentSelectedSellOrders.size
        }

        return count
    }

    fun prepareCancelOrders(currentSelectedSellOrder: List<SellOrder>): CancelOrdersData {
        val names = mutableListOf<String>()
        var count = 0
        val selectedIds = mutableListOf<String>()
        val excludeSellOrderIdsInFoldItems = mutableListOf<CancelSellOrderFoldItemContainer>()

        // Precedence: explicit preview infos, then excluded ids, then the whole fold item.
        // Non-null arguments override what the order's own fold state holds.
        fun collectOrders(
            sellOrder: SellOrder,
            previewInfos: List<ListingPreviewRequestSellOrderInfo>?,
            excludedIds: List<String>?
        ) {
            val actualPreviewInfos = previewInfos ?: sellOrder.foldState().selectedPreviewInfos()
            val actualExcludedIds = excludedIds ?: sellOrder.foldState().excludedOrderIds()

            when {
                actualPreviewInfos != null -> {
                    count += actualPreviewInfos.size
                    selectedIds.addAll(actualPreviewInfos.map{
                        it.sellOrderId()
                    })
                }

                actualExcludedIds != null -> {
                    // The fold item id stands for all of its orders, and the exclusions travel
                    // separately. Example: with 10 orders and 3 excluded, count grows by 7.
                    selectedIds.add(sellOrder.foldItemId()!!)
                    count += sellOrder.foldState().totalCount() - actualExcludedIds.size
                    excludeSellOrderIdsInFoldItems.add(
                        CancelSellOrderFoldItemContainer(sellOrder.foldItemId()!!, actualExcludedIds)
                    )
                }

                else -> {
                    // Neither a preview list nor an exclusion list exists, so the whole fold is
                    // counted.
                    selectedIds.add(sellOrder.foldItemId()!!)
                    count += sellOrder.foldState().totalCount()
                }
            }
        }

        if (cardMode) {
            sellOrders.forEach {
                names += it.goods()!!.name
                when {
                    // The fold item shown on this screen uses the selection edited here instead of
                    // its stored fold state.
                    it.foldItemId() == foldItemId -> collectOrders(it, foldedPreviewInfos, foldedOrderIds)
                    it.foldState().isFoldItem() -> collectOrders(it, null, null)
                    else -> {
                        count += 1
                        selectedIds.add(it.id())
                    }
                }
            }
        } else {
            sellOrders.forEach {
                names += it.goods()!!.name
                if (it.foldState().isFoldItem()) {
                    collectOrders(it, null, null)
                } else {
                    count += 1
                    selectedIds.add(it.id())
                }
            }

            // Only the first selected order's goods name is added, once, while count adds every
            // selected order.
            if (currentSelectedSellOrder.isNotEmpty()) {
                names += currentSelectedSellOrder.first().goods()!!.name
                count += currentSelectedSellOrder.size
            }

            selectedIds.addAll(currentSelectedSellOrder.map { it.id() })
        }

        return CancelOrdersData(
            count,
            selectedIds,
            excludeSellOrderIdsInFoldItems,
            names.map { "• $it" }.joinToString("\n")
        )
    }

    fun loadArgs(
        args: ShelfFoldDetailActivity.Companion.ShelfFoldItemDetailArgs,
        originPageSelectedData: List<SellOrder>
    ) {
        cardMode = args.cardMode()
        foldItemId = args.foldItemId()
        title = args.title()
        cardMode = args.cardMode()
        totalCount = args.totalCount()
        // toMutableList gives the view model its own lists, which updateSelection then edits in
        // place.
        foldedOrderIds = args.foldedOrderIds()?.toMutableList()
        fallbackCount = args.fallbackCount()
        foldedPreviewInfos = args.foldedPreviewInfos()?.toMutableList()

        // The collection is cleared before it is filled, so calling loadArgs again replaces the
        // data rather than appending to it.
        sellOrders.clear()
        sellOrders.addAll(originPageSelectedData)

        stringParams.clear()
        stringParams.putAll(args.stringParams())
        searchKeyword = args.searchKeyword()
        sourceTag = args.sourceTag()
    }

    @Suppress("DeferredResultUnused")
    fun monitorCardMode(action: () -> Unit) {
        viewModelScope.launch {
            // Collecting a StateFlow delivers the current value first, so action also runs once
            // right after launch. Collection lasts until viewModelScope is cancelled.
            modeFlow.distinctUntilChanged { old, new ->
                //distinct当前值
                new == old
            }.collect {
                action()
            }
        }
    }

    fun updateSelection(item: SellOrder) {
        if (cardMode) {
            when {
                // The preview-info list holds chosen orders: selecting adds the item if it is
                // absent, and deselecting removes it.
                foldedPreviewInfos != null -> {
                    val selectCheckInfos =
                        foldedPreviewInfos!!
                    if (item.foldState().isSelected()) {
                        if (selectCheckInfos.none { it.sellOrderId() == item.id() }) {
                            selectCheckInfos.add(
                                ListingPreviewRequestSellOrderInfo.fromSellOrder(
                                    item
                                )
                            )
                        }
                    } else {
                        selectCheckInfos
                            .find { it.sellOrderId() == item.id() }
                            ?.let { selectCheckInfos.remove(it) }
                    }
                }

                // The id list holds excluded orders, the reverse of the preview list: selecting
                // removes the id, and deselecting adds it without duplicates.
                foldedOrderIds != null -> {
                    val ids = foldedOrderIds!!
                    when {
                        item.foldState().isSelected() && ids.contains(item.id()) -> ids.remove(item.id())
                        !item.foldState().isSelected() -> {
                            if (ids.none { it == item.id() }) {
                                ids += item.id()
                            }
                        }
                    }
                }

                else -> {
                    // With no list yet, the first deselection starts an exclusion list holding
                    // this id; a selection leaves the state unchanged.
                    if (!item.foldState().isSelected()) foldedOrderIds = mutableListOf(item.id())
                }
            }
        } else {
            when {
                // No list yet: a selection creates it with this item, and a deselection leaves it
                // null.
                foldedPreviewInfos == null -> {
                    foldedPreviewInfos = when {
                        item.foldState().isSelected() -> mutableListOf(
                            ListingPreviewRequestSellOrderInfo.fromSellOrder(
                                item
                            )
                        )

                        else -> foldedPreviewInfos
                    }
                }

                // The item is added only if its sell order id is not already present, which keeps
                // the list free of duplicates.
                item.foldState().isSelected() -> {
                    if (foldedPreviewInfos!!.none {
                            it.sellOrderId() == item.id()
                        }
                    ) {
                        foldedPreviewInfos!! += ListingPreviewRequestSellOrderInfo.fromSellOrder(
                            item
                        )
                    }
                }

                else -> {
                    // A deselection removes the matching info; if there is no match, nothing
                    // changes.
                    val info = foldedPreviewInfos!!
                    info
                        .find { it.sellOrderId() == item.id() }
                        ?.let {
                            info.remove(it)
                        }
                }
            }
        }
    }
}
