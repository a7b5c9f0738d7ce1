/*
 * Adapts one response page of inventory items and its counts to the pageable interface used by
 * paging code.
 */
package paging

import app.paging.PageInfo
import app.sell2.InventoryItem
import api.BaseResponse

data class PackageSellingResponseWrapper(
    val data: List<InventoryItem>,
    val totalCount: Int,
    val pageNum: Int,
    val pageCount: Int
) : BaseResponse(), PageInfo.Pageable<InventoryItem> {
    override val items: List<InventoryItem> get() = data

    override val pageInfo: PageInfo get() = PageInfo(totalCount, pageNum, pageCount)

    override fun isEmpty(): Boolean {
        // This is also true for an empty list, since `all` holds when there are no elements.
        return data.all { it.isEmpty() }
    }
}
