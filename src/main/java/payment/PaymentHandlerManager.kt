package payment

import java.util.concurrent.ConcurrentHashMap

/**
 * The payment flows under way for the logged-in user, by order id. They belong to the session:
 * [clear] drops them when the user logs out or switches.
 */
object PaymentHandlerManager {

    private val handlers = ConcurrentHashMap<String, Any>()

    fun clear() {
        handlers.clear()
    }
}
