/*
 * Predicate that matches orders whose billOrderId is in the given id set, used with removeAll.
 */
package pay.internal

import billorder.RentOrSellSimpleData

internal class SelectedOrderFilter(private val billOrderIds: Set<String>) : (RentOrSellSimpleData) -> Boolean {
    override fun invoke(order: RentOrSellSimpleData): Boolean {
        return order.billOrderId in billOrderIds
    }

}
