package tradeflow

import billorder.OrderGroupSource

/**
 * Hears how the pay request made for a group of the trade center goes. Each call names the group
 * by its id, so a listener can ignore the calls for other groups.
 */
interface PayRequestListener {
    /** The request for the group [id] has ended, whatever its result. */
    fun onCompleted(id: String)

    /** The source (trade offer or bill orders) of the group [id] the request works on. */
    fun findTradeData(id: String): OrderGroupSource

    /** The request for the group [id] has succeeded. */
    fun onSuccess(id: String)
}
