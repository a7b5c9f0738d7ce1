package bargainstate

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the bargain screens what happened to a seller's listing (sell order) and its bargains on
 * another screen: a bargain accepted, rejected or canceled, bargaining switched on or off, the
 * reserve price changed, or the listing gone. Listeners are called on the thread that notifies.
 */
object BargainStateNotifier {

    /** Hears of bargain changes; [orderId] is the sell order bargained on. */
    abstract class Listener {
        open fun onAccepted(orderId: String, bargainId: String) {}
        open fun onRejected(orderId: String, bargainId: String) {}
        open fun onCanceled(orderId: String, bargainId: String) {}
        open fun onAllowBargainChanged(orderId: String, allowBargain: Boolean) {}
        open fun onPriceChanged(orderId: String, maxPrice: String?) {}

        /** The listing is no longer bargained on (sold, taken off or expired). */
        open fun onOrderRemoved(orderId: String) {}
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun register(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyAccepted(orderId: String, bargainId: String) = listeners.forEach { it.onAccepted(orderId, bargainId) }

    fun notifyRejected(orderId: String, bargainId: String) = listeners.forEach { it.onRejected(orderId, bargainId) }

    fun notifyAllowBargainChanged(orderId: String, allowBargain: Boolean) = listeners.forEach { it.onAllowBargainChanged(orderId, allowBargain) }

    fun notifyOrderExpired(orderId: String) = listeners.forEach { it.onOrderRemoved(orderId) }
}
