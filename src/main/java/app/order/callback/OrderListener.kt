/*
 * Reports each order picked, by its id, and the final confirm.
 */
package app.order.callback

interface OrderListener{
    fun onOrderSelected(orderId:String)
    fun onConfirm()
}
