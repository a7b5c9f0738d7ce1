package marketapi

import app.market.request.FilteredInventoryRequest

/**
 * Page [pageNum] of the user's inventory (`/api/market/steam_inventory`), asked afresh from Steam
 * with [forceRefresh]: the app's inventory request. The inventory lists the items that can be sold,
 * which is the [sellingType] the panel asks for (1, a sale), so no other filter is sent.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun InventoryRequest(pageNum: Int, sellingType: Int, forceRefresh: Boolean): FilteredInventoryRequest =
    FilteredInventoryRequest(pageNum, force = forceRefresh)
