/*
 * Carries merged bill orders, whether any succeeded, and an optional message.
 */
package billorder

import com.netease.buff.market.model.BillOrder

data class MergeRenOrSellBillOrderData(val mergeBillOrders: List<BillOrder>, val anySuccess: Boolean, val message: String?)
