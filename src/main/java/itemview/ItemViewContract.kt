package itemview

import app.sell2.InventoryItem
import order.OrderMode
import origin.OriginPage

/** What a fast-supply row reads from its page: the page's items and how they are shown. */
interface ItemViewContract {
    fun getSellingConfig(): OriginPage

    fun getItems(): List<InventoryItem>

    /** Whether the rows are stacked by name. */
    fun isStack(): Boolean

    fun getSellingOptions(): OrderMode
}
