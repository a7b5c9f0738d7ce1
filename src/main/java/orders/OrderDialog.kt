package orders

/**
 * The order dialog's contract: the seller's decision on an order reaches the screen through
 * [Listener] (accepted, and whether it was confirmed; or rejected, with the reason given, if any).
 */
object OrderDialog {
    abstract class Listener {
        abstract fun onAcceptOrder(orderId: String, confirmed: Boolean)

        abstract fun onRejectOrder(orderId: String, reason: String?)
    }
}
