/*
 * Holds the inventory items chosen for sale in two forms: a flat list sorted by name and a stacked
 * list where items with the same name merge into one entry with a count. initialize must run
 * first, because it sets the lateinit args and activityArgs and then calls reloadItems, which
 * fills both lists. Each rebuild of the stacks also works out whether the stack button is needed
 * and emits that to a state flow. Removing an item keeps both lists in step, and two suspend calls
 * request selling fees and a server order for the assets.
 */
package brasavia.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.network.response.SellingFeeResponse
import util.CoroutineLauncher
import app.endpoints.OkResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import launcher.ActivityLauncher.ActivityArgs
import mapper.SellItemConverter
import app.market.request.SellingFeeRequest
import app.sell2.InventoryItem
import sell.SellArgs
import order.OrderMode
import origin.OriginPage
import sortrequest.FastSupplySortAssetsRequest

class BrasaViaViewModel : ViewModel() {
    /**
     * Compares by name only, so items with equal names count as equal, and that equality is what
     * puts them in one stack.
     */
    private val comparator =
        Comparator { item1: InventoryItem, item2: InventoryItem ->
            compareItemsByName(item1, item2)
        }
    /**
     * Stays null until buildStackedItems first calls syncStackButton.
     */
    private val stackButtonFlow = MutableStateFlow<Boolean?>(null)

    // Sorts locked items last, then merges neighbouring items with the same name into one stacked entry
    private fun buildStackedItems(items: ArrayList<InventoryItem>): ArrayList<InventoryItem> {
        val stacked = ArrayList<InventoryItem>()
        // Unlocked items come before locked ones, and each group is ordered by name: unlocked B,
        // locked A, unlocked A sort as A, B, locked A.
        val sortComparator =
            Comparator { a: InventoryItem, b: InventoryItem ->
                if (a.isLocked && b.isLocked) {
                    comparator.compare(a, b)
                } else if (a.isLocked) {
                    1
                } else if (b.isLocked) {
                    -1
                } else {
                    comparator.compare(a, b)
                }
            }
        var lastItem: InventoryItem? = null
        for (item in items.sortedWith(sortComparator)) {
            // An item joins the current stack only when its name matches lastItem, so equal names
            // merge only when they sit next to each other after sorting.
            if (lastItem != null && comparator.compare(lastItem, item) == 0) {
                // lastItem changes only when a new entry is added, so the last element of stacked
                // is always the stack that lastItem opened.
                val top = stacked.last()
                top.stackCount = top.stackCount + 1
                // values that differ inside a stack are cleared
                if (!(top.price == item.price)) {
                    // A price of 0.0 marks a stack whose items have different prices.
                    top.price = 0.0
                }
                if (!(top.description == item.description)) {
                    top.description = null
                }
            } else {
                val stackEntry = item.copy()
                stackEntry.name = item.name
                // The count starts at 1 for the item that opens the stack.
                stackEntry.stackCount = 1
                stacked.add(stackEntry)
                lastItem = item
            }
        }
        // The check reads the items field, not the stacked list, so items must be filled before
        // this runs.
        syncStackButton()
        return stacked
    }

    private fun compareItemsByName(item1: InventoryItem, item2: InventoryItem): Int {
        return item1.name.compareTo(item2.name)
    }

    suspend fun requestSellingFee(items: List<InventoryItem>): ValidatedResult<SellingFeeResponse> {
        // Each item becomes one request entry built from its converted form, goods id and asset
        // id.
        val data =
            items.map { item ->
                SellingFeeRequest.SellingFeeRequestItem(SellItemConverter.convert(item), item.goodsId, item
                    .asset.info.assetId, null)
            }
        return SellingFeeRequest(data, false, false).call()
    }

    // The stack button is needed when several items share a goods id
    private fun syncStackButton() {
        // Goods ids [1, 1, 2] give 2 unique ids against 3 items, so the button is needed.
        val uniqueCount = items.map { item -> item.goodsId }.toSet().size
        val updatedCount = items.size
        val isNeedStackItems = uniqueCount != updatedCount
        // The value is emitted from a launched coroutine, so it arrives after this method has
        // returned.
        viewModelScope.launch {
            stackButtonState.emit(isNeedStackItems)
        }
    }

    val itemCount: Int
        get() = items.size

    val gameId: String
        get() = args.gameId

    val sourceId: String
        get() = args.sourceId

    val visibleItems: ArrayList<InventoryItem>
        get() = if (stack) stackedItems else items

    val isStackable: Boolean
        get() = args.stackable

    val sortOrder: OrderMode
        get() = args.orderMode

    val priceConfig: OriginPage
        get() = args.originPage

    val stackButtonState: MutableStateFlow<Boolean?>
        get() = stackButtonFlow

    val activityId: String
        get() = activityArgs.activityId

    /**
     * Reading gameId, sourceId or the other getters backed by args before initialize throws.
     */
    private lateinit var args: SellArgs

    private lateinit var activityArgs: ActivityArgs

    var stack: Boolean = false

    private val stackedItems = ArrayList<InventoryItem>()

    val items = ArrayList<InventoryItem>()

    fun reloadItems() {
        // Each item is refreshed in place before the list is sorted.
        val upToDateItems = args.items.onEach { item ->
            item.refresh()
        }.sortedWith(comparator).let(::ArrayList)
        items.clear()
        // items is filled before the stacks are built, so syncStackButton counts the new items.
        items.addAll(upToDateItems)
        stackedItems.clear()
        stackedItems.addAll(buildStackedItems(upToDateItems))
    }

    fun initialize(args: SellArgs, activityArgs: ActivityArgs) {
        this.args = args
        this.stack = args.stackByDefault
        this.activityArgs = activityArgs
        reloadItems()
    }

    /** 移除相关物品，要同步stack和非stack已选择的items */
    fun removeSellingItem(sellingItem: InventoryItem) {
        if (stack) {
            // In stack mode, every item with the removed name leaves both lists.
            items.removeAll(items.filter { it.name == sellingItem.name }.toSet())
            stackedItems.removeAll(stackedItems.filter { it.name == sellingItem.name }.toSet())
            syncStackButton()
        } else {
            // In flat mode only this one item is removed, and then the stacks are rebuilt so their
            // counts go down.
            items.remove(sellingItem)
            val itemsCopy =
                items
                    .sortedWith(
                        comparator
                    ).let(::ArrayList)
            items.clear()
            // After this, items and the stacks are both built from itemsCopy, locked ones
            // included.
            items.addAll(itemsCopy)
            stackedItems.clear()
            stackedItems.addAll(buildStackedItems(itemsCopy))
        }
    }

    suspend fun sortAssets(
        sellItems: List<InventoryItem>,
        onErr: (String) -> Unit
    ): Pair<String, List<InventoryItem>>? {
        return when (
            val result =
                CoroutineLauncher.withIo {
                    // The context id comes from the first item, so an empty list throws here.
                    FastSupplySortAssetsRequest(
                        sellItems, args.gameId, args.sourceId, sellItems
                            .first().asset.contextId
                    ).call()
                }
        ) {
            is OkResult -> {
                val sortIndexMap = result.data.sortResult.assetIds
                val ids = sellItems.associateBy { item -> item.asset.info.assetId }
                // Returns the items in the server's order. Duplicate ids count once and unknown
                // ids are dropped: ids [7, 3, 7, 9] with local items 3 and 7 give [7, 3].
                result.data.sortResult.sortId to sortIndexMap.toSet().mapNotNull { id -> ids[id] }
            }
            is MessageResult -> {
                // onErr is called only for a message that is not blank, and null is returned in
                // either case.
                result.message.takeIf { !it.isNullOrBlank() }?.apply(onErr)
                null
            }
        }
    }
}
