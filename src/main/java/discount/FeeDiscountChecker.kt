package discount

import order.OrderDescriptor

/**
 * Whether an order's fee-discount coupon may still be changed: only while the trade is not over.
 */
object FeeDiscountChecker {

    fun check(state: OrderDescriptor?): Boolean =
        state != null && state != OrderDescriptor.SUCCESS && state != OrderDescriptor.FAILED
}
