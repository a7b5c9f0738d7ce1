/*
 * Logs the start of one polling request when asked, then returns the merged bill-order query
 * result for the given orders.
 */
package pay.internal

import app.pay.BillOrderQuery
import billorder.MergeRenOrSellData
import billorder.RentOrSellSimpleData
import com.netease.buff.core.CoreSingleton

internal suspend fun batchQuery(
    logging: Boolean,
    batchId: Long,
    selectedOrders: List<RentOrSellSimpleData>
): MergeRenOrSellData {
    if (logging) CoreSingleton.log("[$batchId] Request starting")
    return BillOrderQuery.queryBillOrders(selectedOrders)
}
