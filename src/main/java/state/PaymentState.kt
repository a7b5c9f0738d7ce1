package state

/**
 * Where a bill order's payment stands, as [com.netease.buff.market.model.BillOrder.payState] tells it.
 */
enum class PaymentState(val value: String) {
    /** The first payment is under way. */
    PAYING("paying"),

    /** A rent renewal's payment is under way. */
    RENT_RENEWAL_PAYING("rent_renewal_paying")
}
