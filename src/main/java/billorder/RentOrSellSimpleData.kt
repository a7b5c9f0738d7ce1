/*
 * Pairs a bill order id with its order type; a null type is not rent.
 */
package billorder

import order.OrderType

data class RentOrSellSimpleData(val billOrderId: String, val orderTypeV2: OrderType?) {

    val rent: Boolean = orderTypeV2 == OrderType.RENT

}
