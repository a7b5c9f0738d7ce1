package sell

import app.sell2.InventoryItem
import order.OrderMode
import origin.OriginPage

/**
 * What the fast-supply confirm page is opened with: the [items] to supply from the inventory of
 * the Steam account [sourceId] in game [gameId], the trade [orderMode], the page the user came
 * from, whether the rows may be stacked by name and whether they start stacked.
 */
data class SellArgs(
    val gameId: String,
    val sourceId: String,
    val items: List<InventoryItem>,
    val orderMode: OrderMode,
    val originPage: OriginPage,
    val stackable: Boolean = true,
    val stackByDefault: Boolean = false,
)
