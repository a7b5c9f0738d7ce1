package bargain

import java.util.concurrent.ConcurrentHashMap

/**
 * The ids of the sell orders the server reported as open to bargaining (`can_bargain`), noted
 * while their pages are validated.
 */
object BargainRegistry {

    private val bargainableIds = ConcurrentHashMap.newKeySet<String>()

    /** Notes that the order [sellOrderId] can be bargained on. */
    fun markBargainable(sellOrderId: String) {
        bargainableIds += sellOrderId
    }
}
