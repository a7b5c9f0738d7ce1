package response

import api.BaseResponse
import app.paging.PageInfo
import app.sell2.InventoryItem

/** A list's one page made of [items] already at hand. */
class PagedItems(override val items: List<InventoryItem>) : BaseResponse(), PageInfo.Pageable<InventoryItem> {
    override val pageInfo: PageInfo get() = PageInfo(items.size, 1, 1)
}
